/*
 * Holds service, write and notify UUID strings for two fixed sets, old and new, together with the
 * currently selected set, device label and BLE name. The current values are static and shared by
 * every instance even though their getters are instance methods, so a change made through a static
 * setter is seen by all holders. The current set starts out equal to the old set.
 */
package valledor.com.netbasestation.utils;

import valledor.com.netbasestation.App;
import valledor.com.netbasestation.R;

final public class BasicInfo {
    private String oldServiceUUID = "0000f1f0-0000-1000-8000-00805f9b34fb";
    private String oldWriteUUID = "0000f1f1-0000-1000-8000-00805f9b34fb";
    private String oldNotifyUUID = "0000f1f2-0000-1000-8000-00805f9b34fb";

    private String newServiceUUID = "0000ff00-0000-1000-8000-00805f9b34fb";
    private String newWriteUUID = "0000ff01-0000-1000-8000-00805f9b34fb";
    private String newNotifyUUID = "0000ff02-0000-1000-8000-00805f9b34fb";

    public String getOldServiceUUID() {
        return oldServiceUUID;
    }

    public String getOldWriteUUID() {
        return oldWriteUUID;
    }

    public String getOldNotifyUUID() {
        return oldNotifyUUID;
    }

    public String getNewServiceUUID() {
        return newServiceUUID;
    }

    public String getNewWriteUUID() {
        return newWriteUUID;
    }

    public String getNewNotifyUUID() {
        return newNotifyUUID;
    }

    /**
     * These defaults match the old set's values. Switching to the new set needs all three setters,
     * since nothing here updates them together.
     */
    private static String currentServiceUUID = "0000f1f0-0000-1000-8000-00805f9b34fb";
    private static String currentWriteUUID = "0000f1f1-0000-1000-8000-00805f9b34fb";
    private static String currentNotifyUUID = "0000f1f2-0000-1000-8000-00805f9b34fb";

    public String getCurrentServiceUUID() {
        return currentServiceUUID;
    }

    public String getCurrentWriteUUID() {
        return currentWriteUUID;
    }

    public String getCurrentNotifyUUID() {
        return currentNotifyUUID;
    }

    public static void setCurrentServiceUUID(String currentServiceUUID) {
        BasicInfo.currentServiceUUID = currentServiceUUID;
    }

    public static void setCurrentWriteUUID(String currentWriteUUID) {
        BasicInfo.currentWriteUUID = currentWriteUUID;
    }

    public static void setCurrentNotifyUUID(String currentNotifyUUID) {
        BasicInfo.currentNotifyUUID = currentNotifyUUID;
    }

    /**
     * Read from the App's string resources when the class is first loaded, so App.getInstance()
     * must already return a live instance before BasicInfo is first touched.
     */
    public static String currentDevice = App.getInstance().getString(R.string.nnf_dt_portable_base_station);
    public static String currentBle = "BaseStation_B";

    public static void setCurrentDevice(String currentDevice) {
        BasicInfo.currentDevice = currentDevice;
    }

    public String getCurrentDevice() {
        return currentDevice;
    }

    public static void setCurrentBle(String currentBle) {
        BasicInfo.currentBle = currentBle;
    }

    public String getCurrentBle() {
        return currentBle;
    }

}
