package tv.privara.frontstagesdk.util.pool;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream whose buffers come from a {@link ByteArrayPool} and go back to it when
 * they grow and on close. Take the bytes with toByteArray before closing.
 */
public class PoolingByteArrayOutputStream extends ByteArrayOutputStream {

    private static final int MIN_SIZE = 256;

    private final ByteArrayPool mPool;

    /**
     * @param pool where the buffers come from
     * @param size expected byte count; a negative or small value starts with a small buffer
     */
    public PoolingByteArrayOutputStream(ByteArrayPool pool, int size) {
        super(0);
        mPool = pool;
        buf = mPool.getBuf(Math.max(size, MIN_SIZE));
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) {
        ensureCapacity(count + len);
        super.write(b, off, len);
    }

    @Override
    public void close() {
        if (buf != null) {
            mPool.returnBuf(buf);
            buf = null;
        }
    }

    private void ensureCapacity(int needed) {
        if (needed > buf.length) {
            byte[] bigger = mPool.getBuf(Math.max(needed, buf.length * 2));
            System.arraycopy(buf, 0, bigger, 0, count);
            mPool.returnBuf(buf);
            buf = bigger;
        }
    }
}
