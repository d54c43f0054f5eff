package j.m.jblelib.ble.utils;

/**
 * Conversions between bytes and hex text.
 */
public class BinaryUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * "0A1b" gives {0x0a, 0x1b}. Null or empty text gives null; an odd length is read as if it had
     * a leading 0.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.isEmpty()) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * {0x0a, 0x1b} gives "0a1b"; null gives null.
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return sb.toString();
    }
}
