/*
 * Rewrites each outgoing OkHttp request in the interceptor hook. onHttpRequestBefore copies the
 * request and overlays the header map and query map that commonRequest returns at that moment.
 * onHttpResultResponse hands the response back untouched. Both maps are read again on every
 * request, so later changes in commonRequest reach later calls.
 */
package valledor.com.netbasestation.network.handler;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valledor.networkface.base.CommonRequest;
import com.valledor.networkface.interceptor.GlobalHttpHandler;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the common headers, and the common query values when there are any, to every request.
 */
public class GlobalHttpHandlerImpl implements GlobalHttpHandler {

    private final CommonRequest commonRequest;

    /**
     * The context is not used: the values come from commonRequest alone.
     */
    public GlobalHttpHandlerImpl(Context context, CommonRequest commonRequest) {
        this.commonRequest = commonRequest;
    }

    @NonNull
    @Override
    public Response onHttpResultResponse(@Nullable String bodyString, @NonNull Interceptor.Chain chain, @NonNull Response response) {
        return response;
    }

    @NonNull
    @Override
    public Request onHttpRequestBefore(@NonNull Interceptor.Chain chain, @NonNull Request request) {
        // The incoming Request is immutable, so changes go to a builder copy, and the built copy
        // is what the chain sends on.
        Request.Builder builder = request.newBuilder();
        Map<String, String> headers = commonRequest.commonRequestHeaderMap();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header() replaces any value already set under that name, so a common header
                // overrides one the request carried itself.
                builder.header(header.getKey(), header.getValue());
            }
        }
        Map<String, String> queries = commonRequest.commonRequestQueryMap();
        if (queries != null) {
            HttpUrl.Builder url = request.url().newBuilder();
            for (Map.Entry<String, String> query : queries.entrySet()) {
                // setQueryParameter first removes existing values of that name; ?sn=1 with a
                // common sn=2 ends as ?sn=2 rather than carrying both.
                url.setQueryParameter(query.getKey(), query.getValue());
            }
            // The URL is rebuilt only when a query map exists; with a null map the original URL
            // stays as it was.
            builder.url(url.build());
        }
        return builder.build();
    }
}
