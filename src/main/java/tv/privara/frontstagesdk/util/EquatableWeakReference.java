package tv.privara.frontstagesdk.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * A weak reference equal to another one when their referents are equal, so references can be
 * looked up in sets and lists by the object they hold. The hash is taken once, so it stays the same
 * after the referent is collected; a cleared reference is equal only to itself.
 */
public class EquatableWeakReference<T> extends WeakReference<T> {

    private final int mHash;

    public EquatableWeakReference(T referent) {
        super(referent);
        mHash = referent != null ? referent.hashCode() : 0;
    }

    public EquatableWeakReference(T referent, ReferenceQueue<? super T> queue) {
        super(referent, queue);
        mHash = referent != null ? referent.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EquatableWeakReference)) {
            return false;
        }
        T referent = get();
        return referent != null && referent.equals(((EquatableWeakReference<?>) o).get());
    }

    @Override
    public int hashCode() {
        return mHash;
    }
}
