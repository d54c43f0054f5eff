/*
 * Creates the shared image loader lazily, on its first request.
 */
package com.valledor.networkface.launcher;

import com.valledor.networkface.imageloader.ImageLoader;

/**
 * Holds the one {@link ImageLoader} that {@link NetworkFace#imageLoader()} returns.
 */
final class _ImageLoader {

    /**
     * Volatile, so another thread cannot see the reference before construction has finished, as
     * double-checked locking requires.
     */
    private volatile static ImageLoader instance = null;

    private _ImageLoader() {
    }

    static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (_ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }
}
