/*
 * Exposes audio read from source as an InputStream whose sample rate is converted from sourceRate
 * to targetRate. When the rates differ, setup connects a pipe and starts a background thread that
 * runs an EncodeSession reading the buffered source and writing converted bytes into the pipe;
 * read and available then pull from the pipe in chunks of up to 64 KiB kept in pendingChunk. When
 * the rates match, pipeReader wraps source directly and no thread is started. The constructor
 * calls setup, so conversion begins as soon as the stream is built.
 */
package com.sohu.videoedit.audio;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * 输入流重新采样
 *
 */
public class ResamplingInputStream extends InputStream {
    protected Runnable converterTask;
    protected Thread converterThread;
    protected InputStream source;
    protected PipedInputStream pipeInput;
    protected PipedOutputStream pipeOutput;
    protected DataInputStream pipeReader;
    protected DataOutputStream pipeWriter;
    /**
     * Holds the chunk most recently pulled from pipeReader; it starts empty so that the first read
     * or available call triggers readChunk.
     */
    protected ByteArrayInputStream pendingChunk;
    private final int channels;
    private final int targetRate;
    private final int sourceRate;

    /**
     * 构造方法
     *
     * @param source
     * @param channels
     * @param sourceRate
     * @param targetRate
     */
    public ResamplingInputStream(InputStream source, int channels, int sourceRate, int targetRate) {
        this.source = source;
        this.channels = channels;
        this.sourceRate = sourceRate;
        this.targetRate = targetRate;
        setup();
    }

    // 检测执行音频重采样
    protected void setup() {
        // Only the other branch creates the pipe and the converter thread; here pipeReader reads
        // source directly.
        if (sourceRate == targetRate) {
            System.out.println("No sample rate conversion is needed");
            pipeReader = new DataInputStream(source);
            pendingChunk = new ByteArrayInputStream(new byte[0]);
        } else {
            // 预加载类到内存中
            preloadClasses();
            // 初始化数据流，用于读取 source 中的数据
            try {
                // Creating pipeInput first lets the PipedOutputStream constructor connect to it,
                // so bytes written through pipeWriter become readable through pipeReader.
                pipeInput = new PipedInputStream();
                pipeReader = new DataInputStream(new BufferedInputStream(pipeInput));
                pipeOutput = new PipedOutputStream(pipeInput);
                pipeWriter = new DataOutputStream(pipeOutput);

                // The Runnable reads the source field when it runs, so it must be rewrapped before
                // the thread starts for the converter to see the buffered stream.
                source = new BufferedInputStream(source);
                // 新建线程，进行音频重采样
                converterTask = new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // An IOException from the conversion is only printed; the thread then
                            // ends, and readChunk treats a dead thread with an empty pipe as end
                            // of data.
                            new EncodeSession(source, pipeWriter, sourceRate, targetRate, 2, 2, channels, Integer.MAX_VALUE,
                                              0.0, 0, true, null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };
                converterThread = new Thread(converterTask);
                converterThread.start();
                // 生成宿主流。注意此处的构造方法，创建一个匿名数组并将其用作缓冲区
                pendingChunk = new ByteArrayInputStream(new byte[0]);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 预加载类到内存中
    private void preloadClasses() {
        try {
            // Loads these classes on the calling thread before the converter thread starts using
            // them.
            Class.forName(EncodeSession.class.getName());
            Class.forName(TableMath.class.getName());
            Class.forName(MediaMuxerWriter.class.getName());

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int read() throws IOException {
        // Refills when the current chunk is used up; if readChunk finds no data, pendingChunk
        // stays empty and read returns -1.
        if (pendingChunk.available() <= 0) {
            readChunk();
        }
        return pendingChunk.read();
    }

    protected int readChunk() throws IOException {
        int nread = -1;
        // A new 64 KiB buffer is allocated on each call, since the ByteArrayInputStream built
        // below wraps it instead of copying it.
        byte[] buf = new byte[1024 * 64];

        // Returns -1 without reading once the converter thread has ended and the pipe is drained.
        if (converterThread == null || converterThread.isAlive() || pipeReader.available() > 0) {
            // In the same-rate case converterThread is null, so this always reads source; on the
            // pipe the read waits until the converter writes data.
            nread = pipeReader.read(buf);
            if (nread > 0) {
                pendingChunk = new ByteArrayInputStream(buf, 0, nread);
            }
        }
        return nread;
    }

    @Override
    public void close() throws IOException {
        // 如果活动，则使线程停止
        if (converterThread != null && converterThread.isAlive()) {
            // The thread is only interrupted, not joined; in the same-rate case pipeInput is null,
            // so close leaves source open.
            converterThread.interrupt();
        }
        // 关闭数据流
        if (pipeInput != null) {
            pipeInput.close();
            pipeOutput.close();
        }
    }

    @Override
    public int available() throws IOException {
        // Returns the bytes left in pendingChunk, or else reads a new chunk and returns its size,
        // so a call can block and pull data from the pipe.
        int result;
        // 判断宿主流中所剩未读的字节数目
        result = pendingChunk.available();

        // 如果宿主流中还有未读数据
        if (result > 0) {
            // 取得宿主流中所剩未读的字节数目
            result = pendingChunk.available();
        } else {
            // 读取重采样后的数据
            result = readChunk();

            // A readChunk result of 0 or -1 is reported as -1 rather than 0.
            if (result <= 0) {
                result = -1;
            }
        }
        return result;
    }

}
