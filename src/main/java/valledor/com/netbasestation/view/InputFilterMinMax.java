package valledor.com.netbasestation.view;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Des: 限制范围的EditText
 */
public class InputFilterMinMax implements InputFilter {
    private float min,max;

    public InputFilterMinMax(float min,float max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {
        this.min = Float.valueOf(min);
        this.max = Float.valueOf(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        try {
            // The text as the edit leaves it: dest with dstart..dend replaced by the input.
            String text = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend);
            // 输入的字符等于"."且原内容为空
            if (source.equals(".") && dest.toString().length() == 0){
                return "0.";
            }
            // 已经含有.且小数点后已有两位,则拒绝输入
            if(text.contains(".")){
                int dotIndex = text.indexOf(".");
                // The substring starts at the dot, so a length over 3 means more than two digits
                // follow it. For example "1.253" gives ".253".
                if((text.substring(dotIndex)).length() > 3)
                    return "";
            }

            // Returning null keeps the input; falling through to "" discards it. A value below the
            // range is kept while more digits can still bring it in.
            float input = Float.valueOf(text);
            if (isInRange(min, max, input) || !text.contains(".") && canGrowInto(min, max, input))
                return null;
        } catch (Exception nfe) {
        }
        // Input that cannot be parsed as a float also ends here and is discarded.
        return "";
    }

    /**
     * 判断对应的min，max关系来确定取决于input的条件
     */
    private boolean isInRange(float min, float max, float input) {
        // The bounds may be given in either order, so (10, 0) accepts the same values as (0, 10).
        return max > min ? input >= min && input <= max : input >= max && input <= min;
    }

    /**
     * Whether typing more digits after a whole number can bring it into the range, as 1 can become
     * 15 for the range 10 to 20.
     */
    private boolean canGrowInto(float min, float max, float input) {
        for (float scale = 10; input > 0 && input * scale <= Math.max(min, max); scale *= 10) {
            if (input * scale + scale - 1 >= Math.min(min, max))
                return true;
        }
        return false;
    }
}
