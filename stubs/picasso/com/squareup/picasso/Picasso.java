// Stand-in for the app's fork of Square's Picasso 2.x: a small image loader for the app's scene2d targets.
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads images over HTTP on three background threads, keeps decoded bitmaps in a memory cache and
 * hands them to {@link Target}s on the libGDX thread, where the targets make textures.
 */
public class Picasso {
    private static final String TAG = "Picasso";

    public enum LoadedFrom { MEMORY, DISK, NETWORK }

    private static Picasso sSingleton;

    private final LruCache<String, Bitmap> mCache;
    private final ThreadPoolExecutor mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** The load each target waits for. Only that load may deliver to it. */
    private final Map<Target, Load> mTargets = new IdentityHashMap<>();

    private Picasso(Context context) {
        mCache = new LruCache<String, Bitmap>(Utils.calculateMemoryCacheSize(context)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        // Always three threads here, where Picasso's own executor changes its thread count with
        // the network type.
        mExecutor = new ThreadPoolExecutor(3, 3, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, TAG);
                        thread.setDaemon(true);
                        return thread;
                    }
                });
    }

    public static synchronized Picasso with(Context context) {
        if (sSingleton == null) {
            sSingleton = new Picasso(context.getApplicationContext());
        }
        return sSingleton;
    }

    public RequestCreator load(String url) {
        return new RequestCreator(this, url);
    }

    /** Loads a path given relative to the middleware server's root. */
    public RequestCreator loadWithServer(String path) {
        if (path == null || path.isEmpty()) {
            return load(path);
        }
        return load(getServerUrl() + (path.startsWith("/") ? "" : "/") + path);
    }

    /**
     * The app's middleware server, from TheApplication.getConfigManager().getServerUrl(). It is
     * looked up by name, as this library is built beside the app, not on it.
     */
    private static String getServerUrl() {
        try {
            Method getConfigManager = Class.forName("tv.privara.frontstagesdk.TheApplication").getMethod("getConfigManager");
            Object config = getConfigManager.invoke(null);
            return (String) getConfigManager.getReturnType().getMethod("getServerUrl").invoke(config);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no server to load from", e);
        }
    }

    /** The target gets nothing from a load it asked for before. */
    public void cancelRequest(Target target) {
        Load load;
        synchronized (mTargets) {
            load = mTargets.remove(target);
        }
        if (load != null && load.future != null) {
            load.future.cancel(false);
        }
    }

    public void clearMemoryCache() {
        mCache.evictAll();
    }

    /** Loads queued or running. */
    public int getActiveTaskCount() {
        return mExecutor.getActiveCount() + mExecutor.getQueue().size();
    }

    /** Bytes held by the memory cache. */
    public int getMemoryCacheSize() {
        return mCache.size();
    }

    public int getMemoryCacheMaxSize() {
        return mCache.maxSize();
    }

    /** Bitmaps held by the memory cache. */
    public int getMemoryCacheCountSize() {
        return mCache.snapshot().size();
    }

    /**
     * Nothing checks the calling thread here; Picasso's into(Target) throws when it is not called
     * on the main thread.
     */
    void enqueue(RequestCreator request, Target target) {
        cancelRequest(target);
        Bitmap cached = mCache.get(request.key());
        if (cached != null && !cached.isRecycled()) {
            target.onBitmapLoaded(cached, LoadedFrom.MEMORY);
            return;
        }
        target.onPrepareLoad(null);
        Load load = new Load(request, target);
        synchronized (mTargets) {
            // The target stays strongly held until delivery or cancelRequest, whereas Picasso
            // holds targets only weakly.
            mTargets.put(target, load);
            load.future = mExecutor.submit(load);
        }
    }

    private class Load implements Runnable {
        final RequestCreator request;
        final Target target;
        volatile Future<?> future;

        Load(RequestCreator request, Target target) {
            this.request = request;
            this.target = target;
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            try {
                // A null or empty path ends in onBitmapFailed here; Picasso itself throws for an
                // empty path in load, and for a null one only calls onPrepareLoad.
                if (request.url == null || request.url.isEmpty()) {
                    throw new IOException("no image path");
                }
                bitmap = decode(request, fetch(request.url));
                if (bitmap == null) {
                    throw new IOException("cannot decode " + request.url);
                }
                mCache.put(request.key(), bitmap);
            } catch (Exception | OutOfMemoryError e) {
                Log.w(TAG, "load failed: " + e);
            }
            final Bitmap result = bitmap;
            Runnable delivery = new Runnable() {
                @Override
                public void run() {
                    synchronized (mTargets) {
                        if (mTargets.get(target) != Load.this) {
                            return;
                        }
                        mTargets.remove(target);
                    }
                    if (result != null) {
                        // A load that missed the memory cache always reports NETWORK: there is no
                        // disk cache here, while Picasso can report DISK from its HTTP cache.
                        target.onBitmapLoaded(result, LoadedFrom.NETWORK);
                    } else {
                        target.onBitmapFailed(request.errorResId);
                    }
                }
            };
            Application app = Gdx.app;
            if (app != null) {
                app.postRunnable(delivery);
            } else {
                mMainHandler.post(delivery);
            }
        }
    }

    private static byte[] fetch(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(20000);
        if (connection instanceof HttpURLConnection) {
            int code = ((HttpURLConnection) connection).getResponseCode();
            if (code >= 300) {
                ((HttpURLConnection) connection).disconnect();
                throw new IOException("HTTP " + code + " for " + url);
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static Bitmap decode(RequestCreator request, byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        boolean resize = request.targetWidth > 0 || request.targetHeight > 0;
        if (resize) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // Subsamples by powers of two while the image stays at least the target size.
            int sample = 1;
            while ((request.targetWidth == 0 || options.outWidth / (sample * 2) >= request.targetWidth)
                    && (request.targetHeight == 0 || options.outHeight / (sample * 2) >= request.targetHeight)) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            options.inJustDecodeBounds = false;
        }
        options.inMutable = request.inBitmap;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Without a resize size, centerCrop, centerInside and onlyScaleDown are ignored here;
        // Picasso throws for centerCrop or centerInside without one.
        if (bitmap == null || !resize) {
            return bitmap;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int targetWidth = request.targetWidth != 0 ? request.targetWidth : Math.round(width * request.targetHeight / (float) height);
        int targetHeight = request.targetHeight != 0 ? request.targetHeight : Math.round(height * targetWidth / (float) width);
        float scaleX = targetWidth / (float) width;
        float scaleY = targetHeight / (float) height;
        if (request.centerCrop) {
            scaleX = scaleY = Math.max(scaleX, scaleY);
        } else if (request.centerInside) {
            scaleX = scaleY = Math.min(scaleX, scaleY);
        }
        if (request.onlyScaleDown) {
            scaleX = Math.min(scaleX, 1f);
            scaleY = Math.min(scaleY, 1f);
        }
        int srcWidth = width;
        int srcHeight = height;
        if (request.centerCrop) {
            srcWidth = Math.min(width, Math.round(targetWidth / scaleX));
            srcHeight = Math.min(height, Math.round(targetHeight / scaleY));
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        Bitmap result = Bitmap.createBitmap(bitmap, (width - srcWidth) / 2, (height - srcHeight) / 2,
                srcWidth, srcHeight, matrix, true);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }
}
