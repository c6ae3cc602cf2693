package tv.privara.frontstagesdk.util.pool;

import java.util.ArrayList;

/**
 * An object that a {@link Pool} hands out and takes back for reuse.
 *
 * @param <T> the entity type itself
 */
public abstract class PoolEntity<T extends PoolEntity<T>> {

    /**
     * Clears the entity's state. The pool calls it when the entity comes back, so that the next
     * obtain gets a clean object. Subclasses clear their own fields and call super.
     */
    protected void recycle() {
    }

    /**
     * Keeps up to capacity returned entities and hands them out again before making new ones.
     */
    public static abstract class Pool<T extends PoolEntity<T>> {

        private final int mCapacity;
        private final boolean mSynchronized;
        private final ArrayList<T> mFree;

        /**
         * @param capacity how many returned entities are kept at most; more are dropped
         * @param isSynchronized true if obtain and recycle may be called from several threads
         */
        public Pool(int capacity, boolean isSynchronized) {
            mCapacity = capacity;
            mSynchronized = isSynchronized;
            mFree = new ArrayList<T>(capacity);
        }

        /**
         * Makes a new entity when none is free.
         */
        public abstract T newEntity();

        public T obtain() {
            if (mSynchronized) {
                synchronized (mFree) {
                    return obtainFree();
                }
            }
            return obtainFree();
        }

        /**
         * Clears the entity and keeps it for a later obtain. It must not be used after this call.
         */
        public void recycle(T entity) {
            entity.recycle();
            if (mSynchronized) {
                synchronized (mFree) {
                    keep(entity);
                }
            } else {
                keep(entity);
            }
        }

        private T obtainFree() {
            int size = mFree.size();
            return size > 0 ? mFree.remove(size - 1) : newEntity();
        }

        private void keep(T entity) {
            if (mFree.size() < mCapacity) {
                mFree.add(entity);
            }
        }
    }
}
