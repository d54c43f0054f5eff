package j.m.jblelib.ble.data;

import java.io.Serializable;

/**
 * A device seen in a scan. Serializable, so a list of them can be stored as connection history.
 */
public class BleDevice implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String mac;
    private final int rssi;
    private final byte[] scanRecord;

    public BleDevice(String name, String mac, int rssi, byte[] scanRecord) {
        this.name = name;
        this.mac = mac;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * The raw advertising data (AD structures), or null when the scan gave none.
     */
    public byte[] getScanRecord() {
        return scanRecord;
    }
}
