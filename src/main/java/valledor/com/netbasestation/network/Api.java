package valledor.com.netbasestation.network;

import okhttp3.HttpUrl;

/**
 * BASE_API is the base URL used by HttpConfiguration; the system property ice.base.api replaces
 * it. Retrofit base URLs must end in '/', and
 * HttpUrl.parse returns null for a malformed string.
 */
public class Api {

    /**
     * 基础域名区域
     */
    public static HttpUrl BASE_API = HttpUrl.parse(System.getProperty("ice.base.api", "https://api.basestation.example/"));

    public static HttpUrl TEST_API = HttpUrl.parse("http://192.168.31.164:3000/");

}
