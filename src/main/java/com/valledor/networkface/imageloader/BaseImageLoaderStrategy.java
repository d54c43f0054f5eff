package com.valledor.networkface.imageloader;

import android.content.Context;
import android.support.annotation.Nullable;

/**
 * Both arguments may be null, so implementations must handle a missing context or config.
 */
public interface BaseImageLoaderStrategy<T extends ImageConfig> {

    /**
     * 加载图片
     *
     * @param ctx    上下文
     * @param config 图片加载配置信息
     */
    void loadImage(@Nullable Context ctx, @Nullable T config);

    /**
     * 停止加载或清理缓存
     *
     * @param ctx    上下文
     * @param config 图片加载配置信息
     */
    void clear(@Nullable Context ctx, @Nullable T config);

}
