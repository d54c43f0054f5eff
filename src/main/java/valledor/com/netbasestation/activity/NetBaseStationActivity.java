/*
 * Lets the user view and change how a network base station connects: over Wi-Fi, over Ethernet
 * with automatic or static addressing, and which server it reports to. Three setting fragments
 * share one container and are switched with show and hide. Choosing a tab sends a GET command
 * through WriteHelper, and the confirm button sends SET commands built from the shown fragment's
 * fields. Replies arrive as text in the BleHelper callback, where a CONNECTMODE reply clicks the
 * matching tab. Tab switches and confirm presses share one 6-second timeout that hides the
 * progress bar with a toast.
 */
package valledor.com.netbasestation.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import valledor.com.netbasestation.R;
import valledor.com.netbasestation.blelib.WriteHelper;
import valledor.com.netbasestation.fragment.BaseFragment;
import valledor.com.netbasestation.fragment.NetBaseStationEthernetSettingFragment;
import valledor.com.netbasestation.fragment.NetBaseStationServerSettingFragment;
import valledor.com.netbasestation.fragment.NetBaseStationWifiSettingFragment;
import valledor.com.netbasestation.utils.LogUtils;
import valledor.com.netbasestation.utils.Utils;

import j.m.jblelib.ble.BleHelper;
import j.m.jblelib.ble.BleStatusCallBackImpl.BleStatusCallBackImpl;

//网络基站
public class NetBaseStationActivity extends BaseFragmentActivity implements BaseFragment.FragmentListterner {
    /**
     * The Wi-Fi tab, visible at start, until a tab is chosen by the user or by a CONNECTMODE reply.
     */
    private Fragment currentFragment;

    private TextView tvTitle;
    private ImageView ivLeft;
    private View llWifi;
    private View llEthernet;
    private View llServer;
    private Button btnConfirm;
    private ProgressBar progressBar;

    /**
     * Each fragment is created once, or taken back after a recreation, and kept for the activity's
     * life; the listeners and the confirm handler compare currentFragment with these references by
     * identity.
     */
    private NetBaseStationWifiSettingFragment fragmentWifi;
    private NetBaseStationEthernetSettingFragment fragmentEthernet;
    private NetBaseStationServerSettingFragment fragmentServer;
    private FragmentManager fragmentManager;
    /**
     * Holds the start-up transaction first, then a new one for every tab switch, because a
     * committed transaction cannot be committed again.
     */
    private FragmentTransaction trans;

    /**
     * Changed only through fragmentValue from the Ethernet fragment; the confirm handler reads it
     * to pick the Ethernet commands.
     */
    private int currentEthernetIpWay = 0;//记录当前以太网IP的方式 0 自动获取IP 1 手动设置IP

