/*
 * Shows one device-info row per DeviceInfo entry as name and value text. Only rows whose name
 * contains the serial-number label string get a visible copy button, which puts that row and the
 * row after it on the clipboard.
 */
package valledor.com.netbasestation.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import valledor.com.netbasestation.R;
import valledor.com.netbasestation.bean.DeviceInfo;
import valledor.com.netbasestation.utils.Utils;

import java.util.List;

public class DeviceInfoAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder> {

    Context context;
    List<DeviceInfo> deviceInfos;

    public DeviceInfoAdapter(int layoutResId, @Nullable List<DeviceInfo> data, Context context) {
        super(layoutResId, data);
        this.context = context;
        this.deviceInfos = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceInfo item) {

        View tvCopy = helper.getView(R.id.tv_copy);
        // Rows are recycled, so the else branch must hide the button again for rows without the
        // serial-number label.
        if (item.getInfoName().contains(context.getString(R.string.nnf_di_machine_serial_number))) {
            tvCopy.setVisibility(View.VISIBLE);
            tvCopy.setOnClickListener((r) -> {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text pairs this entry with the next one in the same list the adapter
                // holds, found by the holder's position plus one.
                DeviceInfo uinTid = deviceInfos.get(helper.getPosition() + 1);
                // Each name and value are joined directly with no separator, and the two entries
                // are separated by CRLF, for example "SN:123\r\nUID:ab".
                clipboardManager.setText(item.getInfoName() + item.getInfoValue() + "\r\n" + uinTid.getInfoName() + uinTid.getInfoValue());
                Utils.showToast(context.getString(R.string.nnf_di_copy_success));
            });
        } else {
            tvCopy.setVisibility(View.GONE);
        }

        helper.setText(R.id.tv_info_name, item.getInfoName())
                .setText(R.id.tv_info_value, item.getInfoValue())
                .setText(R.id.tv_copy, context.getString(R.string.nnf_di_copy_serial_num_and_uid));
    }
}
