package tv.privara.frontstagesdk.util.pool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * Keeps returned byte buffers, up to a total size, and hands them out again so that reading many
 * responses does not allocate a new buffer each time. Thread-safe.
 */
public class ByteArrayPool {

    private static final Comparator<byte[]> BY_SIZE = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] a, byte[] b) {
            return a.length - b.length;
        }
    };

    /** Free buffers, smallest first. */
    private final ArrayList<byte[]> mBySize = new ArrayList<byte[]>();
    /** Free buffers, oldest return first: the oldest go when the pool is over its limit. */
    private final LinkedList<byte[]> mByAge = new LinkedList<byte[]>();
    private final int mMaxSize;
    private int mSize;

    /**
     * @param maxSize the most bytes the free buffers may hold together
     */
    public ByteArrayPool(int maxSize) {
        mMaxSize = maxSize;
    }

    /**
     * Returns a free buffer of at least len bytes, or a new one of len bytes if none is free.
     */
    public synchronized byte[] getBuf(int len) {
        for (int i = 0; i < mBySize.size(); i++) {
            byte[] buf = mBySize.get(i);
            if (buf.length >= len) {
                mBySize.remove(i);
                mByAge.remove(buf);
                mSize -= buf.length;
                return buf;
            }
        }
        return new byte[len];
    }

    /**
     * Gives a buffer back. Buffers larger than the whole pool are dropped.
     */
    public synchronized void returnBuf(byte[] buf) {
        if (buf == null || buf.length > mMaxSize) {
            return;
        }
        int pos = Collections.binarySearch(mBySize, buf, BY_SIZE);
        mBySize.add(pos < 0 ? -pos - 1 : pos, buf);
        mByAge.add(buf);
        mSize += buf.length;
        while (mSize > mMaxSize) {
            byte[] oldest = mByAge.removeFirst();
            mBySize.remove(oldest);
            mSize -= oldest.length;
        }
    }
}
