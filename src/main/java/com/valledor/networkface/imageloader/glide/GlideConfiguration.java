/*
 * Sets up Glide's global configuration in two hooks. Each hook applies this module's defaults
 * first, then hands the builder or registry to the current image loader strategy if that strategy
 * implements GlideAppliesOptions. Because the strategy runs last, it can override anything set
 * here.
 */
package com.valledor.networkface.imageloader.glide;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.valledor.networkface.core.HttpRepositoryManager;
import com.valledor.networkface.imageloader.BaseImageLoaderStrategy;
import com.valledor.networkface.launcher.NetworkFace;

import java.io.File;
import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * desc      : Glide 配置类
 *
 * <p>
 * 继承 {@link AppGlideModule}，配置磁盘缓存、内存缓存与网络请求组件。
 */

public class GlideConfiguration extends AppGlideModule {

    /**
     * 100 MiB, that is 104,857,600 bytes.
     */
    private static final int IMAGE_DISK_CACHE_MAX_SIZE = 100 * 1024 * 1024;

    /**
     * 不启用 Manifest 解析
     */
    @Override
    public boolean isManifestParsingEnabled() {
        // Glide modules declared in AndroidManifest are not read.
        return false;
    }

    /**
     * Scales Glide's calculated memory cache and bitmap pool sizes by 1.2, truncating to int; for
     * example, a computed 20,000,000-byte memory cache becomes 24,000,000. Reading the strategy
     * requires NetworkFace's image loader to be set up already.
     */
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // 重新配置入缓存的路径问题
        builder.setDiskCache(new DiskCache.Factory() {
            @Nullable
            @Override
            public DiskCache build() {
                // mkdirs is tried only when the directory is absent, and failure raises
                // IllegalStateException from the factory's build rather than returning a null
                // cache.
                File cacheLocation = new File(HttpRepositoryManager.getInstance().getTotalCacheFile(), "Glide");
                // 判断缓存文件是否存在,如果不存在或创建失败抛出异常
                if (!cacheLocation.exists() && !cacheLocation.mkdirs()) {
                    throw new IllegalStateException("NetworkFace::Create RxCache child directory failure!");
                }
                return DiskLruCacheWrapper.create(cacheLocation, IMAGE_DISK_CACHE_MAX_SIZE);
            }
        });
        // 定义内存大小计算器
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        // 获取内存大小
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        // 获取池子的大小
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        // 为内存设置大小
        builder.setMemoryCache(new LruResourceCache((int) (1.2 * defaultMemoryCacheSize)));
        // 为缓存池设置大小
        builder.setBitmapPool(new LruBitmapPool((int) (1.2 * defaultBitmapPoolSize)));

        // 允许策略模式时修改配置
        BaseImageLoaderStrategy imageLoaderStrategy = NetworkFace.imageLoader().getImageLoaderStrategy();
        // Runs after the disk cache, memory cache and bitmap pool are set, so the strategy's
        // values replace them.
        if (imageLoaderStrategy instanceof GlideAppliesOptions) {
            ((GlideAppliesOptions) imageLoaderStrategy).applyGlideOptions(context, builder);
        }
    }

    /**
     * Routes GlideUrl loads through the library's shared OkHttpClient, so image fetches use that
     * client's settings.
     */
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // 使用okhttp3替代glide中的网络请求框架
        OkHttpClient defaultClient = HttpRepositoryManager.getInstance().getClient();
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(defaultClient));

        // 允许策略模式时修改配置
        BaseImageLoaderStrategy imageLoaderStrategy = NetworkFace.imageLoader().getImageLoaderStrategy();
        // Runs after the OkHttp replacement, so a strategy can register its own loader over it.
        if (imageLoaderStrategy instanceof GlideAppliesOptions) {
            ((GlideAppliesOptions) imageLoaderStrategy).registerComponents(context, glide, registry);
        }
    }


}
