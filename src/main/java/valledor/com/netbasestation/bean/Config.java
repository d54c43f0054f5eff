/*
 * Holds the update description: model, file name, size, checksum and version. The checksum is
 * stored as a hex string and getChecksum converts it to raw bytes via BinaryUtils on each call,
 * which UpdateHelper sends in its start frame.
 */
package valledor.com.netbasestation.bean;

import j.m.jblelib.ble.utils.BinaryUtils;

public class Config {
    private short Model;
    private String File;
    private int Size;
    private String Checksum;
    private String Version;

    public short getModel() {
        return Model;
    }

    public void setModel(short model) {
        Model = model;
    }

    public String getFile() {
        return File;
    }

    public void setFile(String file) {
        File = file;
    }

    public int getSize() {
        return Size;
    }

    public void setSize(int size) {
        Size = size;
    }

    /**
     * Returns a fresh byte array decoded from the stored hex string, not the string itself.
     */
    public byte[] getChecksum() {
        return  BinaryUtils.hexStringToBytes(Checksum);
    }

    public void setChecksum(String checksum) {
        Checksum = checksum;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }
}
