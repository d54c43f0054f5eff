/*
 * Binds a list of device-type name strings to rows, writing each string into the
 * item_device_type_name text view of the given layout.
 */
package valledor.com.netbasestation.adapter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import valledor.com.netbasestation.R;

import java.util.List;

public class DeviceTypeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private Context context;

    public DeviceTypeAdapter(int layoutResId, @Nullable List<String> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.item_device_type_name,item);
    }
}
