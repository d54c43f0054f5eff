/*
 * Carries the options for one image load or cache clear. Builder collects them through chained
 * setters, and build() hands the Builder to the private constructor, which copies every value onto
 * a new ImageConfigImpl; the getters read them back. The url, imageView, placeholder and errorPic
 * values go into fields inherited from ImageConfig, the rest into fields declared here. Options
 * never set keep Java defaults: 0 for numbers, false for flags, null for the url, views and
 * transformation.
 */
package valledor.com.netbasestation.network.glide;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valledor.networkface.imageloader.ImageConfig;

/**
 * What {@link GlideImageLoaderStrategy} loads and clears; filled through {@link #builder()}.
 */
public class ImageConfigImpl extends ImageConfig {
    /**
     * Carries the CacheStrategy.Strategy annotation, as does the builder setter; when the builder
     * never sets it, the value stays 0.
     */
    @CacheStrategy.Strategy
    private int cacheStrategy;
    private int loadDrawableResId;
    private int fallback;
    private int imageRadius;
    private int blurValue;
    private BitmapTransformation transformation;
    /**
     * Holds the array passed to Builder.imageViews: calling it with no arguments gives an empty
     * array, never calling it leaves null, and passing an existing array keeps that same array, so
     * later changes to it show through getImageViews().
     */
    private ImageView[] imageViews;
    private boolean isCrossFade;
    private boolean isCenterCrop;
    private boolean isCircle;
    private boolean isClearMemory;
    private boolean isClearDiskCache;

    /**
     * Reads each builder field once. Reassigning a builder option after build() therefore leaves
     * this config as it was.
     */
    private ImageConfigImpl(Builder builder) {
        this.url = builder.url;
        this.imageView = builder.imageView;
        this.placeholder = builder.placeholder;
        this.errorPic = builder.errorPic;
        this.loadDrawableResId = builder.loadDrawableResId;
        this.fallback = builder.fallback;
        this.cacheStrategy = builder.cacheStrategy;
        this.imageRadius = builder.imageRadius;
        this.blurValue = builder.blurValue;
        this.transformation = builder.transformation;
        this.imageViews = builder.imageViews;
        this.isCrossFade = builder.isCrossFade;
        this.isCenterCrop = builder.isCenterCrop;
        this.isCircle = builder.isCircle;
        this.isClearMemory = builder.isClearMemory;
        this.isClearDiskCache = builder.isClearDiskCache;
    }

    /**
     * The only way to get a Builder, since its constructor is private; each call starts from all
     * defaults.
     */
    public static Builder builder() {
        return new Builder();
    }

    public int getCacheStrategy() {
        return cacheStrategy;
    }

    public int getLoadDrawableResId() {
        return loadDrawableResId;
    }

    public int getFallback() {
        return fallback;
    }

    /**
     * True only for a positive radius, so a negative radius counts the same as 0 here:
     * imageRadius(8) gives true, while imageRadius(0) or imageRadius(-3) gives false.
     */
    public boolean isImageRadius() {
        return imageRadius > 0;
    }

    public int getImageRadius() {
        return imageRadius;
    }

    /**
     * Same rule as isImageRadius: blurValue(5) gives true with getBlurValue() returning 5, and 0
     * or below gives false.
     */
    public boolean isBlurImage() {
        return blurValue > 0;
    }

    public int getBlurValue() {
        return blurValue;
    }

    public BitmapTransformation getTransformation() {
        return transformation;
    }

    public ImageView[] getImageViews() {
        return imageViews;
    }

    public boolean isCrossFade() {
        return isCrossFade;
    }

    public boolean isCenterCrop() {
        return isCenterCrop;
    }

    public boolean isCircle() {
        return isCircle;
    }

    public boolean isClearMemory() {
        return isClearMemory;
    }

    public boolean isClearDiskCache() {
        return isClearDiskCache;
    }

    /**
     * Each setter only stores its argument and returns this same Builder, so calls chain. A later
     * call to the same setter overwrites the earlier value, and no setter checks its argument.
     */
    public static final class Builder {
        private String url;
        private ImageView imageView;
        private int placeholder;
        private int errorPic;
        private int loadDrawableResId;
        private int fallback;
        private int cacheStrategy;
        private int imageRadius;
        private int blurValue;
        private BitmapTransformation transformation;
        private ImageView[] imageViews;
        private boolean isCrossFade;
        private boolean isCenterCrop;
        private boolean isCircle;
        private boolean isClearMemory;
        private boolean isClearDiskCache;

        private Builder() {
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder loadDrawableResId(int loadDrawableResId) {
            this.loadDrawableResId = loadDrawableResId;
            return this;
        }

        public Builder placeholder(int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Builder errorPic(int errorPic) {
            this.errorPic = errorPic;
            return this;
        }

        public Builder fallback(int fallback) {
            this.fallback = fallback;
            return this;
        }

        public Builder imageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public Builder cacheStrategy(@CacheStrategy.Strategy int cacheStrategy) {
            this.cacheStrategy = cacheStrategy;
            return this;
        }

        /**
         * Rounded corners of this radius in pixels; 0 keeps them square.
         */
        public Builder imageRadius(int imageRadius) {
            this.imageRadius = imageRadius;
            return this;
        }

        /**
         * Blur of this radius in pixels; 0 keeps the image sharp.
         */
        public Builder blurValue(int blurValue) {
            this.blurValue = blurValue;
            return this;
        }

        public Builder transformation(BitmapTransformation transformation) {
            this.transformation = transformation;
            return this;
        }

        public Builder imageViews(ImageView... imageViews) {
            this.imageViews = imageViews;
            return this;
        }

        public Builder isCrossFade(boolean isCrossFade) {
            this.isCrossFade = isCrossFade;
            return this;
        }

        public Builder isCenterCrop(boolean isCenterCrop) {
            this.isCenterCrop = isCenterCrop;
            return this;
        }

        public Builder isCircle(boolean isCircle) {
            this.isCircle = isCircle;
            return this;
        }

        public Builder isClearMemory(boolean isClearMemory) {
            this.isClearMemory = isClearMemory;
            return this;
        }

        public Builder isClearDiskCache(boolean isClearDiskCache) {
            this.isClearDiskCache = isClearDiskCache;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new ImageConfigImpl from the builder's
         * current values.
         */
        public ImageConfigImpl build() {
            return new ImageConfigImpl(this);
        }
    }
}
