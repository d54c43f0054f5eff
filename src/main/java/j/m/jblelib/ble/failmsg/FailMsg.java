package j.m.jblelib.ble.failmsg;

/**
 * Why a connection attempt failed.
 */
public class FailMsg {

    private final String msg;

    public FailMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return msg;
    }
}
