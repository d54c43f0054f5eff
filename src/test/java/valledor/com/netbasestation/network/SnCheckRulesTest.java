/*
 * Checks three parts of the app's network layer without a network or a device. The result-code
 * handler is applied to replies parsed by the app's own Gson. Each failure type goes through both
 * HttpErrorHandlerFunc, the app's mapping, and the library's DefaultExceptionHandler, so their
 * messages and codes can be compared. Last, a JSON object with empty strings, nulls and numbers in
 * loose places is read into Loose. appGson rebuilds the Gson that HttpConfiguration sets up, so
 * every test here follows that setup.
 */
package valledor.com.netbasestation.network;

import android.app.Application;
import android.util.MalformedJsonException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.valledor.networkface.bean.BaseResponse;
import com.valledor.networkface.core.HttpConfigInfo;
import com.valledor.networkface.exception.ResponseExceptionInfo;
import com.valledor.networkface.exception.handler.DefaultExceptionHandler;
import com.valledor.networkface.exception.handler.HttpErrorHandlerFunc;

import io.reactivex.functions.Function;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.HttpException;
import retrofit2.Response;
import valledor.com.netbasestation.R;
import valledor.com.netbasestation.network.config.HttpConfiguration;
import valledor.com.netbasestation.network.handler.IceResultCodeErrorHandlerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules the SN check rests on: result codes, failure messages and the loose-value Gson adapters. */
@RunWith(RobolectricTestRunner.class)
public class SnCheckRulesTest {
    /**
     * The anonymous TypeToken subclass keeps the generic type BaseResponse<Object>, which erasure
     * would otherwise lose at run time.
     */
    private static final Type REPLY = new TypeToken<BaseResponse<Object>>() { }.getType();

    @Test
    public void nonSuccessCodeBecomesServerExceptionWithServersCodeAndMessage() throws Exception {
        Function<BaseResponse<Object>, BaseResponse<Object>> check =
                IceResultCodeErrorHandlerImpl.getInstance().getResultCodeErrorHandler();
        // Code 100 is treated as success: the handler returns the very same object.
        BaseResponse<Object> found = appGson().fromJson("{\"code\":100,\"msg\":\"OK\",\"data\":{}}", REPLY);
        assertSame(found, check.apply(found));
        try {
            // The code arrives as the string "200" and is read as the int 200; this non-success
            // code is thrown as a ServerException carrying the server's code and msg.
            check.apply(appGson().fromJson("{\"code\":\"200\",\"msg\":\"Device not found\"}", REPLY));
            fail();
        } catch (DefaultExceptionHandler.ServerException e) {
            assertEquals(200, e.code);
            assertEquals("Device not found", e.message);
        }
    }

    @Test
    public void eachFailureKindMapsToItsMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An HTTP 500 with an empty body.
        HttpException http = new HttpException(Response.error(500, ResponseBody.create("", null)));
        DefaultExceptionHandler.ServerException server = new DefaultExceptionHandler.ServerException();
        server.code = 202;
        server.message = "Missing Time";
        // The failures are in the same order as the expected arrays below, matched by index.
        List<Throwable> failures = Arrays.asList(http, new JsonSyntaxException("x"), new JSONException("x"),
                new MalformedJsonException("x"), new ConnectException("x"), new SocketTimeoutException("x"),
                new ConnectTimeoutException("x"), server);
        // The app's mapping, as the SN check's stream applies it.
        int[] appMessages = {R.string.nnf_nf_network_error, R.string.nnf_nf_parse_error, R.string.nnf_nf_parse_error,
                R.string.nnf_nf_parse_error, R.string.nnf_nf_connection_failed, R.string.nnf_nf_connection_timeout,
                R.string.nnf_nf_connection_timeout};
        // The library's default mapping.
        String[] defaultMessages = {"HTTP error 500", "Parse error", "Parse error", "Parse error", "Connect error",
                "Connect timeout", "Connect timeout", "Missing Time"};
        // The library's codes: 1 for HTTP, 2 for parse, 3 for connect, 5 for timeout, and for a
        // ServerException the server's own code, 202 here.
        int[] defaultCodes = {1, 2, 2, 2, 3, 5, 5, 202};
        for (int i = 0; i < failures.size(); i++) {
            // apply returns a failing Observable; test() subscribes to it, and its first error is
            // the mapped info.
            ResponseExceptionInfo mapped = (ResponseExceptionInfo) new HttpErrorHandlerFunc<>(app)
                    .apply(failures.get(i)).test().errors().get(0);
            // Both mappings keep the original throwable alongside the message.
            assertSame(failures.get(i), mapped.throwable);
            // appMessages has seven entries, so for the eighth failure, the ServerException, the
            // app keeps the server's own message.
            assertEquals(i < appMessages.length ? app.getString(appMessages[i]) : "Missing Time", mapped.message);
            ResponseExceptionInfo byDefault = (ResponseExceptionInfo) DefaultExceptionHandler.handlerException(failures.get(i));
            assertEquals(defaultMessages[i], byDefault.message);
            assertEquals(defaultCodes[i], byDefault.error);
        }
    }

    @Test
    public void gsonAdaptersReadLooseServerValues() {
        // Each field tests one adapter: "" to int 0, null to Integer 0, "42" to long 42, null to
        // "", the number 7 to "7", and "" to an empty list.
        Loose loose = appGson().fromJson("{\"count\":\"\",\"boxed\":null,\"time\":\"42\",\"name\":null,"
                + "\"number\":7,\"items\":\"\",\"values\":[\"a\"]}", Loose.class);
        assertEquals(0, loose.count);
        assertEquals(Integer.valueOf(0), loose.boxed);
        assertEquals(42L, loose.time);
        assertEquals("", loose.name);
        assertEquals("7", loose.number);
        assertEquals(Collections.emptyList(), loose.items);
        assertEquals(Collections.singletonList("a"), loose.values);
        try {
            // A non-numeric string for an int still fails, and the error message names the value.
            appGson().fromJson("{\"count\":\"abc\"}", Loose.class);
            fail();
        } catch (JsonSyntaxException e) {
            assertTrue(e.getMessage().contains("abc"));
        }
    }

    /** The Gson that HttpConfiguration sets up for the app. */
    private static Gson appGson() {
        Application app = RuntimeEnvironment.getApplication();
        HttpConfigInfo.Builder config = HttpConfigInfo.builder();
        // applyHttpConfig fills the builder with the app's settings, including its Gson
        // configuration.
        new HttpConfiguration().applyHttpConfig(app, config);
        GsonBuilder builder = new GsonBuilder();
        // configGson applies those settings to a fresh GsonBuilder, just as the app's HTTP setup
        // does.
        config.build().getGsonConfiguration().configGson(app, builder);
        return builder.create();
    }

    /**
     * The raw List fields take JSON array elements of any type.
     */
    static class Loose {
        int count;
        Integer boxed;
        long time;
        String name;
        String number;
        List items;
        List values;
    }
}
