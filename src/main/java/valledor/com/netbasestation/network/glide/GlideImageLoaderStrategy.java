/*
 * Loads images into views with Glide through the networkface GlideICENetwork entry point, driven
 * by an ImageConfigImpl. loadImage chooses the source, disk-cache strategy, transformations and
 * placeholders, then starts the request into the config's ImageView. clear cancels requests on one
 * or several views, and can also empty Glide's disk cache on an io thread and its memory cache on
 * the main thread. The two Glide option hooks only log.
 */
package valledor.com.netbasestation.network.glide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.util.Preconditions;
import com.valledor.networkface.imageloader.BaseImageLoaderStrategy;
import com.valledor.networkface.imageloader.glide.GlideAppliesOptions;
import com.valledor.networkface.imageloader.glide.GlideICENetwork;
import com.valledor.networkface.imageloader.glide.GlideRequest;
import com.valledor.networkface.imageloader.glide.GlideRequests;

import valledor.com.netbasestation.utils.log.LogUtils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

public class GlideImageLoaderStrategy implements BaseImageLoaderStrategy<ImageConfigImpl>, GlideAppliesOptions {

    @SuppressLint("CheckResult")
    @Override
    public void loadImage(@Nullable Context ctx, @Nullable ImageConfigImpl config) {

        // checkNotNull throws a NullPointerException with the given message, so a missing context,
        // config or target view fails before any request is built.
        Preconditions.checkNotNull(ctx, "Context is required");
        Preconditions.checkNotNull(config, "ImageConfigImpl is required");
        Preconditions.checkNotNull(config.getImageView(), "ImageView is required");


        GlideRequests requests = GlideICENetwork.with(ctx);

        GlideRequest<Drawable> requestBuilder = null;

        // A non-null URL always wins. The drawable resource id is loaded only when the URL is
        // null, so a config that carries both shows the URL image.
        if (config.getUrl() != null) {
            requestBuilder = requests.load(config.getUrl());
        } else {
            requestBuilder = requests.load(config.getLoadDrawableResId());
        }

        /*设置缓存策略*/
        switch (config.getCacheStrategy()) {
            case CacheStrategy.NONE:
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
                break;

            case CacheStrategy.ALL:
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
                break;

            case CacheStrategy.RESOURCE:
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                break;

            case CacheStrategy.DATA:
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.DATA);
                break;

            case CacheStrategy.AUTOMATIC:
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                break;

            // Values outside the five CacheStrategy codes fall back to ALL, the same as code 0.
            // For example, a config returning 7 caches both the original and the transformed
            // image.
            default:
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
                break;
        }
        /* 交叉淡入效果 */
        if (config.isCrossFade()) {
            requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
        }

        // Transformations are requested in this fixed order: center crop, circle crop, rounded
        // corners, blur, then the config's own transformation.
        if (config.isCenterCrop()) {
            requestBuilder.centerCrop();
        }
        if (config.isCircle()) {
            requestBuilder.circleCrop();
        }

        if(config.isImageRadius()){
            // RoundedCorners takes the radius in pixels.
            requestBuilder.transform(new RoundedCorners(config.getImageRadius()));
        }

        if (config.isBlurImage()) {
            requestBuilder.transform(new BlurTransformation(config.getBlurValue()));
        }
        if (config.getTransformation()!=null) {
            requestBuilder.transform(config.getTransformation());
        }

        // 占位符
        if (config.getPlaceholder()!=0) {
            // A resource id of 0 means unset, so only non-zero ids become placeholder, error or
            // fallback drawables. Glide shows the fallback when the model is null.
            requestBuilder.placeholder(config.getPlaceholder());
        }
        // 错误占位符
        if (config.getErrorPic()!=0) {
            requestBuilder.error(config.getErrorPic());
        }
        // url为空占位符
        if (config.getFallback()!=0) {
            requestBuilder.fallback(config.getFallback());
        }
        // into starts the load and binds it to the view, cancelling any earlier Glide request on
        // that same view.
        requestBuilder.into(config.getImageView());

    }

    @Override
    public void clear(@Nullable Context ctx, @Nullable ImageConfigImpl config) {

        Preconditions.checkNotNull(ctx, "Context is required");
        Preconditions.checkNotNull(config, "ImageConfigImpl is required");

        // The single view and the array are each cleared when present. A null or empty array is
        // skipped.
        if (config.getImageView() != null) {
            ImageView imageView = config.getImageView();
            GlideICENetwork.get(ctx).getRequestManagerRetriever().get(ctx).clear(imageView);
        }
        if (config.getImageViews() != null && config.getImageViews().length > 0) {
            for (ImageView imageView : config.getImageViews()) {
                GlideICENetwork.get(ctx).getRequestManagerRetriever().get(ctx).clear(imageView);
            }
        }

        if (config.isClearDiskCache()) {
            // Glide requires clearDiskCache to run off the main thread, hence the io scheduler.
            // clearMemory must run on the main thread, hence mainThread below.
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    Glide.get(ctx).clearDiskCache();
                }
            }).subscribeOn(Schedulers.io())
                    .subscribe();
        }
        if (config.isClearMemory()) {
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    Glide.get(ctx).clearMemory();
                }
            }).subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe();
        }

    }

    @Override
    public void applyGlideOptions(@NonNull Context context, @NonNull GlideBuilder builder) {

        // Only logs; the GlideBuilder is left unchanged.
        LogUtils.i("applyGlideOptions");

    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {

        // Only logs; the registry is left unchanged.
        LogUtils.i("registerComponents");

    }

}
