package com.valledor.networkface.imageloader.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

/**
 * A loader strategy implementing this is called by GlideConfiguration after its own defaults. Its
 * settings can therefore override the disk cache, memory sizes and the OkHttp loader.
 */
public interface GlideAppliesOptions {

    /**
     * 为 {@link GlideBuilder} 添加外部配置
     *
     * @param context 上下文
     * @param builder GlideBuilder 可以用来配置应用程序的全局参数
     */
    void applyGlideOptions(@NonNull Context context, @NonNull GlideBuilder builder);

    /**
     * 可以用来注册组件替换或扩展 {@link Glide} 类的行为
     *
     * @param context  上下文
     * @param glide    Glide 实例
     * @param registry {@link Registry} 可以用来扩展 {@link Glide} 以加载自定义类型
     */
    void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry);

}
