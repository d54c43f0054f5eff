/*
 * Runs a two-stage firmware upgrade of the connected device. On start, a background task copies
 * two bundled packages from assets into /ice/temp/ and verifies them with FileUtils.ckZip: 1.zip
 * becomes config_1 and 2.zip becomes config_2. A spinner lists matching .zip files found in common
 * download folders, and a file picker lets the user choose any file; either choice is verified on
 * the same single-thread executor and replaces config_1. Confirm sends the
 * $VALLEDOR,FACTORY,RECOVERY command and starts UpdateHelper with config_1, and from then on the
 * helper's status callbacks drive everything. When stage one succeeds, config_1 is cleared, which
 * is how the other callbacks tell the stages apart, and config_2 is flashed after a 5-second
 * pause. Progress from both stages fills one 0–100% ring, and back navigation is blocked while
 * isClick is false.
 */
package valledor.com.netbasestation.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nononsenseapps.filepicker.FilePickerActivity;

import valledor.com.netbasestation.R;
import valledor.com.netbasestation.bean.Config;
import valledor.com.netbasestation.blelib.UpdateHelper;
import valledor.com.netbasestation.blelib.WriteHelper;
import valledor.com.netbasestation.utils.FileUtils;
import valledor.com.netbasestation.utils.Utils;
import valledor.com.netbasestation.view.PbView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirmwareUpdateActivity extends BaseActivity implements UpdateHelper.OnUpdateStatusListener {

    private TextView tvPb;
    private TextView tvTitle;
    private TextView tvHint;
    private EditText et;
    private View ivNoClick;
    private View tvConfirm;
    private View tvDeviceInfo;
    private ImageView ivLeft;
    /**
     * False from the moment UpdateHelper reports the start until success or any error handler
     * runs; while false, the back button and the toolbar arrow only show the upgrading toast.
     */
    private boolean isClick = true;
    private UpdateHelper updateHelper;
    /**
     * Set after stage one succeeds, so that completion and early stage-two success reports are
     * dropped. Cleared on confirm and again once stage-two progress passes 90%, so only a late
     * stage-two success finishes the upgrade.
     */
    private boolean ignoreUpdateSuccess = false;
    /**
     * Progress ring; its sweep angle is the percentage times 3.6 degrees.
     */
    private PbView pbView;
    /**
     * Stage-one package. Non-null means stage one has not finished yet, and updateSuccess and
     * updateing rely on that to tell the stages apart. Volatile because verification tasks write
     * it from the executor thread.
     */
    private volatile Config config_1;
    /**
     * Stage-two package, built only from the bundled 2.zip; confirm refuses to start unless both
     * configs are set.
     */
    private volatile Config config_2;
    // 升级包依次校验，后选的升级包最后校验，不被内置包的校验覆盖
    private final ExecutorService checkExecutor = Executors.newSingleThreadExecutor();
    /**
     * Request code that onActivityResult matches to recognise the file picker's result.
     */
    private static final int FILE_CODE = 11;

    /**
     * Matching packages sorted newest first; spinner positions index straight into this list, so
     * it must stay in step with filesName.
     */
    List<UpgradePackageInfo> upgradePackageInfoList;
    private SimpleDateFormat sdf;
    /**
     * Spinner labels, each built as the file name followed by its formatted time in parentheses.
     */
    private List<String> filesName;
    private ArrayAdapter<String> adapter;
    private Spinner fileSpinner;
    /**
     * Device type label from preferences. It is empty by default, which matches no type, so no
     * search runs and the hint field replaces the spinner.
     */
    private String resultStr;
    private EditText etFileSpinner;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);
        findView();
        setListener();
        initConfig();
        // Created after initConfig queues its task; the helper is only used from click handlers
        // and status callbacks, which cannot run before onCreate returns.
        updateHelper = new UpdateHelper();
        updateHelper.setOnUpdateStatusListener(this);

        tvTitle.setText(getString(R.string.nnf_fu_firmware_update));
        upgradePackageInfoList = new ArrayList<>();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        filesName = new ArrayList<>();
        // Device type label saved under key "device" in the FirmwareUpdata preferences; it decides
        // which file names the search accepts.
        SharedPreferences firmware_updata = this.getSharedPreferences("FirmwareUpdata", MODE_PRIVATE);
        resultStr = firmware_updata.getString("device", "");
        // Must run after resultStr is read, because the file search filters by it.
        initSpinnerView();

    }
    private void initConfig(){
        // Queued first on the single-thread executor, so any spinner or picker check queued later
        // overwrites config_1 after this task, never before it.
        checkExecutor.execute(() -> {
            try {
                // Both bundled packages must copy to external storage before either is verified.
                // If either copy fails, the IllegalStateException lands in the catch below, which
                // clears both configs.
                boolean copiedZip1 = FileUtils.copyAssetsSingleFile(this, Environment.getExternalStorageDirectory().getPath() + "/ice/temp/", "1.zip");
                boolean copiedZip2 = FileUtils.copyAssetsSingleFile(this, Environment.getExternalStorageDirectory().getPath() + "/ice/temp/", "2.zip");
                if (copiedZip1 && copiedZip2) {
                    // UI updates are posted to the UI thread because this block runs on the
                    // executor.
                    runOnUiThread(() -> showSuccessTv(getString(R.string.nnf_fu_verifying_package)));
                    File file = new File(Environment.getExternalStorageDirectory().getPath() + "/ice/temp/2.zip");
                    Config ckBootZip = FileUtils.ckZip(file);
                    File file2 = new File(Environment.getExternalStorageDirectory().getPath() + "/ice/temp/1.zip");
                    Config ckNSZip =FileUtils.ckZip(file2);
                    // Both packages must verify; if only one does, both configs are cleared and
                    // confirm keeps refusing to start.
                    if (ckNSZip != null && ckBootZip != null){
                        runOnUiThread(() ->{
                            showSuccessTv(getString(R.string.nnf_fu_verify_successful));
                        });
                        config_1 = ckNSZip;
                        config_2 = ckBootZip;
                    }else {
                        runOnUiThread(() ->{
                            config_1 = null;
                            config_2 = null;
                            showErrorTv(getString(R.string.nnf_fu_verify_failed));
                        });
                    }

                }else {
                    throw new IllegalStateException("复制assets文件失败");
                }
            } catch (Exception e) {
                runOnUiThread(() ->{
                    config_1 = null;
                    config_2 = null;
                    showErrorTv(getString(R.string.nnf_fu_verify_failed));
                });
                e.printStackTrace();
            }
        });
    }

    private void setListener() {
        // Tapping the package field resets the ring, sends the recovery command to the device and
        // opens the file picker.
        et.setOnClickListener(v -> {
            pbView.setSweepAngle(0f);
            WriteHelper.write("$VALLEDOR,FACTORY,RECOVERY");
            openFilePicker();
        });

        tvConfirm.setOnClickListener(v -> {
            // Both stages need a verified package; config_2 can only come from the bundled 2.zip.
            if (config_1 == null || config_2 == null) {
                Utils.showToast(getString(R.string.nnf_fu_select_upgrade_package));
                return;
            }
            WriteHelper.write("$VALLEDOR,FACTORY,RECOVERY");
            // Cleared so that this run's first success report, for stage one, is handled.
            ignoreUpdateSuccess = false;
            // Starts stage one only; stage two is started from updateSuccess.
            updateHelper.startUpdate(config_1);
        });

        tvDeviceInfo.setOnClickListener(v -> {
            startActivity(new Intent(activity, DeviceInfoActivity.class));
        });

        // Visible only while an upgrade runs, from startUapdate until success or an error; tapping
        // it just shows a toast.
        ivNoClick.setOnClickListener(v -> {
            Utils.showToast(getString(R.string.nnf_fu_upgrading));
        });

        ivLeft.setOnClickListener(v -> {
            if (isClick) {
                finish();
            } else {
                Utils.showToast(getString(R.string.nnf_fu_upgrading));
            }
        });
    }

    /**
     * 获取升级文件名和时间
     */
    private void getFileName() {
        //需要搜索升级文件名的地址列表
        List<String> paths = new ArrayList<>();
        // Each path ends with a slash, because the spinner builds the full file path by joining
        // path and name directly.
        paths.add(Environment.getExternalStorageDirectory() + "/Android/data/com.tencent.mm/MicroMsg/Download/");
        paths.add(Environment.getExternalStorageDirectory() + "/tencent/MicroMsg/Download/");
        paths.add(Environment.getExternalStorageDirectory() + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv/");
        paths.add(Environment.getExternalStorageDirectory() + "/Lark/download/");

        //未知设备类型时没有可匹配的升级文件
        String typeName = getDeviceTypeName(resultStr);
        if (typeName == null) return;

        //判断需搜索的目录是否存在，然后按设备类型名匹配.zip文件，获取文件名和修改时间
        for (String path : paths) {
            File root = new File(path);
            if (root.isDirectory() && root.exists()){
                File[] files = root.listFiles();
                // listFiles returns null when the directory cannot be read; that folder is then
                // skipped.
                if (files == null) continue;
                for (File f : files) {
                    // Matching ignores case for the type name but not for the .zip suffix. For
                    // example, with BaseStation, "NetBaseStation_v2.zip" is taken but
                    // "NetBaseStation_v2.ZIP" is not.
                    if (f.getName().toLowerCase().contains(typeName.toLowerCase()) && f.getName().endsWith(".zip")) {
                        // The modified time is kept only as a seconds-resolution string, so
                        // sortByTime has to parse it back.
                        upgradePackageInfoList.add(new UpgradePackageInfo(f.getName(), path, sdf.format(new Date(f.lastModified()))));
                    }
                }
            }

        }
    }

    /**
     * 根据时间排序
     * 进行仪器升级文件选择排序
     *
     * @param list
     */
    private void sortByTime(List<UpgradePackageInfo> list) {
        //升级文件创建时间排序
        Collections.sort(list, new Comparator<UpgradePackageInfo>() {

            @Override
            public int compare(UpgradePackageInfo tr1, UpgradePackageInfo tr2) {
                // Orders newest first: a later date returns -1, so it sorts ahead. A
                // ParseException makes the pair count as equal. Files modified within the same
                // second also compare equal, and Collections.sort keeps them in their original
                // order.
                try {
                    Date date1 = sdf.parse(tr1.getTime());
                    Date date2 = sdf.parse(tr2.getTime());
                    if (date1.getTime() > date2.getTime()) {
                        return -1;
                    } else if (date1.getTime() < date2.getTime()) {
                        return 1;
                    }
                    return 0;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });

    }

    /**
     * 获取升级文件与固件相对应的类型名
     *
     * @param type
     */
    private String getDeviceTypeName(String type) {
        // Exact match against the localized device labels. Any other label, including the empty
        // default, gives null, which disables the search. The returned words are matched as
        // substrings of file names.
        if (type.equals(getString(R.string.nnf_dt_portable_base_station))
                || type.equals(getString(R.string.nnf_dt_portable_net_base_station))
                || type.equals(getString(R.string.nnf_dt_net_base_station))) {
            return "BaseStation";
        } else if (type.equals(getString(R.string.nnf_dt_dual_channel_grader))
                || type.equals(getString(R.string.nnf_dt_single_channel_grader))
                || type.equals(getString(R.string.nnf_dt_intelligent_grader))) {
            return "Grader";
        } else if (type.equals(getString(R.string.nnf_dt_autopilot))) {
            return "autopilot";
        }

        return null;
    }

    /**
     * 初始化升级文件下拉列表
     */
    private void initSpinnerView() {
        fileSpinner = findViewById(R.id.file_spinner);
        etFileSpinner = findViewById(R.id.et_file_spinner);
        getFileName();
        // Sorting must happen before spinnerList, so that the labels and upgradePackageInfoList
        // share the same indices.
        sortByTime(upgradePackageInfoList);
        //将搜索到的相应机型的文件名加入下拉列表中
        spinnerList();
        // When nothing matches, a hint field replaces the spinner, and its hint names the missing
        // package type; an unknown device type leaves the hint unset.
        if (filesName.size() == 0) {
            etFileSpinner.setVisibility(View.VISIBLE);
            fileSpinner.setVisibility(View.GONE);
            if (resultStr.equals(getString(R.string.nnf_dt_portable_base_station))
                    || resultStr.equals(getString(R.string.nnf_dt_portable_net_base_station))
                    || resultStr.equals(getString(R.string.nnf_dt_net_base_station))) {
                etFileSpinner.setHint(getString(R.string.nnf_fu_no_base_station_package));
            } else if (resultStr.equals(getString(R.string.nnf_dt_dual_channel_grader))
                    || resultStr.equals(getString(R.string.nnf_dt_single_channel_grader))
                    || resultStr.equals(getString(R.string.nnf_dt_intelligent_grader))) {
                etFileSpinner.setHint(getString(R.string.nnf_fu_no_grader_package));
            } else if (resultStr.equals(getString(R.string.nnf_dt_autopilot))) {
                etFileSpinner.setHint(getString(R.string.nnf_fu_no_autopilot_package));
            }
        }
        //初始化数据
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, filesName);
        //设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        fileSpinner.setAdapter(adapter);
        //添加事件Spinner事件监听
        fileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                //将文件路径和文件名赋值给Filename
                File file = new File(upgradePackageInfoList.get(position).getPath() + upgradePackageInfoList.get(position).getName());
                // Queued on the same executor as initConfig, so a choice made while the bundled
                // check is still running is verified after it, and its result wins.
                checkExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Only a .zip ending is accepted; any other file clears config_1 and shows
                        // the failure.
                        if (file.getAbsolutePath().endsWith(".zip")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FirmwareUpdateActivity.this.showSuccessTv(getString(R.string.nnf_fu_verifying_package));
                                }
                            });
                            Config config_1 = FileUtils.ckZip(file);
                            if (config_1 != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        FirmwareUpdateActivity.this.showSuccessTv(getString(R.string.nnf_fu_verify_successful));
                                    }
                                });
                                // Replaces the bundled stage-one package; config_2 is not touched.
                                FirmwareUpdateActivity.this.config_1 = config_1;
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        FirmwareUpdateActivity.this.config_1 = null;
                                        FirmwareUpdateActivity.this.showErrorTv(getString(R.string.nnf_fu_verify_failed));
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FirmwareUpdateActivity.this.config_1 = null;
                                    FirmwareUpdateActivity.this.showErrorTv(getString(R.string.nnf_fu_verify_failed));
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * 对于List中排序结果的数据，加入到升级文件名中
     */
    private void spinnerList() {
        for (UpgradePackageInfo upgradePackageInfo : upgradePackageInfoList) {
            // Labels are added in list order, so label index i always describes
            // upgradePackageInfoList entry i.
            filesName.add(upgradePackageInfo.getName() + "(" + upgradePackageInfo.getTime() + ")");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the repeating recovery command. shutdown lets queued verification tasks finish but
        // accepts no new ones.
        Utils.removeCallbacks(startBootRunnable);
        checkExecutor.shutdown();
    }

    @Override
    public void onBackPressed() {
        // Leaving is blocked while an upgrade runs.
        if (isClick) {
            super.onBackPressed();
        } else {
            Utils.showToast(getString(R.string.nnf_fu_upgrading));
        }
    }


    private void findView() {
        tvPb = findViewById(R.id.tv_pb);
        ivLeft = findViewById(R.id.iv_left);
        tvTitle = findViewById(R.id.tv_title);
        tvHint = findViewById(R.id.tv_hint);
        pbView = findViewById(R.id.pb_view);
        et = findViewById(R.id.et);
        ivNoClick = findViewById(R.id.iv_no_click);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvDeviceInfo = findViewById(R.id.tv_device_info);
    }

    @Override
    public void onDisConnect() {

    }

    @Override
    public void startUapdate() {
        // Locks the screen: the overlay shows and back navigation only toasts until a success or
        // error handler resets isClick.
        ivNoClick.setVisibility(View.VISIBLE);
        isClick = false;
        showSuccessTv(getString(R.string.nnf_fu_upgrading_hold_on));
    }

    @Override
    public void updateSuccess() {
        // Dropped from stage-one success until stage-two progress passes 90%.
        if (ignoreUpdateSuccess) {
            return;
        }
        // Stage one has just finished. config_1 is cleared so later callbacks count as stage two,
        // and successes are ignored until stage two is well under way. Then 0x55 0x08 is sent, and
        // after 5 seconds the bundled 2.zip is verified again, the recovery command starts
        // repeating every second, and stage two is flashed.
        if (null != config_1) {
            config_1 = null;
            ignoreUpdateSuccess = true;
            WriteHelper.write((byte) 0x55, (byte) 0x08);
            Utils.postDelayed(() -> {
                config_2 = FileUtils.ckZip(new File(Environment.getExternalStorageDirectory().getPath() + "/ice/temp/2.zip"));
                Utils.post(startBootRunnable);
                updateHelper.startUpdate(config_2);
            }, 5000);
        } else {
            // Stage two has finished: unlock the screen, release the helper and ask whether to
            // restart. Both answers end the process with System.exit, and only Yes sends 0x55 0x08
            // first.
            isClick = true;
            ivNoClick.setVisibility(View.GONE);
            updateHelper.cancel();
            showSuccessTv(getString(R.string.nnf_fu_upgrade_success));
            new AlertDialog.Builder(activity)
                    .setMessage(getString(R.string.nnf_fu_upgrade_success_restart))
                    .setPositiveButton(getString(R.string.nnf_fu_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WriteHelper.write((byte) 0x55, (byte) 0x08);
                            finish();
                            System.exit(0);
                        }
                    })
                    .setNegativeButton(getString(R.string.nnf_fu_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            System.exit(0);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    // 每秒重复发送恢复命令，直到第二阶段升级开始或失败
    Runnable startBootRunnable = new Runnable() {
        @Override
        public void run() {
            WriteHelper.write("$VALLEDOR,FACTORY,RECOVERY");
            // Re-posts itself, so it repeats every second until removeCallbacks is called in
            // updateing, an error handler or onDestroy.
            Utils.postDelayed(this, 1000);
        }
    };

    @Override
    public void updateing(int progress) {
        showSuccessTv(getString(R.string.nnf_fu_upgrading_hold_on));
        if (null != config_1) {
            // Stage one, while config_1 is still set, fills the first half of the ring, and stage
            // two fills the second half. For example, stage-two progress 60 gives 60/2+50 = 80%,
            // drawn as 80*3.6 = 288 degrees. Integer division drops the half, so 75 becomes 37.
            int realProgress = progress / 2;
            tvPb.setText(realProgress + "％");
            pbView.setSweepAngle(realProgress * 3.6f);
        } else {
            int realProgress = progress / 2 + 50;
            tvPb.setText(realProgress + "％");
            pbView.setSweepAngle(realProgress * 3.6f);
            // Progress above 90% (raw progress above 80) re-enables updateSuccess, so the final
            // stage-two success report is acted on.
            if (realProgress > 90) {
                ignoreUpdateSuccess = false;
            }
            // The first stage-two progress report stops the repeating recovery command; nulling
            // the field makes this happen only once.
            if (null != startBootRunnable) {
                Utils.removeCallbacks(startBootRunnable);
                startBootRunnable = null;
            }
        }
    }

    @Override
    public void updateError() {
        // All three failure handlers share these steps: stop the repeating recovery command,
        // unlock navigation, cancel the helper and show the reason in red with a toast.
        Utils.removeCallbacks(startBootRunnable);
        isClick = true;
        ivNoClick.setVisibility(View.GONE);
        updateHelper.cancel();
        showErrorTv(getString(R.string.nnf_fu_upgrade_failed_try_again));
    }

    @Override
    public void updateErrorModelError() {
        // Same cleanup as updateError, with the model-mismatch message.
        Utils.removeCallbacks(startBootRunnable);
        isClick = true;
        ivNoClick.setVisibility(View.GONE);
        updateHelper.cancel();
        showErrorTv(getString(R.string.nnf_fu_upgrade_failed_model_error));
    }

    @Override
    public void updateTimeOut() {
        // Same cleanup as updateError, with the timeout message.
        Utils.removeCallbacks(startBootRunnable);
        isClick = true;
        ivNoClick.setVisibility(View.GONE);
        updateHelper.cancel();
        showErrorTv(getString(R.string.nnf_fu_upgrade_timeout));
    }

    /**
     * Failure style: red hint text plus a toast. showSuccessTv below only sets grey hint text,
     * with no toast.
     */
    private void showErrorTv(String arg) {
        tvHint.setTextColor(Color.RED);
        tvHint.setText(arg);
        Utils.showToast(arg);
    }
    private void showSuccessTv(String arg) {
        tvHint.setText(arg);
        tvHint.setTextColor(Color.parseColor("#737373"));
    }

    @NonNull
    private void openFilePicker() {
        // Picks a single file, with no folder creation, starting at the root of external storage;
        // the result comes back to onActivityResult under FILE_CODE.
        Intent i = new Intent(activity, FilePickerActivity.class);
        i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
        i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
        i.putExtra("nononsense.intent.MODE", FilePickerActivity.MODE_FILE);
        i.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getPath());
        startActivityForResult(i, FILE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current package unchanged.
        if (requestCode == FILE_CODE && resultCode == Activity.RESULT_OK) {
            List<Uri> list = com.nononsenseapps.filepicker.Utils.getSelectedFilesFromResult(data);
            // With more than one selection, the field and config_1 are cleared, and the first
            // entry is still checked below.
            if (list.size() > 1) {
                et.setText("");
                config_1 = null;
                showErrorTv(getString(R.string.nnf_fu_verify_failed));
            }
            File file = com.nononsenseapps.filepicker.Utils.getFileForUri(list.get(0));
            // Queued on the shared executor behind any earlier check. On success, the picked file
            // replaces config_1 and its name fills the field.
            checkExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (file.getAbsolutePath().endsWith(".zip")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSuccessTv(getString(R.string.nnf_fu_verifying_package));
                            }
                        });
                        Config config_1 = FileUtils.ckZip(file);
                        if (config_1 != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showSuccessTv(getString(R.string.nnf_fu_verify_successful));
                                    // The file name is shown only after the file verifies.
                                    et.setText(file.getName());
                                }
                            });
                            FirmwareUpdateActivity.this.config_1 = config_1;
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    et.setText("");
                                    FirmwareUpdateActivity.this.config_1 = null;
                                    showErrorTv(getString(R.string.nnf_fu_verify_failed));
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                et.setText("");
                                FirmwareUpdateActivity.this.config_1 = null;
                                showErrorTv(getString(R.string.nnf_fu_verify_failed));
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 封装升级包文件名和时间的类别
     */
    public class UpgradePackageInfo {
        private String name;
        private String path;
        private String time;

        public UpgradePackageInfo(String name, String path, String time) {
            this.name = name;
            this.path = path;
            this.time = time;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
