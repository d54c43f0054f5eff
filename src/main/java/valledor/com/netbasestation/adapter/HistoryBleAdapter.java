package valledor.com.netbasestation.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import valledor.com.netbasestation.R;

import j.m.jblelib.ble.data.BleDevice;

import java.util.List;

/**
 * Lists the devices connected before. Uses the same row ids as ScanBleAdapter but hides both RSSI
 * views, so only name and MAC show.
 */
public class HistoryBleAdapter extends BaseQuickAdapter<BleDevice, BaseViewHolder> {
    public HistoryBleAdapter(int layoutResId, @Nullable List<BleDevice> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BleDevice item) {
        helper.setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_mac, item.getMac()).setVisible(R.id.rssi,false).setVisible(R.id.tv_rssi,false);
    }
}
