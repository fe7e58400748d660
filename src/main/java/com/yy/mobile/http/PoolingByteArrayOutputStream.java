package com.yy.mobile.http;

import com.yy.mobile.util.log.MLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A variation of {@link java.io.ByteArrayOutputStream} that uses a pool of byte[] buffers instead
 * of always allocating them fresh, saving on heap churn.
 */
public class PoolingByteArrayOutputStream extends ByteArrayOutputStream {
    private static final String LOG_TAG = "PoolingByteArrayOutputStream";
    /**
     * Default and minimum size of the internal buffer.
     */
    private static final int DEFAULT_CAPACITY = 256;

    /**
     * The buffer pool to get chunks from.
     */
    private final ByteArrayPool pool;


    /**
     * Constructs a new {@link PoolingByteArrayOutputStream} with a default size. If more bytes
     * are written to this instance, the buffer will be grown internally by the pool.
     */
    public PoolingByteArrayOutputStream(ByteArrayPool pool) {
        this(pool, DEFAULT_CAPACITY);
    }

    /**
     * Ensures there is enough space in the buffer for the given number of additional bytes.
     */
    private void ensureCapacity(int minCapacity) {
        if (this.count + minCapacity > buf.length) {
            byte[] newbuf = pool.takeBuffer((this.count + minCapacity) * 2);
            System.arraycopy(this.buf, 0, newbuf, 0, this.count);
            pool.returnBuffer(buf);
            buf = newbuf;
        }
    }


    /**
     * See {@link ByteArrayOutputStream#close}. Returns the buffer to the pool.
     */
    @Override
    public void close() throws IOException {
        // After close the buffer is null, so the stream cannot be written again.
        pool.returnBuffer(buf);
        buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        try {
            pool.returnBuffer(buf);
        } catch (Throwable t) {
            MLog.logErrorWithThrowable(LOG_TAG, "finalize error.", t);
        }
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }

    /**
     * Constructs a new {@link PoolingByteArrayOutputStream} with a given size. If more bytes
     * are written to this instance, the buffer will be grown internally by the pool.
     */
    public PoolingByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        // Never smaller than 256: a requested size of 10 still takes a 256-byte buffer.
        buf = pool.takeBuffer(Math.max(size, DEFAULT_CAPACITY));
    }

    /**
     * See {@link ByteArrayOutputStream#write(int)}.
     */

    @Override
    public synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }


}
