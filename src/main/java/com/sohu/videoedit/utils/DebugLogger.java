/*
 * Appends text lines to one file through a UTF-8 writer opened in the constructor. log and close
 * share that writer under the instance lock, so a line is never written while the file is being
 * closed or after it.
 */
package com.sohu.videoedit.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes debug lines to a text file in dir. With append false an existing file starts over.
 */
public class DebugLogger {

    private Writer writer;

    public DebugLogger(String dir, String fileName, boolean append) throws IOException {
        File folder = new File(dir);
        // Fails with the folder path when the folder is missing and cannot be created.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new FileNotFoundException(dir);
        }
        writer = new OutputStreamWriter(new FileOutputStream(new File(folder, fileName), append), "UTF-8");
    }

    /** Writes one line and flushes it; errors are printed, not thrown. Does nothing after close. */
    public synchronized void log(String line) {
        if (writer == null) {
            return;
        }
        try {
            writer.write(line);
            // Lines end in CR LF and are flushed one at a time, so each is on disk even if close
            // is never called.
            writer.write("\r\n");
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            writer = null;
        }
    }
}
