/*
 * Routes Android Message objects, by their what code, to the handlers subscribed for that code.
 * mMsgs maps each code to handlers keyed by hashCode and held through weak references. A handler
 * no longer referenced elsewhere drops out the next time notify visits that code. Public methods
 * other than setGlThread and getInstance reach checkThread, which throws unless they run on the
 * thread given to setGlThread, so that call must come first. When a message has no live handler,
 * it can be handed to a GLStackPages through propagate instead.
 */
package tv.privara.frontstagesdk;

import android.os.Message;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.util.Log;

/**
 * Message subscription entry point.
 * 
 */
public class MessageSubscriptionManager {
    // IMPORTANT: All lists of handlers hold weak references to handlers
    // Application component should hold references to the handlers.
    // Manager holds references to lists of handlers.
    private static MessageSubscriptionManager INSTANCE = new MessageSubscriptionManager();

    /**
     * The outer key is the message code and the inner key is the handler's hashCode. Two distinct
     * handlers with equal hashCode share one slot: putHandler keeps the first, and unsubscribing
     * either one removes it.
     */
    private final SparseArray<SparseArray<WeakHandler>> mMsgs = new SparseArray<>();
    /**
     * A reused scratch list that remDeadHandlers fills. It holds strong references, so it must be
     * cleared after each dispatch.
     */
    private final ArrayList<MessageHandler> mHandlers = new ArrayList<>(2); // reusable list

    /**
     * Stays null until setGlThread is called. Because checkThread compares identity, every checked
     * call throws until then.
     */
    private Thread mThread;

    public void setGlThread(Thread t) {
        mThread = t;
    }

    /** No synchronization: all methods must be invoked from the GL thread. */
    private MessageSubscriptionManager() {
        super();
    }

    public static MessageSubscriptionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Subscribe for single message.
     * 
     * @param handler
     *            if null - ignored
     * @param what
     */
    public void subscribe(MessageHandler handler, int what) {
        checkThread();
        if (handler != null) {
            // Subscribing the same handler to the same code twice changes nothing.
            putHandler(handler, handler.hashCode(), obtainHandlers(what));
        }
    }

    /** Optimized explicit version of unsubscribe for single message. */
    public void unsubscribe(MessageHandler handler, int what) {
        checkThread();
        if (handler != null) {
            // An inner map left empty here stays in mMsgs until a notify for that code removes it.
            remHandler(handler.hashCode(), what);
        }
    }

    public void subscribe(MessageHandler handler, int... whats) {
        checkThread();
        if (handler != null) {
            final int handlerKey = handler.hashCode();
            for (int what : whats) {
                putHandler(handler, handlerKey, obtainHandlers(what));
            }
        }
    }

    public void unsubscribe(MessageHandler handler, int... whats) {
        checkThread();
        if (handler != null) {
            final int handlerKey = handler.hashCode();
            for (int what : whats) {
                remHandler(handlerKey, what);
            }
        }
    }

    /** Unsubscribe from all messages. */
    public void unsubscribe(MessageHandler handler) {
        checkThread();
        if (handler != null) {
            // Scans every code, so the cost grows with the number of codes ever subscribed.
            remHandler(handler.hashCode());
        }
    }

    /**
     * @param what
     *            if null - the call is ignored
     * @param handler
     *            if null - ignored
     * @deprecated use {@link #subscribe(MessageHandler, int)}
     */
    @Deprecated
    public void registerForMessage(Integer what, MessageHandler handler) {
        checkThread();
        // The Integer is unboxed only after the null check.
        if (handler != null && what != null) {
            putHandler(handler, handler.hashCode(), obtainHandlers(what));
        }
    }

    public void notify(int what) {
        notify(null, what);
    }

    public void notify(Message msg) {
        notify(null, msg);
    }

    /**
     * @param stagesIfHandlersAbsent is used if there are no handlers
     * @param what
     */
    public void notify(GLStackPages stagesIfHandlersAbsent, int what) {
        // The message comes from Android's pool and is recycled in finally even if dispatch
        // throws. Handlers must not keep it past handleMessage.
        Message m = Message.obtain();
        m.what = what;
        try {
            int totalAlive = notify(stagesIfHandlersAbsent, m);
            Log.trace(Log.GL, "Notify count:", totalAlive, "for msg:", m.what);
        }
        finally {
            m.recycle();
        } 
    }

