/*
 * Holds integer status codes carried in server response bodies, separate from HTTP statuses: 100
 * marks success, 200 to 202 cover no data found, not logged in and bad parameters, and the larger
 * values cover login, upgrade, base-station and system-busy or refusal outcomes.
 */
package valledor.com.netbasestation.network;

public class IceResponseCode {

    /*
     * 请求返回代码
     * 服务器返回状态（100：成功；200：未查到数据 201：未登录 202：参数有误）
     * 数据成功获取
     */
    public static final int SUCCESS = 100;
    public static final int DEVICE_NO_FOUND = 200;
    public static final int NOT_LOGGED_IN = 201;
    public static final int PARAM_ERROR = 202;

    /*
     * 登录账号不存在
     */
    public static final int LOGIN_ACCOUNT_NO_EXIST = 1001;
    /*
     * 登录密码错误
     */
    public static final int LOGIN_PASSWORD_MISTAKE = 1002;
    /*
     * 登录账号已冻结
     */
    public static final int LOGIN_ACCOUNT_FROZEN = 1003;
    /*
     * 登录账号不可用
     */
    public static final int LOGIN_ACCOUNT_UNAVAILABLE = 1004;
    /*
     * 登录账号类型错误
     */
    public static final int LOGIN_ACCOUNT_TYPE_ERROR = 1005;

    /*
     * 已经是最新的软件版本
     */
    public static final int UPGRADE_LAST_VERSION = 1001;

    /*
     * 网络基站不可用
     */
    public static final int NETWORK_BASE_STATION_UNAVAILABLE = 2001;

    /*
     * 系统繁忙
     */
    public static final int SYSTEM_BUSY = 300;
    /*
     * 系统拒绝提供服务
     */
    public static final int SYSTEM_REFUSE = 301;

}
