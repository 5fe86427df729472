/*
 * Wraps one file. The size and name come straight from it, and getFileInputStreamNeedClose opens a
 * fresh stream at a byte offset and remembers it, so that close can release it later.
 */
package com.sohu.uploadsdk.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Size, name and positioned reads of the video file being uploaded.
 */
public class FileUtils {

    private final File file;
    private FileInputStream opened;

    public FileUtils(File file) {
        this.file = file;
    }

    public FileUtils(String path) {
        // A null path becomes an empty one, whose file is never a regular file, so the size reads
        // 0.
        this(new File(path == null ? "" : path));
    }

    /** 0 for a missing file or a directory. */
    public long getFileSize() {
        return file.isFile() ? file.length() : 0;
    }

    public String getFileName() {
        return file.getName();
    }

    /**
     * A stream positioned at offset; the caller closes it (close() here closes it too).
     */
    public FileInputStream getFileInputStreamNeedClose(long offset) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            // If the seek fails, the stream is closed before the exception is rethrown, so nothing
            // stays open. An offset past the end gives a stream that is already at its end.
            in.getChannel().position(offset);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        // Only the latest stream is remembered, so close releases that one alone.
        opened = in;
        return in;
    }

    public void close() {
        if (opened != null) {
            try {
                opened.close();
            } catch (IOException e) {
                // already closed or unclosable: nothing left to release
            }
            opened = null;
        }
    }
}
