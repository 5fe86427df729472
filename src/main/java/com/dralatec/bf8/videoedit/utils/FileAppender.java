/*
 * Opens one file for appending bytes or text lines, creating its directory as needed. The stream
 * is opened in the constructor and stays open until close(), and each write is flushed at once.
 */
package com.dralatec.bf8.videoedit.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Create appending file.
 */

public class FileAppender {

    private File file;
    private FileOutputStream stream = null;
    public FileAppender(String dir, String fileName, boolean append) throws IOException {
        File rootFolder = new File(dir);
        // Fails with FileNotFoundException when the directory neither exists nor can be created.
        boolean pathExist = rootFolder.exists() || rootFolder.mkdirs();
        if(!pathExist) {
            throw new FileNotFoundException();
        }

        file = new File(dir + File.separator + fileName);
        // Without append, an existing file is deleted and recreated empty. The stream always opens
        // in append mode, so truncation depends on this step.
        if(file.exists() && !append) {
            file.delete();
            file.createNewFile();
        } else if(!file.exists()) {
            file.createNewFile();
        }
        stream = new FileOutputStream(file, true);
    }

    //每次将buffer中前size字节的数据写入文件 这里把stream写在构造函数 不用每次都获取stream写入吧
    public int write(byte []buffer, int size) throws IOException {
        stream.write(buffer, 0,size);
        stream.flush();
        return size;
    }


    /**
     *
     * @param str 写入一行数据
     */
    public  void writeLine(String str) {
        // Null or empty strings write nothing, not even the line ending. Text is encoded with the
        // platform default charset and followed by CRLF, and write failures are printed rather
        // than thrown.
        if (!TextUtils.isEmpty(str)) {
            try {
                byte []btyes = str.getBytes();
                write(btyes, btyes.length);
                btyes = "\r\n".getBytes();
                write(btyes, btyes.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the size on disk, which includes all bytes written so far because every write is
     * flushed.
     */
    public long length() {
        long length = 0;
        if(file!=null) {
            length = file.length();
        }
        return length;
    }
    /**
     * A second call does nothing because the field is cleared after closing, and write must not be
     * called afterwards since the stream is then null. If close throws, the field is kept and the
     * exception rethrown.
     */
    public void close() throws IOException {
        //release file stream.
        if(stream!=null){
            try {
                stream.close();
                stream = null;
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
}
