package valledor.com.netbasestation.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in (host, not a real device): the network base station's network settings, one part of
 * {@link BaseStation}. Keeps the connect mode (0 Wi-Fi, 1 Ethernet), the Wi-Fi account and
 * password, the Ethernet mode (0 DHCP, 1 static) and its four static addresses (0 IP, 1 mask,
 * 2 gateway, 3 DNS), the server port and address and the MQTT settings, and answers the GET and
 * SET commands from that state:
 * CONNECTMODE,m; WIFI,account,password; ETHMODE,m; ETHSTATIC,n,a,b,c,d; SERVER,port,a,b,c,d;
 * MQTT,f1,f2,f3,f4,user,password. A SET answers with the new state in its GET form, except
 * SETETHMODE, which answers nothing (the Ethernet tab learns the mode by GETETHMODE). A SET with
 * the wrong number of fields, or a port or address that is not numbers, changes nothing and
 * answers nothing. Port and addresses are kept as numbers, so "08" is answered as "8".
 */
public class NetSettings implements DevicePart {

    private String connectMode = "0";
    private String wifiAccount = "BaseStation";
    private String wifiPassword = "12345678";
    private String ethMode = "0";
    private final int[][] ethStatic = {{192, 168, 1, 100}, {255, 255, 255, 0}, {192, 168, 1, 1}, {192, 168, 1, 1}};
    private int serverPort = 1883;
    private int[] serverAddress = {127, 0, 0, 1};
    /** Four MQTT settings the app never changes, then user and password; "-1" keeps a value. */
    private final String[] mqtt = {"0", "0", "0", "0", "admin", "admin"};

    @Override
    public List<byte[]> onLine(String[] fields) {
        if (fields.length < 2) {
            return null;
        }
        switch (fields[1]) {
            case "GETCONNECTMODE":
                return reply("CONNECTMODE," + connectMode);
            case "SETCONNECTMODE":
                if (fields.length != 3) {
                    return new ArrayList<>();
                }
                connectMode = fields[2];
                return reply("CONNECTMODE," + connectMode);
            case "GETWIFI":
                return reply("WIFI," + wifiAccount + "," + wifiPassword);
            case "SETWIFI":
                if (fields.length != 4) {
                    return new ArrayList<>();
                }
                wifiAccount = fields[2];
                wifiPassword = fields[3];
                return reply("WIFI," + wifiAccount + "," + wifiPassword);
            case "GETETHMODE":
                return reply("ETHMODE," + ethMode);
            case "SETETHMODE":
                if (fields.length == 3) {
                    ethMode = fields[2];
                }
                return new ArrayList<>();
            case "GETETHSTATIC": {
                int n = index(fields, 3);
                return n < 0 ? new ArrayList<>() : reply("ETHSTATIC," + n + "," + join(ethStatic[n]));
            }
            case "SETETHSTATIC": {
                int n = index(fields, 7);
                int[] address = n < 0 ? null : numbers(fields, 3);
                if (address == null) {
                    return new ArrayList<>();
                }
                ethStatic[n] = address;
                return reply("ETHSTATIC," + n + "," + join(ethStatic[n]));
            }
            case "GETSERVER":
                return reply("SERVER," + serverPort + "," + join(serverAddress));
            case "SETSERVER": {
                int[] values = fields.length == 7 ? numbers(fields, 2) : null;
                if (values == null) {
                    return new ArrayList<>();
                }
                serverPort = values[0];
                serverAddress = Arrays.copyOfRange(values, 1, 5);
                return reply("SERVER," + serverPort + "," + join(serverAddress));
            }
            case "SETMQTT":
                if (fields.length != 8) {
                    return new ArrayList<>();
                }
                for (int i = 0; i < mqtt.length; i++) {
                    if (!fields[i + 2].equals("-1")) {
                        mqtt[i] = fields[i + 2];
                    }
                }
                return reply("MQTT," + String.join(",", mqtt));
            default:
                return null;
        }
    }

    @Override
    public List<byte[]> onFrame(byte[] frame) {
        return null;
    }

    /** The address number (0..3) in fields[2] when the command has the given field count, else -1. */
    private static int index(String[] fields, int count) {
        if (fields.length != count || !fields[2].matches("[0-3]")) {
            return -1;
        }
        return Integer.parseInt(fields[2]);
    }

    /** fields[from..] read as numbers, as the device keeps them ("08" becomes 8); null if one is not. */
    private static int[] numbers(String[] fields, int from) {
        int[] values = new int[fields.length - from];
        try {
            for (int i = 0; i < values.length; i++) {
                values[i] = Integer.parseInt(fields[from + i]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    private static String join(int[] values) {
        StringBuilder text = new StringBuilder();
        for (int value : values) {
            text.append(text.length() == 0 ? "" : ",").append(value);
        }
        return text.toString();
    }

    private static List<byte[]> reply(String body) {
        List<byte[]> out = new ArrayList<>();
        out.add(BaseStation.line(body));
        return out;
    }
}
