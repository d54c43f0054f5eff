/*
 * Edits the base station's Ethernet addressing, switching between DHCP and static modes with two
 * arrow images. In static mode it pulls the four static values (IP, subnet mask, gateway, DNS)
 * from the device over BLE. Requests go out as GETETHSTATIC 0 to 3; ETHSTATIC replies fill the
 * matching field, and ETHMODE replies switch the mode shown. Every mode change goes through
 * checkoutIpWayUi, which resets the reply counter, restyles the four fields and reports the mode
 * to the host. The progress bar and timeout runnable belong to the host activity, which must be a
 * NetBaseStationActivity.
 */
package valledor.com.netbasestation.fragment;

import android.content.res.Resources;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valledor.com.netbasestation.App;
import valledor.com.netbasestation.R;
import valledor.com.netbasestation.activity.NetBaseStationActivity;
import valledor.com.netbasestation.blelib.WriteHelper;
import valledor.com.netbasestation.utils.Utils;

import j.m.jblelib.ble.BleStatusCallBackImpl.BleStatusCallBackImpl;

public class NetBaseStationEthernetSettingFragment extends BaseFragment {
    public static final int ETHERNET_IP_WAY_DHCP = 0;
    public static final int ETHERNET_IP_WAY_STATIC = 1;
    private ImageView ivMoveLeft;
    private ImageView ivMoveRight;
    private TextView tvIpWay;
    private RelativeLayout rlEthernetDHCP;
    private RelativeLayout rlEthernetStatic;
    private EditText editEthernetIp,editEthernetSubnetMask,editEthernetGateway,editEthernetDns;
    private ProgressBar progressBar;
    /**
     * Counts ETHSTATIC replies since the last reset, and the fourth one ends the loading state. It
     * is reset by checkoutIpWayUi, by the success path below and by setEthStaticReplyCount.
     */
    private int ethStaticReplyCount;
    private BleStatusCallBackImpl bleStatusCallback = new BleStatusCallBackImpl() {
        @Override
        public void onAscii(String ascii) {
            super.onAscii(ascii);
            // data[1] names the reply. For ETHSTATIC, data[2] picks the field and data[3] to
            // data[6] are the address octets.
            String[] data = Utils.dataToArray(ascii);
            if ("ETHSTATIC".equals(data[1])) {
                ethStaticReplyCount++;
                // At exactly the fourth reply the progress bar is hidden and the activity's
                // timeout is cancelled. If the DNS field already holds text, a success toast
                // shows, the counter restarts and this reply is not applied. Otherwise the reply
                // still fills its field below and the counter keeps rising past four, so this
                // branch is not reached again until a reset.
                if (ethStaticReplyCount == 4){
                    getActivity().findViewById(R.id.pb_net_base_station).setVisibility(View.INVISIBLE);
                    Utils.removeCallbacks(((NetBaseStationActivity) getActivity()).loadTimeOutRunnable);
                    if (!TextUtils.isEmpty(editEthernetDns.getText().toString())){
                        Utils.showToast(App.getInstance().getString(R.string.nnf_nbs_ethernet_setup_successful));
                        ethStaticReplyCount = 0;
                        return;
                    }
                }
                String address = String.format("%s.%s.%s.%s",data[3],data[4],data[5],data[6]);
                // Indexes 0 to 3 select IP, subnet mask, gateway and DNS, matching the requests in
                // staticIpWaySendCmd, and other values are ignored. Each case returns early when
                // its field already shows the address, so the field is not rewritten.
                switch (data[2]) {
                    case "0": {
                        if (editEthernetIp.getText().toString().equals(address)){
                            return;
                        }
                        editEthernetIp.setText(address);

                        break;
                    }
                    case "1": {
                        if (editEthernetSubnetMask.getText().toString().equals(String.format("%s.%s.%s.%s",data[3],data[4],data[5],data[6])))
                            return;
                        editEthernetSubnetMask.setText(String.format("%s.%s.%s.%s",data[3],data[4],data[5],data[6]));
                        break;
                    }
                    case "2": {
                        if (editEthernetGateway.getText().toString().equals(String.format("%s.%s.%s.%s",data[3],data[4],data[5],data[6])))
                        {
                            return;
                        }
                        editEthernetGateway.setText(String.format("%s.%s.%s.%s",data[3],data[4],data[5],data[6]));
                        break;
                    }
                    case "3": {
                        if (editEthernetDns.getText().toString().equals(String.format("%s.%s.%s.%s",data[3],data[4],data[5],data[6])))
                        {
                            return;
                        }
                        editEthernetDns.setText(String.format("%s.%s.%s.%s",data[3],data[4],data[5],data[6]));
                        break;
                    }
                }
            }else if ("ETHMODE".equals(data[1])){
                // "0" means DHCP: nothing needs loading, so loading ends at once. "1" means
                // static: the UI switches and the four values are requested, and the progress bar
                // stays up until the fourth ETHSTATIC reply. Any other value changes nothing.
                if (data[2].equals("0")){
                    checkoutIpWayUi(ETHERNET_IP_WAY_DHCP);
                    progressBar.setVisibility(View.INVISIBLE);
                    Utils.removeCallbacks(((NetBaseStationActivity) getActivity()).loadTimeOutRunnable);
                }else if (data[2].equals("1")){
                    checkoutIpWayUi(ETHERNET_IP_WAY_STATIC);
                    staticIpWaySendCmd();
                }
            }
        }
    };

