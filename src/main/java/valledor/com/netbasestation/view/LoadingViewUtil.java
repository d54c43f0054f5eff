/*
 * Shows and removes a loading overlay, inflated from R.layout.progress_bar_loading, on top of an
 * Activity's content FrameLayout. showLoading adds a new overlay only when isLoading finds no view
 * with id cover_root directly under the content view, and hideLoading removes that view. No
 * reference to the overlay is kept, so both lookups depend on the layout's root carrying the id
 * cover_root.
 */
package valledor.com.netbasestation.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import valledor.com.netbasestation.R;

/**
 *  Des: 加载提示的工具类
 */
public class LoadingViewUtil{

    public LoadingViewUtil() {
    }

    /**
     * Delay values in milliseconds, that is 3, 5 and 8 seconds.
     */
    public static final long LOADING_SHORT_DELAY = 3000;
    public static final long LOADING_MIDDLE_DELAY = 5000;
    public static final long LOADING_LONG_DELAY = 8000;

    // 每次最少提示的时间
    public static final long MIN_HIDE_LOADING_VIEW_DELAY = 1000;

    public static void showLoading(@NonNull Activity activity,boolean isCover) {
        showLoading(activity, isCover, null);
    }

    /**
     * activity页面显示加载提示图
     * @param activity      需要显示加载提示图的页面
     * @param isCover       是否显示覆盖图层
     * @param details       在进度条下面显示示意内容
     */
    public static void showLoading(@NonNull Activity activity,boolean isCover, CharSequence details) {
        if (!isLoading(activity)) {
            FrameLayout view = (FrameLayout) activity.getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            if (view != null) {
                View progressBarLoading = LayoutInflater.from(activity).inflate(R.layout.progress_bar_loading,null);

                // 添加加载提示图的覆盖布局,使其不可点击
                if(isCover){
                    // A click listener, even an empty one, makes the cover consume taps, so views
                    // underneath get none while the overlay shows.
                    progressBarLoading.findViewById(R.id.cover).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }

                // 根据isCover显示或隐藏覆盖图层
                if (isCover) {
                    progressBarLoading.findViewById(R.id.cover).setVisibility(View.VISIBLE);
                } else {
                    progressBarLoading.findViewById(R.id.cover).setVisibility(View.GONE);
                }
                // 添加说明文本
                TextView tvDetails = progressBarLoading.findViewById(R.id.tv_details);
                // With null details the text line is GONE and takes no space under the progress
                // bar.
                tvDetails.setVisibility(details == null? View.GONE:View.VISIBLE);
                if(details != null){
                    tvDetails.setText(details);
                }
                view.removeView(progressBarLoading);
                // Added as the last child, the overlay draws above the existing content.
                view.addView(progressBarLoading);
            }
        }
    }

    public static void hideLoading(@NonNull Activity activity) {
        FrameLayout view = (FrameLayout) activity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        if (view != null) {
            View loadingRootView = view.findViewById(R.id.cover_root);
            if (loadingRootView != null) {
                view.removeView(loadingRootView);
            }
        }
    }

    public static boolean isLoading(@NonNull Activity activity) {
        FrameLayout view = (FrameLayout) activity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        if (view != null) {
            View viewgroup = view.findViewById(R.id.cover_root);
            // indexOfChild limits the match to a direct child of the content view, the same level
            // hideLoading removes from.
            return viewgroup != null && view.indexOfChild(viewgroup) != -1;
        }
        return false;
    }
}
