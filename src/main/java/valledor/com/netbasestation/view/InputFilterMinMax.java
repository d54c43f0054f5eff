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
            // 输入的字符等于"."且原内容为空
            if (source.equals(".") && dest.toString().length() == 0){
                return "0.";
            }
            // 已经含有.且小数点后已有两位,则拒绝输入
            if(dest.toString().contains(".")){
                int dotIndex = dest.toString().indexOf(".");
                // The substring starts at the dot, so length 3 means two digits already follow it.
                // For example "1.25" gives ".25".
                if((dest.toString().substring(dotIndex)).length() == 3)
                    return "";
            }

            // The candidate value is the current text with the new input appended. Returning null
            // keeps the input; falling through to "" discards it.
            float input = Float.valueOf(dest.toString() + source.toString());
            if (isInRange(min, max, input))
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
}
