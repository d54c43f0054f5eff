/*
 * Declares int codes for image disk caching, which GlideImageLoaderStrategy maps one-to-one onto
 * Glide's DiskCacheStrategy. Strategy limits annotated ints to these five at lint time and has no
 * runtime effect.
 */
package valledor.com.netbasestation.network.glide;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface CacheStrategy {

    /**
     * 不做任何缓存
     */
    int NONE = 1;

    /**
     * 缓存原始图片和转换后的图片
     */
    int ALL = 0;

    /**
     * 仅缓存转换后的图片
     */
    int RESOURCE = 2;

    /**
     * 仅仅缓存原始图片
     */
    int DATA = 3;

    /**
     * 通过RESOURCE和DATA最终选择使用哪种策略
     */
    int AUTOMATIC = 4;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {ALL, NONE, RESOURCE, DATA, AUTOMATIC})
    @interface Strategy {
    }

}
