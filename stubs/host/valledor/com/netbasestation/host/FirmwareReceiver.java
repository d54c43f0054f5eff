package valledor.com.netbasestation.host;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in (host, not a real device): the base station's firmware receiver, one part of
 * {@link BaseStation}. A start frame (class 85 id 0: model, size, checksum bytes; little-endian)
 * for a model it takes answers ready (85/6), for another model model mismatch (85/3). Each data
 * packet (class 80 id 0: model, packet count, packet number, image bytes) is acknowledged (80/1:
 * model, packet count, packet number), a repeated one again without storing it; a packet out of
 * order or without a start answers packet error (80/2). After the last packet the image is checked
 * against the size and the first two checksum bytes (two running 8-bit sums) and answered done
 * (85/1) or error (85/2). The reboot frame (85/8) ends a transfer; the app's acknowledgements
 * (class 5) and the RECOVERY command are taken and change nothing.
 */
public class FirmwareReceiver implements DevicePart {

    /**
     * The models this device takes, as its firmware component keys (FWVER): 1 the controller
     * application, 1 | 0x100 its boot.
     */
    private final List<Short> models = Arrays.asList((short) 1, (short) (1 | 0x100));

    private short model;
    private int size;
    private byte[] checksum;
    /** The next packet number expected; 0 while no transfer is open. */
    private int next;
    private boolean done;
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();

    @Override
    public List<byte[]> onLine(String[] fields) {
        if (fields.length == 3 && fields[1].equals("FACTORY") && fields[2].equals("RECOVERY")) {
            return new ArrayList<>();
        }
        return null;
    }

    @Override
    public List<byte[]> onFrame(byte[] frame) {
        int clazz = frame[2] & 0xff;
        int id = frame[3] & 0xff;
        ByteBuffer in = ByteBuffer.wrap(frame, 6, frame.length - 8).order(ByteOrder.LITTLE_ENDIAN);
        List<byte[]> out = new ArrayList<>();
        if (clazz == 5) {
            return out;
        } else if (clazz == 85 && id == 8) {
            next = 0;
            return out;
        } else if (clazz == 85 && id == 0 && in.remaining() >= 8) {
            short m = in.getShort();
            int s = in.getInt();
            byte[] sums = new byte[in.remaining()];
            in.get(sums);
            if (!models.contains(m)) {
                next = 0;
                out.add(BaseStation.frame(85, 3, new byte[0]));
                return out;
            }
            // A repeated start frame of the transfer under way leaves it as it is.
            boolean same = next > 0 && !done && m == model && s == size && Arrays.equals(sums, checksum);
            if (!same) {
                model = m;
                size = s;
                checksum = sums;
                next = 1;
                done = false;
                image.reset();
            }
            out.add(BaseStation.frame(85, 6, new byte[0]));
            return out;
        } else if (clazz == 80 && id == 0 && in.remaining() >= 6) {
            short m = in.getShort();
            short count = in.getShort();
            short number = in.getShort();
            if (next == 0 || m != model || number < 1 || number > next || number > count) {
                out.add(BaseStation.frame(80, 2, new byte[0]));
                return out;
            }
            out.add(BaseStation.frame(80, 1, ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN)
                    .putShort(m).putShort(count).putShort(number).array()));
            if (number < next) {
                return out;
            }
            image.write(frame, 12, frame.length - 14);
            next++;
            if (number == count) {
                done = true;
                out.add(BaseStation.frame(85, check() ? 1 : 2, new byte[0]));
            }
            return out;
        }
        return null;
    }

    /** Whether the received image has the announced size and its two running sums match. */
    private boolean check() {
        int a = 0;
        int b = 0;
        for (byte x : image.toByteArray()) {
            a = (a + (x & 0xff)) & 0xff;
            b = (b + a) & 0xff;
        }
        return image.size() == size && checksum.length >= 2
                && (byte) a == checksum[0] && (byte) b == checksum[1];
    }
}
