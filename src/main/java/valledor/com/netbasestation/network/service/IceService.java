/*
 * Declares the Retrofit endpoints for the upload flow, each returning an RxJava Observable of
 * BaseResponse.
 */
package valledor.com.netbasestation.network.service;

import com.valledor.networkface.bean.BaseResponse;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * checkUploadInfo sends sn and uid as HTTP headers, while uploadDeviceInfo posts each map entry as
 * a form-encoded field.
 */
public interface IceService {

    /**
     * 检测上传信息
     */
    @GET("api/check")
    Observable<BaseResponse<Object>> checkUploadInfo(@Header("sn") String sn,
                                                     @Header("uid") String uid);

    /**
     * 上传基本信息
     */
    @FormUrlEncoded
    @POST("device/base2")
    Observable<BaseResponse<String>> uploadDeviceInfo(@FieldMap HashMap<String, String> paramsMap);

}
