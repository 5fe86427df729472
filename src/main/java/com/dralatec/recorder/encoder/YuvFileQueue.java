/*
 * Spools frames to a chain of numbered files, baseName_0, baseName_1 and so on, with 25 frames per
 * file, so one thread can write while another reads. writeYuv and finish run under the object
 * lock. readYuv opens a file only after the writer has moved past it and deletes each file once it
 * has been read. finish leaves an empty file after the last data file, and isReadEnd uses that
 * file to detect the end.
 */
package com.dralatec.recorder.encoder;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class YuvFileQueue {
    private final static String TAG = YuvFileQueue.class.getSimpleName();
    private final String baseName;

    /**
     * Index of the last frame written. It starts at -1, so the first frame is 0 and lands in file
     * 0.
     */
    private int frameCount;
    private int framesPerFile = 25;
    /**
     * Volatile so the reading side sees finish without taking the lock.
     */
    private volatile boolean ended;

    /**
     * writeIndex is the file being written and readIndex the file being read; both start at -1,
     * before any file exists.
     */
    private volatile int writeIndex = 0;
    private volatile int readIndex = 0;

    /**
     * Reused copy buffer for writes; it grows only when a longer frame arrives.
     */
    private byte[] chunk;
    /**
     * Reused for reads and handed directly to callers of readYuv.
     */
    private byte[] readBuffer = null;
    private FileOutputStream fileOut;
    private FileInputStream fileIn;

    private YuvFileQueue(String name) {
        baseName = name;
        frameCount = -1;
        writeIndex = -1;
        readIndex = -1;
        readBuffer = null;
        ended = false;
    }

    public static YuvFileQueue create(String name) {
        return new YuvFileQueue(name);
    }

    public synchronized boolean writeYuv(ByteBuffer buffer, int length) {
        boolean success = false;
        Log.i(TAG, "drainYUV: size " + length);
        if (!ended) {
            frameCount++;
            // For example, frame 24 goes to file 0 and frame 25 starts file 1.
            int fileIndex = frameCount / framesPerFile;

            // One array is reused. buffer.get(chunk, 0, length) reads length bytes from buffer.
            if (chunk == null || chunk.length < length) {
                chunk = new byte[length];
            }

            // Switching files closes the old one before writeIndex advances. That makes the old
            // file readable, since readYuv opens only files below writeIndex.
            if (writeIndex != fileIndex) {
                if (fileOut != null) {
                    try {
                        fileOut.close();
                        fileOut = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                File file = new File(fileName(fileIndex));
                // Deleting first removes any leftover file with the same name, so the new file
                // starts empty.
                if (file.exists()) {
                    file.delete();
                }
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fileOut = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                writeIndex = fileIndex;
            }

            // If the file could not be opened, the frame is still counted but is not written, and
            // false is returned.
            if (fileOut != null) {
                try {
                    buffer.get(chunk, 0, length);
                    fileOut.write(chunk, 0, length);
                    success = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * Only the first call has any effect; after it, later calls and every later writeYuv do
     * nothing.
     */
    public synchronized void finish() {
        if (!ended) {
            ended = true;
            if (fileOut != null) {
                try {
                    fileOut.close();
                    fileOut = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // an empty file after the last one marks the end of the queue
            writeIndex = writeIndex + 1;
            // After 30 frames, files 0 and 1 hold data, writeIndex becomes 2 and file 2 is the
            // empty marker. With no frames at all, file 0 is the marker.
            File stay = new File(fileName(writeIndex));
            if (stay.exists()) {
                stay.delete();
            }
            try {
                stay.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only after finish, and once the reader stands on a file that is missing or empty. That
     * file is the marker once every data file has been read and deleted. Before the first readYuv,
     * readIndex is -1 and the result stays false.
     */
    public boolean isReadEnd() {
        boolean result = false;
        Log.i(TAG, "reachEnd: curReadIndex " + readIndex);
        if (ended && readIndex > -1) {
            File file = new File(fileName(readIndex));
            if (!file.exists() || file.length() == 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns a full frame of length bytes, or null. Null is returned while opening a file, at the
     * end of a file, or when a read comes back shorter than length. The returned array is the
     * internal readBuffer, which the next call overwrites, so callers must copy it first.
     */
    public byte[] readYuv(int length) {
        byte[] readBytes = null;
        if (fileIn != null) {
            if (readBuffer == null || readBuffer.length != length) {
                readBuffer = new byte[length];
            }
            try {
                int read = fileIn.read(readBuffer, 0, readBuffer.length);
                Log.i(TAG, "pullYUVBuffer: " + read);
                if (read <= 0) {
                    // end of reading one file
                    fileIn.close();
                    fileIn = null;
                    // A fully read file is deleted, then the next file is opened only if the
                    // writer has already closed it.
                    File file = new File(fileName(readIndex));
                    if (file.exists()) {
                        file.delete();
                    }
                    readIndex = readIndex + 1;

                    synchronized (this) {
                        if (readIndex < writeIndex) {
                            try {
                                fileIn = new FileInputStream(fileName(readIndex));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (read == readBuffer.length) {
                    readBytes = readBuffer;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "pullYUVBuffer: fis null " + readIndex + " " + writeIndex);
            if (readIndex == -1) {
                // first init
                readIndex = 0;
            }
            synchronized (this) {
                // readIndex < writeIndex holds only for closed files, so a file still being
                // written is never opened.
                if (readIndex >= 0 && readIndex < writeIndex) {
                    try {
                        Log.i(TAG, "pullYUVBuffer: fis " + readIndex);
                        fileIn = new FileInputStream(fileName(readIndex));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return readBytes;
    }

    private String fileName(int index) {
        return baseName + "_" + index;
    }
}