    @Override
    protected View childImplView() {
        // Inflated without a parent; BaseFragment returns it as the fragment's view.
        return View.inflate(getActivity(), R.layout.fragment_net_base_station_ethernet_setting,null);
    }

    @Override
    protected void init() {
        // Views must be found before they are configured. checkoutIpWayUi needs them and also the
        // host listener, which onAttach has already set. The callback is added last, so replies
        // only arrive once the fields exist.
        findView();
        initEditInputType();
        setListener();
        checkoutIpWayUi(ETHERNET_IP_WAY_DHCP);
        bleHelper.addBleCallback(bleStatusCallback);
    }

    private void findView() {
        editEthernetIp = contentView.findViewById(R.id.edit_ethernet_ip);
        editEthernetSubnetMask = contentView.findViewById(R.id.edit_ethernet_subnet_mask);
        editEthernetGateway = contentView.findViewById(R.id.edit_ethernet_gateway);
        editEthernetDns = contentView.findViewById(R.id.edit_ethernet_dns);
        tvIpWay = contentView.findViewById(R.id.tv_get_ip_way);
        ivMoveLeft = contentView.findViewById(R.id.iv_move_left);
        ivMoveRight = contentView.findViewById(R.id.iv_move_right);
        rlEthernetStatic = contentView.findViewById(R.id.rl_ethernet_static);
        // Looked up in the host activity's layout, not this fragment's, so the same bar is driven
        // by the other setting fragments that use this id.
        progressBar = getActivity().findViewById(R.id.pb_net_base_station);
    }

