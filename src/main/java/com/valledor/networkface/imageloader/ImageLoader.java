/*
 * Forwards each load or clear to the strategy set most recently. If no strategy has been set, both
 * calls throw NullPointerException with a hint.
 */
package com.valledor.networkface.imageloader;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.Objects;

/**
 * Hands each load and clear to the {@link BaseImageLoaderStrategy} set on it.
 */
public final class ImageLoader {

    @Nullable
    private BaseImageLoaderStrategy mStrategy;

    /**
     * The strategy is held as a raw type, so the config's subclass is not checked here; a config
     * of the wrong kind fails only inside the strategy.
     */
    @SuppressWarnings("unchecked")
    public <T extends ImageConfig> void loadImage(Context context, T config) {
        Objects.requireNonNull(mStrategy, "NetworkFace::Please set an image loader strategy first!");
        mStrategy.loadImage(context, config);
    }

    @SuppressWarnings("unchecked")
    public <T extends ImageConfig> void clear(Context context, T config) {
        Objects.requireNonNull(mStrategy, "NetworkFace::Please set an image loader strategy first!");
        mStrategy.clear(context, config);
    }

    public void setImageLoaderStrategy(BaseImageLoaderStrategy strategy) {
        mStrategy = strategy;
    }

    @Nullable
    public BaseImageLoaderStrategy getImageLoaderStrategy() {
        return mStrategy;
    }
}
