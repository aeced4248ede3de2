/*
 * Builds the shared Retrofit client for RetrofitAPI and helpers around it: createRequestBody turns
 * a string map into a JSON body, createObservable and createObservableOnError wrap a Call so its
 * HttpBean reaches observers on the main thread, and replyHttpBean reads the bean's code to return
 * the data as JSON or show the server's message. A "4000" code also clears the stored user through
 * MyUtil and notifies UserFragment.
 */
package com.torroro.shadow.util;

import android.content.Context;

import com.torroro.shadow.bean.HttpBean;
import com.torroro.shadow.view.user.UserFragment;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHTTP {
    // Set the system property shadow.baseUrl to point the app at another server (the stand-in on loopback).
    private static final String BASE_URL = System.getProperty("shadow.baseUrl", "https://app.service.example");

    private static final MediaType mediaType = MediaType.Companion.parse("application/json;charset=utf-8");
    private static final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.MINUTES)
            .readTimeout(3, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .build();

    /**
     * The Gson converter parses each response body into HttpBean.
     */
    public static final RetrofitAPI retrofitAPI = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)//自定义okhttp
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(RetrofitAPI.class);

    public static RequestBody createRequestBody(Map<String, String> map){
        // Each entry becomes a string property, for example {"mobile":"123"}; an empty map gives
        // {}.
        String body = new Gson().toJson(map);
        return RequestBody.Companion.create(body, mediaType);
    }

    public static String replyHttpBean(Context context, HttpBean httpBean) {
        String code = httpBean.getCode();
        Object data = httpBean.getData();
        // The code must not be null, since equals is called on it. Data is serialized back to JSON
        // so the caller can parse it into its own type; an empty string counts as no data.
        if(code.equals("0")){
            if(data!=null && !data.equals("")){
                return new Gson().toJson(data);
            }
        }else if(code.equals("4000")){
            // Message 4 is sent to UserFragment's handler before the stored user info is cleared.
            UserFragment.handler.sendMessage(UserFragment.handler.obtainMessage(4));//更新
            MyUtil.clearUserInfo(context);//清除用户数据
            MyToast.t(context,httpBean.getMessage());
        }else{
            MyToast.t(context,httpBean.getMessage());
        }
        // Null comes back in every case except code "0" with data, so callers treat null as
        // nothing to show.
        return null;
    }

    //    构造可观察对象
    public static Observable<HttpBean> createObservable(Context context, Call<HttpBean> call){
        // The enqueue starts on a new thread and observers get results on the main thread; a
        // Retrofit Call runs only once, so a second subscription fails.
        return Observable.create((ObservableOnSubscribe<HttpBean>) emitter -> {
            call.enqueue(new Callback<HttpBean>() {
                @Override
                public void onResponse(Call<HttpBean> call, Response<HttpBean> response) {
                    HttpBean httpBean = response.body();
                    if(httpBean != null){
                        // At most one onNext is emitted and onComplete is never called; a null
                        // body or a failure only logs and toasts, so the subscriber receives
                        // nothing.
                        emitter.onNext(httpBean);
                    }else{
                        MyLog.e(response.toString());
                        MyToast.t(context,response.toString());
                    }
                }
                @Override
                public void onFailure(Call<HttpBean> call, Throwable t) {
                    MyLog.e(t.getMessage());
                    MyToast.t(context,t.getMessage());
                }
            });
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());//观察线程：io, computation, newThread, single, trampoline, 或 from(ExecutorService executor)
    }

    //    当返回数据为空时可以传递onError()
    public static Observable<HttpBean> createObservableOnError(Context context, Call<HttpBean> call){
        // Like createObservable, but a null body or a network failure also ends the stream with
        // onError after the toast, so the subscriber can react.
        return Observable.create((ObservableOnSubscribe<HttpBean>) emitter -> {
            call.enqueue(new Callback<HttpBean>() {
                @Override
                public void onResponse(Call<HttpBean> call, Response<HttpBean> response) {
                    HttpBean httpBean = response.body();
                    if(httpBean != null){
                        emitter.onNext(httpBean);
                    }else{
                        MyLog.e(response.toString());
                        MyToast.t(context,response.toString());
                        emitter.onError(new Throwable(response.toString()));
                    }
                }
                @Override
                public void onFailure(Call<HttpBean> call, Throwable t) {
                    MyLog.e(t.getMessage());
                    MyToast.t(context,t.getMessage());
                    emitter.onError(t);
                }
            });
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());//观察线程：io, computation, newThread, single, trampoline, 或 from(ExecutorService executor)
    }

}