    private void setListener() {
        //左滑动
        ivMoveLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching back to DHCP sends nothing to the device; it only changes the UI.
                checkoutIpWayUi(ETHERNET_IP_WAY_DHCP);
            }
        });
        //右滑动
        ivMoveRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                // Removing before posting leaves a single pending timeout, restarted at 6000 ms
                // from this click.
                Utils.removeCallbacks(((NetBaseStationActivity) getActivity()).loadTimeOutRunnable);
                Utils.postDelayed(((NetBaseStationActivity) getActivity()).loadTimeOutRunnable,6000L);
                checkoutIpWayUi(ETHERNET_IP_WAY_STATIC);
                staticIpWaySendCmd();
            }
        });
    }

    private void initEditInputType() {
        // Each field opens the numeric keyboard, but the DigitsKeyListener accepts digits and dots
        // so dotted addresses can be typed.
        editEthernetIp.setInputType(InputType.TYPE_CLASS_NUMBER);
        editEthernetIp.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        editEthernetSubnetMask.setInputType(InputType.TYPE_CLASS_NUMBER);
        editEthernetSubnetMask.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        editEthernetGateway.setInputType(InputType.TYPE_CLASS_NUMBER);
        editEthernetGateway.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        editEthernetDns.setInputType(InputType.TYPE_CLASS_NUMBER);
        editEthernetDns.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
    }

    /**
     * Sends one request per field in index order 0 to 3. Replies are matched to fields by their
     * index, not by the order they arrive.
     */
    private void staticIpWaySendCmd() {
        //以太网静态IP，获取
        WriteHelper.write("$VALLEDOR,GETETHSTATIC,0");
        WriteHelper.write("$VALLEDOR,GETETHSTATIC,1");
        WriteHelper.write("$VALLEDOR,GETETHSTATIC,2");
        WriteHelper.write("$VALLEDOR,GETETHSTATIC,3");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addBleCallback in init, so replies stop reaching this fragment's views once
        // it is destroyed.
        bleHelper.removeBleCallback(bleStatusCallback);
    }

    private void checkoutIpWayUi(int type){
        // Every mode change starts a fresh count of ETHSTATIC replies.
        ethStaticReplyCount = 0;
        switch (type){
            case ETHERNET_IP_WAY_DHCP :{
                tvIpWay.setText(getString(R.string.nnf_nbs_ip_way_dhcp));
                ivMoveLeft.setVisibility(View.INVISIBLE);
                ivMoveRight.setVisibility(View.VISIBLE);
            }break;
            case ETHERNET_IP_WAY_STATIC :{
                tvIpWay.setText(getString(R.string.nnf_nbs_ip_way_static));
                ivMoveLeft.setVisibility(View.VISIBLE);
                ivMoveRight.setVisibility(View.INVISIBLE);
            }
            break;
        }
        checkoutIpWayEditUi(editEthernetIp,type);
        checkoutIpWayEditUi(editEthernetSubnetMask,type);
        checkoutIpWayEditUi(editEthernetGateway,type);
        checkoutIpWayEditUi(editEthernetDns,type);
        // Reports the new mode, 0 or 1, to the host under this tag. It runs on every switch,
        // including the initial DHCP one from init.
        listterner.fragmentValue(this,"NET_BASE_STATION_ETHERNET_IP_WAY",type);
    }

    private void checkoutIpWayEditUi(EditText editText,int type){
        // Static mode makes the field editable and bordered, and clears it so ETHSTATIC replies
        // never match and always fill it. An empty DNS field at the fourth reply therefore means
        // loading is still in progress. DHCP locks the field, greys it and shows the auto-get
        // text.
        editText.setLongClickable(type == ETHERNET_IP_WAY_STATIC);
        editText.setFocusableInTouchMode(type == ETHERNET_IP_WAY_STATIC);
        editText.setFocusable(type == ETHERNET_IP_WAY_STATIC);
        editText.setBackground(type == ETHERNET_IP_WAY_STATIC ? getResources().getDrawable(R.drawable.bg_border) : getResources().getDrawable(R.drawable.shape_gray));
        editText.setText(type == ETHERNET_IP_WAY_STATIC ? "": getString(R.string.nnf_nbs_auto_get));
    }

    /**
     * Lets outside code set the counter that decides when the fourth ETHSTATIC reply ends a load.
     */
    public void setEthStaticReplyCount(int ethStaticReplyCount) {
        this.ethStaticReplyCount = ethStaticReplyCount;
    }

    /**
     * Exposes the fields to other classes. They are null until init has run findView.
     */
    public TextView getEditEthernetIp() {
        return editEthernetIp;
    }

    public TextView getEditEthernetSubnetMask() {
        return editEthernetSubnetMask;
    }

    public TextView getEditEthernetGateway() {
        return editEthernetGateway;
    }

    public TextView getEditEthernetDns() {
        return editEthernetDns;
    }
}
