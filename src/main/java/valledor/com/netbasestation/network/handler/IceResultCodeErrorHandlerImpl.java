/*
 * Turns server responses whose result code is not success into errors inside an RxJava stream, and
 * later maps any stream error to an integer code with an optional toast. A single shared instance
 * is created lazily. The function from getResultCodeErrorHandler throws a ServerException carrying
 * the response's code and message. handleResponseException unwraps that same exception type from a
 * ResponseExceptionInfo to recover the code.
 */
package valledor.com.netbasestation.network.handler;

import android.content.Context;
import android.widget.Toast;

import com.valledor.networkface.bean.BaseResponse;
import com.valledor.networkface.exception.ResponseExceptionInfo;
import com.valledor.networkface.exception.handler.DefaultExceptionHandler;
import com.valledor.networkface.exception.handler.ResultCodeErrorHandler;

import valledor.com.netbasestation.R;
import valledor.com.netbasestation.network.IceResponseCode;
import valledor.com.netbasestation.utils.log.LogUtils;

import io.reactivex.functions.Function;

public class IceResultCodeErrorHandlerImpl implements ResultCodeErrorHandler {
    public static final int SERVER_ERROR_CODE = -2;
    public static final int UNKNOWN_ERROR_CODE = -1;
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile IceResultCodeErrorHandlerImpl instance = null;

    /**
     * 获取 IceResultCodeErrorHandlerImpl 的 实例对象
     *
     * @return IceResultCodeErrorHandlerImpl实例
     */
    public static IceResultCodeErrorHandlerImpl getInstance() {
        if (instance == null) {
            synchronized (IceResultCodeErrorHandlerImpl.class) {
                if (instance == null) {
                    instance = new IceResultCodeErrorHandlerImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public <T> Function<T, T> getResultCodeErrorHandler() {
        return new Function<T, T>() {
            @Override
            public T apply(T o) throws Exception {
                // Values that are not a BaseResponse pass through unchanged; only a BaseResponse
                // with a non-success code makes the stream fail.
                if (o instanceof BaseResponse && ((BaseResponse) o).getCode() != IceResponseCode.SUCCESS) {
                    BaseResponse baseResponse = (BaseResponse) o;
                    DefaultExceptionHandler.ServerException serverException = new DefaultExceptionHandler.ServerException();
                    serverException.code = baseResponse.getCode();
                    serverException.message = baseResponse.getMsg();
                    throw serverException;
                }
                return o;
            }
        };

    }

    /**
     * Returns the server's own code for a wrapped ServerException, SERVER_ERROR_CODE (-2) for any
     * other wrapped cause, and UNKNOWN_ERROR_CODE (-1) when e is not a ResponseExceptionInfo. The
     * toast text follows the same three cases: server message, wrapper message, or the generic
     * unknown-error string.
     */
    public int handleResponseException(Context context, Throwable e, boolean isToastErrorMsg) {
        if (e instanceof ResponseExceptionInfo) {
            ResponseExceptionInfo responseExceptionInfo = (ResponseExceptionInfo) e;
            Throwable throwable = responseExceptionInfo.throwable;
            LogUtils.e(throwable.getMessage());
            if (throwable instanceof DefaultExceptionHandler.ServerException) {
                if (isToastErrorMsg) {
                    Toast.makeText(context, ((DefaultExceptionHandler.ServerException) throwable).message, Toast.LENGTH_SHORT).show();
                }
                return ((DefaultExceptionHandler.ServerException) throwable).code;
            } else {
                if (isToastErrorMsg) {
                    Toast.makeText(context, responseExceptionInfo.message, Toast.LENGTH_SHORT).show();
                }
                return SERVER_ERROR_CODE;
            }
        } else {
            if (isToastErrorMsg) {
                Toast.makeText(context, context.getString(R.string.nnf_nf_unknown_error), Toast.LENGTH_SHORT).show();
            }
            return UNKNOWN_ERROR_CODE;
        }
    }
}
