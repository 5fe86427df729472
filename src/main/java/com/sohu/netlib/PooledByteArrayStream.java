package com.sohu.netlib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A variation of {@link ByteArrayOutputStream} that uses a pool of buffers to avoid allocations.
 */
public class PooledByteArrayStream extends ByteArrayOutputStream {

    /** The buffer pool to use. */
    private final ByteArrayPool pool;

    /** The minimum buffer allocation size, in bytes. */
    private static final int MIN_BUFFER_SIZE = 256;

    /**
     * Constructs a new instance.
     */
    public PooledByteArrayStream(ByteArrayPool pool) {
        this(pool, MIN_BUFFER_SIZE);
    }

    /**
     * Constructs a new instance.
     * 
     * @param size
     *            the initial allocation size, in bytes.
     */
    public PooledByteArrayStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        // Sizes below 256 are raised to 256. The pool may hand back a longer buffer than
        // requested.
        this.buf = pool.getBuffer(Math.max(size, MIN_BUFFER_SIZE));
    }

    @Override
    public void close() throws IOException {
        // buf goes back to the pool and is nulled, so finalize cannot return it twice. Writing
        // after close throws NullPointerException.
        pool.returnBuffer(buf);
        buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        // After close, buf is null, which returnBuffer ignores.
        pool.returnBuffer(buf);
    }

    /**
     * Ensures the buffer has the specified capacity. If not, allocates a larger buffer and
     * appropriately copies the existing buffer contents to the newly allocated one.
     * 
     * @param capacity
     *            the new desired capacity, in bytes.
     */
    private void ensureCapacity(int capacity) {
        byte[] newBuffer;

        // Grows to twice the needed size. With a 256-byte buf, count 200 and len 100, it needs 300
        // and asks the pool for 600. The old buffer is copied, then returned.
        if (count + capacity > buf.length) {
            newBuffer = pool.getBuffer((count + capacity) * 2);
            System.arraycopy(buf, 0, newBuffer, 0, count);
            pool.returnBuffer(buf);
            buf = newBuffer;
        }
    }

    // Overridden from ByteArrayOutputStream.
    @Override
    public synchronized void write(byte buffer[], int offset, int len) {
        // Capacity must come from the pool before super.write. Otherwise ByteArrayOutputStream
        // would grow buf with an array the pool never sees.
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }

    // Overridden from ByteArrayOutputStream.
    @Override
    public synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }
}
