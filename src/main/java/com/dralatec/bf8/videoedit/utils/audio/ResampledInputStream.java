/*
 * Presents a PCM input stream at a different sample rate as an ordinary InputStream. When the two
 * rates differ, a background thread runs an EncodeSession that reads from the source and writes
 * into a piped stream. read and available drain that pipe through a chunk buffer. When the rates
 * are equal, no thread or pipe is created and every call goes straight to the source.
 */
package com.dralatec.bf8.videoedit.utils.audio;

import com.sohu.videoedit.audio.EncodeSession;
import com.sohu.videoedit.audio.MediaMuxerWriter;
import com.sohu.videoedit.audio.TableMath;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

// 将输入的 PCM 流转换到另一采样率后再读出
public class ResampledInputStream extends InputStream {
    /**
     * Replaced by a buffered wrapper once conversion starts; read directly only when no converter
     * thread exists.
     */
    protected  InputStream source;
    protected PipedInputStream pipedIn;
    protected  PipedOutputStream pipedOut;
    protected DataInputStream pipeReader;
    protected DataOutputStream pipeWriter;
    /**
     * Latest chunk drained from the pipe; read serves bytes from it until it is empty.
     */
    protected ByteArrayInputStream pending;
    protected Runnable converterTask;
    protected Thread converterThread;
    private final int outputRate;
    private final int inputRate;
    private final int channelCount;
    /**
     * Conversion starts here, in the constructor, so the converter thread is already running
     * before the first read.
     */
    public ResampledInputStream(InputStream source ,int channelCount,int inputRate,int outputRate){
        this.source=source;
        this.channelCount=channelCount;
        this.inputRate=inputRate;
        this.outputRate=outputRate;
        startConverter();

    }
    protected void startConverter() {

        // With equal rates converterThread stays null, which read, available and close use as the
        // signal for pass-through.
        if(this.inputRate==this.outputRate){
            System.out.println("No sample rate conversion is needed");
            return;
        }

        checkConverterClasses();

        try {
            // The converter thread writes into the pipe and the caller reads from it; Java piped
            // streams expect their two ends on different threads.
            pipedIn = new PipedInputStream();
            pipeReader = new DataInputStream(new BufferedInputStream(pipedIn));
            pipedOut = new PipedOutputStream(pipedIn);
            pipeWriter = new DataOutputStream(pipedOut);

            source = new BufferedInputStream(source);
            converterTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The thread's work is this EncodeSession, built with the buffered source
                        // as input and the pipe as output; when it returns or throws, the thread
                        // ends, and fillBuffer treats that as end of stream.
                        new EncodeSession(
                                source, pipeWriter,
                                inputRate, outputRate,
                                2, 2,
                            channelCount,
                                Integer.MAX_VALUE, 0.0, 0,true, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            };
            converterThread = new Thread(converterTask);
            converterThread.start();
            // Starts empty so that the first read triggers fillBuffer.
            pending = new ByteArrayInputStream(new byte[0]);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 预先加载转换所需的类
    private void checkConverterClasses() {
        // Loads the converter classes on the caller's thread before the converter thread is
        // started; a missing class is only printed.
        try {
            Class.forName(EncodeSession.class.getName());
            Class.forName(TableMath.class.getName());
            Class.forName(MediaMuxerWriter.class.getName());

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    @Override
    public int read() throws IOException {
        if (converterThread == null) {
            return source.read();
        }
        // If fillBuffer finds nothing, pending stays empty and pending.read() returns -1,
        // signalling end of stream.
        if (pending.available() <= 0) {
            fillBuffer();
        }
        return pending.read();
    }

    /**
     * Blocks until the converter writes, taking at most 64 KiB per refill. Gives -1 once the
     * converter thread is no longer alive and the pipe is drained.
     */
    protected int fillBuffer() throws IOException {
        // A new 64 KiB array is allocated for each refill, so pending never shares a buffer that
        // is still being read.
        byte newBuf[] = new byte[65536];

        // The pipe is still drained after the thread dies, so the bytes it wrote last are not
        // lost.
        if (converterThread.isAlive() || pipeReader.available() > 0) {
            int read = pipeReader.read(newBuf);
            if (read > 0) {
                pending = new ByteArrayInputStream(newBuf, 0, read);

                return read;
            }
        }

        return -1;
    }


    /**
     * Interrupts a running converter and closes both pipe ends; the source stream is not closed
     * here, and in pass-through mode nothing is closed.
     */
    @Override
    public void close() throws IOException {
        if (converterThread == null) {
            return;
        }
        if (converterThread.isAlive()) {
            converterThread.interrupt();
        }
        pipedIn.close();
        pipedOut.close();
    }
    /**
     * May block while refilling, and returns -1 instead of 0 once the converter has finished and
     * the pipe is empty.
     */
    @Override
    public int available() throws IOException {
        if (converterThread == null) {
            return source.available();
        }
        int avail = pending.available();

        if (avail > 0) {
            return avail;
        }

        avail = fillBuffer();

        return avail > 0 ? avail : -1;
    }

}
