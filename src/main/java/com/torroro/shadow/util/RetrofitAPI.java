/*
 * Declares the server endpoints as Retrofit calls, each returning a Call<HttpBean> that the
 * retrofitAPI instance in RetrofitHTTP implements. Calls made for a signed-in user send the token
 * and user id in the Access-Token and User-Id headers; the others carry only a body or nothing.
 * Most bodies are RequestBody objects, such as the JSON that RetrofitHTTP.createRequestBody
 * builds, while upFile sends a multipart part and withdraw sends a form field. Each path begins
 * with a slash, so Retrofit resolves it against the host root of the base URL.
 */
package com.torroro.shadow.util;

import com.torroro.shadow.bean.HttpBean;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface RetrofitAPI {

    /**
     * Like the login, register and code-sending calls, this sends no Access-Token or User-Id
     * header.
     */
    @POST("/uc/bind/mobile")
    Call<HttpBean> WXBandPhone(@Body RequestBody requestBody);

    @POST("/uc/sms/code/bind/mobile")
    Call<HttpBean> WXBandPhoneCode(@Body RequestBody requestBody);

    @POST("/uc/we/chat/login")
    Call<HttpBean> WXLogin(@Body RequestBody requestBody);

    /**
     * Header values are sent as given; Retrofit leaves a header out when its argument is null.
     */
    @POST("/uc/member/info/change")
    Call<HttpBean> changUserInfo(@Header("Access-Token") String token,
                              @Header("User-Id") String userID,
                              @Body RequestBody body);

    @POST("/uc/member/change/password")
    Call<HttpBean> changePW(@Header("Access-Token") String token,
                              @Header("User-Id") String userID,
                              @Body RequestBody body);

    /**
     * codeLogin, pwLogin and WXLogin are the login calls; none sends headers, and their replies
     * arrive as HttpBean like every other call here.
     */
    @POST("/uc/phone/login")
    Call<HttpBean> codeLogin(@Body RequestBody requestBody);

    @POST("/uc/pay/calculate/discount")
    Call<HttpBean> countDiscount(@Header("Access-Token") String token,
                                @Header("User-Id") String userID,
                                @Body RequestBody requestBody);

    @POST("/uc/member/download/record/delete")
    Call<HttpBean> deleteDown(@Header("Access-Token") String token,
                                @Header("User-Id") String userID,
                                @Body RequestBody requestBody);

    /**
     * downFileOne and downFileTwo differ only in their path; both post an authenticated body.
     */
    @POST("/analysisDowload/appFile/downloadFileOne")
    Call<HttpBean> downFileOne(@Header("Access-Token") String token,
                                @Header("User-Id") String userID,
                                @Body RequestBody requestBody);

    @POST("/analysisDowload/appFile/downloadFileTwo")
    Call<HttpBean> downFileTwo(@Header("Access-Token") String token,
                                @Header("User-Id") String userID,
                                @Body RequestBody requestBody);

    @POST("/uc/notice/page")
    Call<HttpBean> findNotice(@Body RequestBody requestBody);

    /**
     * A GET with no parameters; the trailing 0 is a fixed part of the path.
     */
    @GET("/uc/download/address/0")
    Call<HttpBean> findVersion();

    @GET("/uc/member/account")
    Call<HttpBean> getAccountInfo(@Header("Access-Token") String token,
                                  @Header("User-Id") String userID);

    @GET("/uc/viewpager/page")
    Call<HttpBean> getBanner();

    /**
     * These record lists take their query in a request body rather than in the URL.
     */
    @POST("/uc/member/download/record/page")
    Call<HttpBean> getDown(@Header("Access-Token") String token,
                                @Header("User-Id") String userID,
                                @Body RequestBody body);

    @GET("/uc/pay/discount/info")
    Call<HttpBean> getDiscount(@Header("Access-Token") String token,
                                       @Header("User-Id") String userID);

    @POST("/uc/banner/all")
    Call<HttpBean> getGuide(@Body RequestBody requestBody);

    /**
     * The code-sending calls for login, logout, register, binding and password reset each have
     * their own path under /uc/sms/code/.
     */
    @POST("/uc/sms/code/message/login")
    Call<HttpBean> getLoginCode(@Body RequestBody body);

    @POST("/uc/sms/code/log/out/user")
    Call<HttpBean> getLogoutCode(@Body RequestBody body);

    @POST("/uc/member/message/record/page")
    Call<HttpBean> getMessage(@Header("Access-Token") String token,
                              @Header("User-Id") String userID,
                              @Body RequestBody body);

    /**
     * A POST with headers but no body parameter, so Retrofit sends an empty body; getUnReadHint,
     * the haveRead calls and rollback work the same way.
     */
    @POST("/uc/messageReply/page")
    Call<HttpBean> getOpinionBack(@Header("Access-Token") String token,
                              @Header("User-Id") String userID);

    @POST("/uc/pay/order")
    Call<HttpBean> getPayOrder(@Header("Access-Token") String token,
                               @Header("User-Id") String userID,
                               @Body RequestBody requestBody);

    /**
     * The {settingType} segment is replaced by the argument, URL-encoded by Retrofit.
     */
    @GET("/uc/recharge/setting/query/{settingType}")
    Call<HttpBean> getPayType(@Path("settingType") String settingType);

    @POST("/uc/member/promotion/record/page")
    Call<HttpBean> getPromoteCB(@Header("Access-Token") String token,
                                @Header("User-Id") String userID,
                                @Body RequestBody body);

    @POST("/uc/member/invitation/page")
    Call<HttpBean> getPromotePM(@Header("Access-Token") String token,
                                @Header("User-Id") String userID,
                                @Body RequestBody body);

    @POST("/uc/member/withdraw/record/page")
    Call<HttpBean> getPromoteWD(@Header("Access-Token") String token,
                                @Header("User-Id") String userID,
                                @Body RequestBody body);

    @POST("/uc/sms/code/register")
    Call<HttpBean> getRegisterCode(@Body RequestBody requestBody);

    @POST("/uc/sms/code/forgot/password")
    Call<HttpBean> getResetPwCode(@Body RequestBody body);

    /**
     * roleType is an int, which Retrofit writes into the path as decimal text.
     */
    @GET("/uc/role/info/{roleType}")
    Call<HttpBean> getRule(@Path("roleType") int roleType);

    @GET("/uc/member/advertising")
    Call<HttpBean> getShareBG();

    @POST("/uc/member/message/processing")
    Call<HttpBean> getUnReadHint(@Header("Access-Token") String token,
                               @Header("User-Id") String userID);

    @GET("/uc/pay/discount/record")
    Call<HttpBean> getUserDiscount(@Header("Access-Token") String token,
                              @Header("User-Id") String userID);

    @GET("/uc/member/info")
    Call<HttpBean> getUserInfo(@Header("Access-Token") String token,
                              @Header("User-Id") String userID);

    /**
     * The argument fills the {code} segment between /uc and /auth.
     */
    @GET("/uc/{code}/auth")
    Call<HttpBean> getWXAccessToken(@Path("code") String code);

    @GET("/uc/withdraw/limit")
    Call<HttpBean> getWithdrawRule();

    /**
     * The four haveRead calls share one shape and differ only in the segment after
     * /uc/member/view/.
     */
    @POST("/uc/member/view/promotion")
    Call<HttpBean> haveReadCashback(@Header("Access-Token") String token,
                                @Header("User-Id") String userID);

    @POST("/uc/member/view/messagereply")
    Call<HttpBean> haveReadFeedback(@Header("Access-Token") String token,
                                @Header("User-Id") String userID);

    @POST("/uc/member/view/invitation")
    Call<HttpBean> haveReadInvite(@Header("Access-Token") String token,
                                @Header("User-Id") String userID);

    @POST("/uc/member/view/withdraw")
    Call<HttpBean> haveReadWithdraw(@Header("Access-Token") String token,
                                @Header("User-Id") String userID);

    @POST("/uc/log/out/user")
    Call<HttpBean> logout(@Header("Access-Token") String token,
                          @Header("User-Id") String userID,
                          @Body RequestBody body);

    @POST("/uc/add/feed")
    Call<HttpBean> pullOpinion(@Header("Access-Token") String token,
                               @Header("User-Id") String userID,
                               @Body RequestBody body);

    @POST("/uc/password/login")
    Call<HttpBean> pwLogin(@Body RequestBody body);

    @GET("/uc/pay/receive/discount")
    Call<HttpBean> receiveDiscount(@Header("Access-Token") String token,
                                       @Header("User-Id") String userID);

    @POST("/uc/register/phone")
    Call<HttpBean> register(@Body RequestBody body);

    @POST("/uc/forgot/password")
    Call<HttpBean> resetPw(@Body RequestBody body);

    @POST("/uc/pay/rollback/amount")
    Call<HttpBean> rollback(@Header("Access-Token") String token,
                               @Header("User-Id") String userID);

    @GET("/uc/pay/share/it")
    Call<HttpBean> shareAddCount(@Header("Access-Token") String token,
                               @Header("User-Id") String userID);

    @Multipart
    @POST("/uc/common/upload/oss/image")
    Call<HttpBean> upFile(@Part MultipartBody.Part filePart);

    @FormUrlEncoded
    @POST("/uc/member/withdraw")
    Call<HttpBean> withdraw(@Header("Access-Token") String token,
                            @Header("User-Id") String userID,
                            @Field("withdrawAmount") String money);

}
