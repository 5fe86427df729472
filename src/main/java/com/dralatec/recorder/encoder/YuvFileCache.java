/*
 * Spools YUV frames to disk in numbered chunk files named basePath_0, basePath_1 and so on, 25
 * frames per file, so that a writer and a reader can run at different rates. writeYuv appends
 * frames and rolls to a new file every framesPerFile frames. readYuv returns whole frames from the
 * oldest file, deletes each file once it is read out, and opens the next only after the writer has
 * moved past it. finish closes the writer and creates an empty next file, which reachEnd treats as
 * the end. Writes and finish lock the instance; readYuv locks only while choosing the next file.
 */
package com.dralatec.recorder.encoder;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class YuvFileCache {

    private static final String TAG = YuvFileQueue.class.getSimpleName();

    /**
     * Field initializers run before this body, so both indexes start at -1, meaning nothing has
     * been written or read yet.
     */
    private YuvFileCache(String basePath) {
        this.basePath = basePath;
        frameCount = -1;
        writeIndex = -1;
        readIndex = -1;
        readBuffer = null;
        finished = false;
    }

    public static YuvFileCache create(String basePath) {
        YuvFileCache yuvFileCache = new YuvFileCache(basePath);
        return yuvFileCache;
    }

    private final String basePath;
    private int framesPerFile = 25;
    private int frameCount;

    /**
     * Frame numbers start at 0, and frameCount / 25 picks the file, so frame 25 opens basePath_1.
     * An existing file of that name is replaced. frameSize bytes are taken from yuvBuffer,
     * advancing its position. If the stream could not be opened, the frame is still counted but
     * false is returned.
     */
    public synchronized boolean writeYuv(ByteBuffer yuvBuffer, int frameSize) {
        boolean success = false;
        Log.i(TAG, "drainYUV: size " + frameSize);
        if (!finished) {
            frameCount++;
            int targetIndex = frameCount / framesPerFile;
            // The scratch array only ever grows, so varying frame sizes reuse it.
            if (frameBuffer == null || frameBuffer.length < frameSize) {
                frameBuffer = new byte[frameSize];
            }

            if (writeIndex != targetIndex) {
                if (fos != null) {
                    try {
                        fos.close();
                        fos = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                File targetFile = new File(fileName(targetIndex));
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                try {
                    targetFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fos = new FileOutputStream(targetFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                writeIndex = targetIndex;
            }
            if (fos != null) {
                try {
                    yuvBuffer.get(frameBuffer, 0, frameSize);
                    fos.write(frameBuffer, 0, frameSize);
                    success = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    private FileOutputStream fos;

    private volatile int writeIndex = 0;

    private byte[] frameBuffer;

    private volatile boolean finished;

    /**
     * Calling it again does nothing. Bumping writeIndex makes the last written file readable,
     * since readers open only indexes below writeIndex, and the empty file at the new index marks
     * the end.
     */
    public synchronized void finish() {
        if (!finished) {
            finished = true;
            if (fos != null) {
                try {
                    fos.close();
                    fos = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            writeIndex++;
            File targetFile = new File(fileName(writeIndex));

            if (targetFile.exists()) {
                targetFile.delete();
            }
            try {
                targetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * True only after finish, once reading has begun and the file at readIndex is missing or
     * empty, which is the state after the last real file has been consumed.
     */
    public boolean reachEnd() {
        boolean success = false;
        Log.i(TAG, "reachEnd: curReadIndex " + readIndex);
        if (finished && readIndex > -1) {
            File browFile = new File(fileName(readIndex));
            if (!browFile.exists() || browFile.length() == 0) {
                success = true;
            }
        }
        return success;
    }

    private volatile int readIndex = 0;

    private FileInputStream fis;
    private byte[] readBuffer = null;

    /**
     * Returns null while no full frame is ready: when a file is being opened, at the end of a
     * file, or on a short read. The caller polls again. A returned array is reused and overwritten
     * by the next call.
     */
    public byte[] readYuv(int frameSize) {
        byte[] buffer = null;

        if (fis != null) {
            if (readBuffer == null || readBuffer.length != frameSize) {
                readBuffer = new byte[frameSize];
            }
            try {
                int len = fis.read(readBuffer, 0, readBuffer.length);
                Log.i(TAG, "pullYUVBuffer: " + len);
                if (len <= 0) {
                    fis.close();
                    fis = null;
                    File browFile = new File(fileName(readIndex));
                    if (browFile.exists()) {
                        browFile.delete();
                    }
                    // The next file is opened only if the writer has already moved past it, so a
                    // file still being written is never read.
                    readIndex++;
                    synchronized (this) {
                        if (readIndex < writeIndex) {
                            try {
                                fis = new FileInputStream(fileName(readIndex));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } else {
                    if (len == readBuffer.length) {
                        buffer = readBuffer;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "pullYUVBuffer: fis null " + readIndex + " " + writeIndex);
            // The first call moves readIndex from -1 to 0, which also lets reachEnd start checking
            // files.
            if (readIndex == -1) {
                readIndex = 0;
            }
            synchronized (this) {
                if (readIndex >= 0 && readIndex < writeIndex) {
                    try {
                        Log.i(TAG, "pullYUVBuffer: fis " + readIndex);
                        fis = new FileInputStream(fileName(readIndex));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return buffer;
    }

    private String fileName(int index) {
        return basePath + "_" + index;
    }

}