    /**
     * @param stagesIfHandlersAbsent is used if there are no handlers
     * @param msg
     * @return number of notified handlers
     */
    public int notify(GLStackPages stagesIfHandlersAbsent, Message msg) {
        checkThread();
        int result = 0;
        if (msg != null) {
            // Copied because a handler that calls notify again would clear and refill mHandlers
            // during this loop.
            List<MessageHandler> handlers = new ArrayList<>(remDeadHandlers(msg.what));
            if (!handlers.isEmpty()) {
                result = send(msg, handlers);
            }
            else {
                Log.trace(Log.CONTROLLER, "Handlers absent for msg", msg.what);
                // Warns only when there are no handlers and also no stack to pass the message to.
                Log.wIf(Log.CONTROLLER, stagesIfHandlersAbsent == null, "No handlers and stack is null");
                if (stagesIfHandlersAbsent != null) {
                    try {
                        stagesIfHandlersAbsent.propagate(msg);
                    }
                    catch (Throwable e) {
                        // An exception from propagate is logged and notify still returns 0.
                        Log.e(Log.CONTROLLER, "Msg", msg.what, e);
                    } 
                }
            }
            // Drops the scratch list's strong references so that handlers can still be
            // garbage-collected.
            mHandlers.clear();
        }
        return result;
    }

    /**
     * Each handler runs in its own try block, so one failure does not stop the others. Only
     * handlers that return normally are counted; with three handlers where the second throws, the
     * result is 2.
     */
    private static int send(Message msg, List<MessageHandler> handlers) {
        int result = 0;
        for (int i = 0; i < handlers.size(); i++) {
            try {
                MessageHandler mh = handlers.get(i);
                mh.handleMessage(msg);
                result++;
            }
            catch (Throwable e) {
                Log.e(Log.CONTROLLER, "Msg", msg, e);
            }
        }
        return result;
    }

    private SparseArray<WeakHandler> obtainHandlers(int what) {
        SparseArray<WeakHandler> handlers = mMsgs.get(what);
        if (handlers == null) {
            handlers = new SparseArray<>(1);
            mMsgs.put(what, handlers);
        }
        return handlers;
    }

    private void putHandler(MessageHandler handler, int handlerKey, SparseArray<WeakHandler> handlers) {
        WeakHandler weakHandler = handlers.get(handlerKey);
        if (weakHandler == null) {
            weakHandler = new WeakHandler(handler);
            handlers.put(handlerKey, weakHandler);
        }
    }

    private List<MessageHandler> remDeadHandlers(int what) {
        mHandlers.clear();

        int index = mMsgs.indexOfKey(what);
        if (index < 0) // suppose most common case is handled
            return mHandlers;

        SparseArray<WeakHandler> weakList = mMsgs.valueAt(index);
        if (weakList != null) {
            int idx = 0;
            // The index advances only when an entry is kept, because removeAt shifts later entries
            // down into the current position.
            while (idx < weakList.size()) {
                MessageHandler h = weakList.valueAt(idx).get();
                if (h != null) {
                    mHandlers.add(h);
                    idx++;
                }
                else { // remove dead
                    weakList.removeAt(idx);
                }
            }
        }
        // A code with no live handlers is removed entirely, so later lookups take the early index
        // < 0 return.
        if (mHandlers.isEmpty())
            mMsgs.removeAt(index);
        return mHandlers;
    }

    /**
     * @param hkey
     *            hashCode to be removed.
     */
    private void remHandler(int hkey) {
        for (int i = 0; i < mMsgs.size(); i++) {
            SparseArray<WeakHandler> handlers = mMsgs.valueAt(i);
            if (handlers != null) {
                handlers.remove(hkey);
            }
        }
    }

    /**
     * @param hkey
     *            hashCode to be removed.
     * @param what
     */
    private void remHandler(int hkey, int what) {
        SparseArray<WeakHandler> handlers = mMsgs.get(what);
        if (handlers != null) {
            handlers.remove(hkey);
        }
    }

    private void checkThread() {
        // Compares thread identity with the registered GL thread.
        if (Thread.currentThread() != mThread) {
            throw new RuntimeException("Should be called only from GL thread!");
        }
    }

    private static final class WeakHandler extends WeakReference<MessageHandler> {
        WeakHandler(MessageHandler mh) {
            super(mh);
        }
    }
}
