package valledor.com.netbasestation.bean;

/**
 * One row of the device info list: a label and its value.
 */
public class DeviceInfo {
    private String infoName;
    private String infoValue;

    public DeviceInfo(String infoName, String infoValue) {
        this.infoName = infoName;
        this.infoValue = infoValue;
    }

    public String getInfoName() {
        return infoName;
    }

    public String getInfoValue() {
        return infoValue;
    }
}
