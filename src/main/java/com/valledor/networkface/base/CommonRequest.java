package com.valledor.networkface.base;

import java.util.Map;

/**
 * The headers and query values added to every request. Each is asked for again on every request,
 * so a value such as a time stamp stays current; a null map adds nothing.
 */
public interface CommonRequest {

    Map<String, String> commonRequestHeaderMap();

    Map<String, String> commonRequestQueryMap();
}
