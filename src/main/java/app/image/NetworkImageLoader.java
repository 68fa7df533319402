/*
 * Hands out one loader object that sets placeholders on a NetworkImageView and lets Volley's
 * ImageLoader fetch the URL through the shared request queue. The ImageLoader is built on first
 * use, not when the class loads, and is reused afterwards.
 */
package app.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import core.lib.net.queue.RequestQueue;

/**
 * Loads images into NetworkImageViews through the app's Volley queue, with a small memory cache.
 */
public final class NetworkImageLoader {

    private static final NetworkImageLoader instance = new NetworkImageLoader();

    private ImageLoader imageLoader;

    private NetworkImageLoader() {
    }

    public static NetworkImageLoader getInstance() {
        return instance;
    }

    /**
     * Synchronized so two threads on first use don't each build an ImageLoader with its own cache.
     */
    private synchronized ImageLoader imageLoader() {
        if (imageLoader == null) {
            // Without an overridden sizeOf, this LruCache counts entries, keeping at most 50
            // bitmaps and evicting the least recently used.
            final LruCache<String, Bitmap> cache = new LruCache<>(50);
            imageLoader = new ImageLoader(RequestQueue.getInstance().getQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    /**
     * The placeholder shows while loading and when the image can't be had.
     */
    public void loadImage(String url, NetworkImageView imageView, int placeholder) {
        imageView.setDefaultImageResId(placeholder);
        imageView.setErrorImageResId(placeholder);
        imageView.setImageUrl(url, imageLoader());
    }
}
