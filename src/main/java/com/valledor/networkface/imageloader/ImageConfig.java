package com.valledor.networkface.imageloader;

import android.widget.ImageView;

/**
 * The settings of one image load that every {@link BaseImageLoaderStrategy} reads; a strategy's own
 * config extends it with what else it needs.
 */
public class ImageConfig {
    protected String url;
    protected ImageView imageView;
    protected int placeholder;
    protected int errorPic;

    public String getUrl() {
        return url;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public int getErrorPic() {
        return errorPic;
    }
}