    private BleHelper bleHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_base_station);
        // The order matters: the listeners and toolbar need the views found first, the callback
        // clicks the tabs, and the first query goes out only after the callback is registered, so
        // its reply can reach it.
        findView();//初始化布局
        setListener();//设置监听
        initToolbar();//设置toolbar
        initFragment();//初始化fragment
        initBle();//初始化蓝牙
        initGetInfo();//获取基站最初设置
    }

    private void initBle() {
        // BleHelper.INSTANCE is one shared object, so this callback is removed again in onDestroy.
        bleHelper = BleHelper.INSTANCE;
        bleHelper.addBleCallback(bleStatusCallback);
    }

    private void initFragment() {
        fragmentManager = getSupportFragmentManager();
        trans = fragmentManager.beginTransaction();

        // After a recreation, such as a rotation, the fragment manager has restored the three
        // fragments, so they are taken back instead of adding new ones on top.
        fragmentWifi = (NetBaseStationWifiSettingFragment) fragmentManager.findFragmentByTag(NetBaseStationWifiSettingFragment.class.getName());
        fragmentEthernet = (NetBaseStationEthernetSettingFragment) fragmentManager.findFragmentByTag(NetBaseStationEthernetSettingFragment.class.getName());
        fragmentServer = (NetBaseStationServerSettingFragment) fragmentManager.findFragmentByTag(NetBaseStationServerSettingFragment.class.getName());
        // Only the Wi-Fi fragment is checked because all three are added in one transaction under
        // their class names and come back together.
        if (fragmentWifi == null) {
            fragmentWifi = new NetBaseStationWifiSettingFragment();
            fragmentEthernet = new NetBaseStationEthernetSettingFragment();
            fragmentServer = new NetBaseStationServerSettingFragment();

            trans.add(R.id.framelayout, fragmentWifi, NetBaseStationWifiSettingFragment.class.getName());
            trans.add(R.id.framelayout, fragmentEthernet, NetBaseStationEthernetSettingFragment.class.getName());
            trans.add(R.id.framelayout, fragmentServer, NetBaseStationServerSettingFragment.class.getName());
        }

        // Wi-Fi is the only fragment visible at start, also after a recreation.
        trans.show(fragmentWifi);
        trans.hide(fragmentEthernet);
        trans.hide(fragmentServer);
        trans.commit();
        currentFragment = fragmentWifi;
    }

    private void initToolbar() {
        tvTitle.setText(getString(R.string.nnf_nbs_network_base_station));
        ivLeft.setOnClickListener(view -> finish());
    }

    private void findView() {
        ivLeft = findViewById(R.id.iv_left);
        tvTitle = findViewById(R.id.tv_title);
        llWifi = findViewById(R.id.ll_wifi);
        llEthernet = findViewById(R.id.ll_ethernet);
        llServer = findViewById(R.id.ll_server);
        btnConfirm = findViewById(R.id.btn_confirm);
        progressBar = findViewById(R.id.pb_net_base_station);
    }

    private void setListener() {
        //点击无线网络选项
        llWifi.setOnClickListener(view -> {
            // currentFragment is set before showFragment so a later confirm press builds the
            // commands for this tab.
            currentFragment = fragmentWifi;
            showFragment(view.getId());
        });

        //点击以太网选项
        llEthernet.setOnClickListener(view -> {
            currentFragment = fragmentEthernet;
            showFragment(view.getId());
        });

        //点击服务器信息选项
        llServer.setOnClickListener(view -> {
            currentFragment = fragmentServer;
            showFragment(view.getId());
        });

        //点击确定按钮 发送设置的命令
        btnConfirm.setOnClickListener(view -> {
            progressBar.setVisibility(View.VISIBLE);
            // Removing any pending run first means a second press restarts the 6-second window
            // instead of queueing another timeout.
            Utils.removeCallbacks(loadTimeOutRunnable);
            Utils.postDelayed(loadTimeOutRunnable, 6000L);//设置超时加载
            if (currentFragment == fragmentWifi) {
                // The connect mode goes out before the credentials; account home and password
                // pw123 give "$VALLEDOR,SETWIFI,home,pw123".
                WriteHelper.write("$VALLEDOR,SETCONNECTMODE,0");//设置连接模式为无线网络
                WriteHelper.write("$VALLEDOR,SETWIFI," + fragmentWifi.getEditWifiAccount().getText().toString()
                        + "," + fragmentWifi.getEditWifiPassword().getText().toString());
            } else if (currentFragment == fragmentEthernet) {
                WriteHelper.write("$VALLEDOR,SETCONNECTMODE,1");//设置连接模式为以太网

                // Value 0 asks for an automatic address; value 1 switches to static and sends four
                // SETETHSTATIC commands, indexes 0 to 3 for IP, subnet mask, gateway and DNS. Any
                // other value sends only the connect mode.
                switch (currentEthernetIpWay) {
                    case 0:
                        WriteHelper.write("$VALLEDOR,SETETHMODE,0");
                        break;
                    case 1:
                        fragmentEthernet.setEthStaticReplyCount(0);//重置IP设置状态
                        WriteHelper.write("$VALLEDOR,SETETHMODE,1");
                        WriteHelper.write("$VALLEDOR,SETETHSTATIC,0," + fragmentEthernet.getEditEthernetIp().getText().toString().replaceAll("\\.", ","));
                        WriteHelper.write("$VALLEDOR,SETETHSTATIC,1," + fragmentEthernet.getEditEthernetSubnetMask().getText().toString().replaceAll("\\.", ","));
                        WriteHelper.write("$VALLEDOR,SETETHSTATIC,2," + fragmentEthernet.getEditEthernetGateway().getText().toString().replaceAll("\\.", ","));
                        WriteHelper.write("$VALLEDOR,SETETHSTATIC,3," + fragmentEthernet.getEditEthernetDns().getText().toString().replaceAll("\\.", ","));
                        break;
                }
            } else if (currentFragment == fragmentServer) {
                WriteHelper.write("$VALLEDOR,SETSERVER," + fragmentServer.getEditServerPort().getText().toString()
                        + "," + fragmentServer.getEditServerIp().getText().toString().replaceAll("\\.", ","));
                // The four -1 fields are fixed; only the username and password come from the form.
                WriteHelper.write("$VALLEDOR,SETMQTT,-1,-1,-1,-1," + fragmentServer.getEditServerUsername().getText().toString()
                        + "," + fragmentServer.getEditServerPassword().getText().toString());
            } else {
                Utils.showToast(getString(R.string.nnf_nbs_setup_failed));
            }
        });
    }

    //初始化设置基站数据
    private void initGetInfo() {
        // Only the connect mode is asked for at start; its reply clicks a tab, and that tab's own
        // GET command fetches the rest.
        WriteHelper.write("$VALLEDOR,GETCONNECTMODE");
    }

    private BleStatusCallBackImpl bleStatusCallback = new BleStatusCallBackImpl() {
        @Override
        public void onAscii(String data) {
            super.onAscii(data);
            // Index 1 of the parsed reply is read as the reply name and index 2 as its value.
            String[] result = Utils.dataToArray(data);
            LogUtils.showELog(getClass(), getString(R.string.nnf_nbs_return_info) + data);
            switch (result[1]) {
                case "CONNECTMODE":
                    if (result[2].equals("0")) {
                        // performClick runs the same listener as a tap, so currentFragment, the
                        // shown fragment and the follow-up GET command all match the reported
                        // mode; values other than 0 and 1 leave the tab as it is.
                        llWifi.performClick();
                    } else if (result[2].equals("1")) {
                        llEthernet.performClick();
                    }
                    break;
                case "ETHMODE":
                    if (result[2].equals("0")) {

                    } else if (result[2].equals("1")) {

                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the shared BleHelper would keep handing replies to this finished activity,
        // and a late timeout could still touch its views.
        bleHelper.removeBleCallback(bleStatusCallback);
        Utils.removeCallbacks(loadTimeOutRunnable);
    }

    //展示相应的fragment
    private void showFragment(int viewId) {
        progressBar.setVisibility(View.VISIBLE);
        Utils.removeCallbacks(loadTimeOutRunnable);
        Utils.postDelayed(loadTimeOutRunnable, 6000L);//设置超时加载
        trans = fragmentManager.beginTransaction();
        // Each branch queries the station for that tab and leaves exactly one fragment shown; an
        // unknown id writes nothing and commits an empty transaction.
        if (viewId == R.id.ll_wifi) {//点击无线网
            WriteHelper.write("$VALLEDOR,GETWIFI");
            trans.show(fragmentWifi);
            trans.hide(fragmentEthernet);
            trans.hide(fragmentServer);
        } else if (viewId == R.id.ll_ethernet) {//点击以太网
            WriteHelper.write("$VALLEDOR,GETETHMODE");
            trans.hide(fragmentWifi);
            trans.show(fragmentEthernet);
            trans.hide(fragmentServer);
        } else if (viewId == R.id.ll_server) {//点击服务器信息
            WriteHelper.write("$VALLEDOR,GETSERVER");
            trans.hide(fragmentWifi);
            trans.hide(fragmentEthernet);
            trans.show(fragmentServer);
        }
        trans.commit();
    }

    public Runnable loadTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // The toast appears only if the progress bar is still visible when the 6 seconds end.
            if (progressBar.getVisibility() == View.VISIBLE) {
                Utils.showToast(getString(R.string.nnf_nbs_load_timeout));
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    };

    //切换fragment时 将必要信息传递给Activity或者其他的fragment
    @Override
    public void fragmentValue(Fragment fragment, String tag, Object value) {
        if (fragment == fragmentEthernet) {
            switch (tag) {
                case "NET_BASE_STATION_ETHERNET_IP_WAY":
                    // The cast needs an Integer value; other tags and other fragments are ignored.
                    currentEthernetIpWay = (int) value;
                    break;
            }
        }
    }
}
