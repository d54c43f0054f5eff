package valledor.com.netbasestation.host;

import java.util.List;

/**
 * Stand-in (host, not a real device): one part of the base-station stand-in's own firmware.
 * {@link BaseStation} hands each whole command it receives to its parts in turn; the first one
 * that answers (non-null) handles it. What a part returns is notified to the app, one entry a
 * notification batch, in order.
 */
public interface DevicePart {

    /**
     * A text command whose checksum was good, split at commas, without the "*hh" and CRLF:
     * e.g. {"$VALLEDOR", "GETWIFI"}. Returns the bytes to notify, or null when not this part's.
     */
    List<byte[]> onLine(String[] fields);

    /**
     * A whole binary frame (b5 62, class, id, length, payload, two sums) whose sums were good.
     * Returns the bytes to notify, or null when not this part's.
     */
    List<byte[]> onFrame(byte[] frame);
}
