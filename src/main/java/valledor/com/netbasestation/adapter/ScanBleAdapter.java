/*
 * Binds scanned BLE devices to rows showing name, MAC and signal strength, both as a number and
 * through the custom Rssi view.
 */
package valledor.com.netbasestation.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import valledor.com.netbasestation.R;
import valledor.com.netbasestation.view.Rssi;

import j.m.jblelib.ble.data.BleDevice;

import java.util.List;

public class ScanBleAdapter extends BaseQuickAdapter<BleDevice, BaseViewHolder> {
    public ScanBleAdapter(int layoutResId, @Nullable List<BleDevice> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BleDevice item) {
        helper.setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_mac, item.getMac())
                .setText(R.id.tv_rssi, item.getRssi()+"");
        // The custom Rssi view gets the raw integer as well, so the text and the graphic stay in
        // step for each bound row.
        Rssi rssi = helper.getView(R.id.rssi);
        rssi.setRssi(item.getRssi());
    }
}
