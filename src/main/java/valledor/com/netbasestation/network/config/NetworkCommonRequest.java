/*
 * Supplies the parameters shared by every request: a Time header holding the current millisecond
 * timestamp, rewritten on each call, and no common query parameters.
 */
package valledor.com.netbasestation.network.config;

import com.valledor.networkface.base.CommonRequest;

import valledor.com.netbasestation.utils.DateTimeUtil;

import java.util.HashMap;

public class NetworkCommonRequest implements CommonRequest {

    private HashMap<String, String> requestHeaderMap;

    public NetworkCommonRequest() {
        this.requestHeaderMap = new HashMap<>();
    }

    @Override
    public HashMap<String, String> commonRequestHeaderMap() {
        /*
         * header参数
         * time 系统当前时间戳
         */
        requestHeaderMap.put("Time", String.valueOf(DateTimeUtil.currentTimeMillis()));
        // The same map instance is returned on every call, so a reference taken earlier also sees
        // the newer Time value.
        return requestHeaderMap;
    }

    @Override
    public HashMap<String, String> commonRequestQueryMap() {
        return null;
    }
}
