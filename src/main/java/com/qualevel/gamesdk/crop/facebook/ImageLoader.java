/*
 * Fetches or decodes pictures on a pool of three daemon threads and shows them in image views.
 * load tags the view with the address and answers from the cache when it can. Otherwise it decodes
 * on the pool, caches the bitmap and posts it to the main thread, where it is set only if the
 * view's tag still holds the same address.
 */
package com.qualevel.gamesdk.crop.facebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.github.kevinsawicki.http.HttpRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures into image views off the main thread: an http(s) address, or "drawable://<id>"
 * for an app drawable. The last pictures are kept in a small cache. A view reused for another
 * address before its picture arrives keeps the newer one.
 */
public class ImageLoader {
    private static final String DRAWABLE_SCHEME = "drawable://";
    private static ImageLoader instance;

    private final Context context;
    /**
     * Uses the default entry size, so it holds up to 32 bitmaps whatever their byte size, dropping
     * the least recently used.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ImageLoader(Context context) {
        // The application context is kept so the singleton does not hold an activity; only the
        // first context passed to getInstance is ever used.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void load(final String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        // Set before the cache check, so a slower load started for an older address finds a
        // different tag and does not overwrite this picture.
        imageView.setTag(url);
        Bitmap cached = cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(url);
                // On any failure nothing is posted, so the view keeps what it showed.
                if (bitmap == null) {
                    return;
                }
                cache.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode(String url) {
        try {
            if (url.startsWith(DRAWABLE_SCHEME)) {
                int id = Integer.parseInt(url.substring(DRAWABLE_SCHEME.length()));
                return BitmapFactory.decodeResource(context.getResources(), id);
            }
            HttpRequest request = HttpRequest.get(url).connectTimeout(15000).readTimeout(15000);
            if (!request.ok()) {
                return null;
            }
            byte[] data = request.bytes();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (RuntimeException e) {
            // a bad address, an unreachable host or a missing drawable: the view keeps its picture
            return null;
        }
    }
}
