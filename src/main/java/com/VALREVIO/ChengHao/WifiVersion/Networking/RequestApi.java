/*
 * Declares the cloud calls as Retrofit POST methods. NetworkManager turns this interface into a
 * proxy, and callers enqueue the Call that each method returns. Every method except uploadPhoto
 * sends a fastjson JSONObject as its body, which the Gson converter serializes. Every method takes
 * a header map that Retrofit adds as request headers, the way FeedbackActivity passes
 * Body.headerObject(). Each answer is parsed into BackDataModel. The paths have no leading slash,
 * so they resolve under the base URL's own path.
 */
package com.VALREVIO.ChengHao.WifiVersion.Networking;

import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The cloud's calls. The last path segment of each is what the callbacks test with endsWith.
 */
public interface RequestApi {
    /**
     * Each call to a method builds a new Call, and a Retrofit Call can be executed or enqueued
     * only once.
     */
    @POST("app/user/login")
    Call<BackDataModel> userLogin(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/user/register")
    Call<BackDataModel> userReg(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/user/forgetPassword")
    Call<BackDataModel> forgetPassword(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    /**
     * The method name and the path differ here. Callbacks that tell answers apart by URL must test
     * the segment mailResetPwdCode, not the method name.
     */
    @POST("app/code/mailResetPwdCode")
    Call<BackDataModel> regEmailSMS(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    /**
     * Registering by phone and by email use separate code calls, message here and mailResetPwdCode
     * above.
     */
    @POST("app/code/message")
    Call<BackDataModel> regPhoneSMS(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/code/forgetMail")
    Call<BackDataModel> passwordEmailSMS(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/code/forgetSms")
    Call<BackDataModel> passwordPhoneSMS(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/user/updatePhone")
    Call<BackDataModel> updatePhone(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/user/updateEmail")
    Call<BackDataModel> updateEmail(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/user/userInfo")
    Call<BackDataModel> userInfo(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    /**
     * The SIM suffix belongs only to the Java name; the request goes to nickname.
     */
    @POST("app/user/nickname")
    Call<BackDataModel> updateNickNameSIM(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/user/password")
    Call<BackDataModel> updatePasswordSIM(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @Multipart
    @POST("app/file/upload")
    Call<BackDataModel> uploadPhoto(@Part MultipartBody.Part file, @HeaderMap Map<String, Object> headers);

    @POST("app/user/avatar/update")
    Call<BackDataModel> updatePhoto(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/user/deleteUser")
    Call<BackDataModel> deleteUser(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/user/feedback")
    Call<BackDataModel> feedback(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    /**
     * A URL test for this call has to look for appForCList.
     */
    @POST("app/group/appForCList")
    Call<BackDataModel> deviceGroup(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/group/addCGroup")
    Call<BackDataModel> createGroup(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/group/deletedGroup")
    Call<BackDataModel> deletedGroup(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/group/editGroup")
    Call<BackDataModel> editGroup(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    /**
     * This answer is paged; the URL segment to test is page.
     */
    @POST("app/device/page")
    Call<BackDataModel> groupDeviceList(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/device/appYDetail")
    Call<BackDataModel> deviceDetail(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/device/moveDevice")
    Call<BackDataModel> moveDevice(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/device/deletedDevice")
    Call<BackDataModel> deletedDevice(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    /**
     * Binding attaches a device to the signed-in user, and the tests check this as the device's
     * owner on the server.
     */
    @POST("app/device/bindDevice")
    Call<BackDataModel> bindDevice(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/device/deviceControl")
    Call<BackDataModel> deviceControl(@Body JSONObject body, @HeaderMap Map<String, Object> headers);
}
