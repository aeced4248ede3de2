/*
 * Drives the home screen: a rotating notice line and an image banner, both loaded from the server,
 * and a field where a logged-in user pastes a link to download its material to the device. A click
 * sends the link in a first request. File entries in the reply are downloaded as one serial queue,
 * while a resolution reply opens ResolutionDialog. That dialog's dismissal posts a message to the
 * static handler, which then re-enables the button, sends a second request with the chosen
 * resolution, or downloads one address directly. The button stays disabled from the first request
 * until the download ends or a bad reply, an error or a closed dialog ends the attempt.
 */
package com.torroro.shadow.view.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torroro.shadow.GlideApp;
import com.torroro.shadow.R;
import com.torroro.shadow.bean.HttpBean;
import com.torroro.shadow.bean.HttpBeanBanner;
import com.torroro.shadow.bean.HttpBeanFileDown;
import com.torroro.shadow.bean.HttpBeanNotice;
import com.torroro.shadow.bean.HttpBeanResolution;
import com.torroro.shadow.util.MyLog;
import com.torroro.shadow.util.MyToast;
import com.torroro.shadow.util.MyUtil;
import com.torroro.shadow.util.RetrofitHTTP;
import com.torroro.shadow.view.main.MainActivity;
import com.torroro.shadow.view.main.RuleActivity;
import com.torroro.shadow.view.user.UserFragment;
import com.torroro.shadow.view.user.VipActivity;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadContextListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.transformer.RotateYTransformer;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

/**
 * Implements Handler.Callback so that handleMessage receives the messages other screens post to
 * the static handler.
 */
public class HomeFragment extends Fragment implements Handler.Callback {
    private Context context;
    private EditText et_link;
    private TextSwitcher textSwitcher;
    private Button bt_getMaterial;
    private ProgressBar progressBar_loading, progressBar_rate;
    private TextView tv_rate;
    private Banner<HttpBeanBanner, BannerImageAdapter<HttpBeanBanner>> banner;
    /**
     * Gson needs these Type tokens to parse JSON arrays into typed lists, since a class literal
     * such as List<X>.class cannot carry the element type under erasure.
     */
    private final Type typeFileDown = new TypeToken<List<HttpBeanFileDown>>() {
    }.getType();
    private final Type typeBanner = new TypeToken<List<HttpBeanBanner>>() {
    }.getType();
    private final Type typeNotice = new TypeToken<List<HttpBeanNotice>>() {
    }.getType();
    /**
     * Created in onViewCreated on the main looper with this fragment as callback, so it is null
     * until the view exists; ResolutionDialog posts its result here.
     */
    public static Handler handler;
    /**
     * Set on each click and read again by downFileTwo, so the second request reuses the first
     * request's link even after the text field has been cleared.
     */
    private String link;

    /**
     * Index of the notice shown on the next tick; it wraps to 0 after the last notice.
     */
    private int noticeIndex = 0;
    /** Rotates the notices while the view lives; onDestroyView cancels it. */
    private CountDownTimer noticeTimer;
    /**
     * Set to 1 by any failed task in a picture queue and read in queueEnd, which resets it so the
     * next queue starts from 0.
     */
    private int isSuccess = 0;//0为默认状态，1为下载失败的状态

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        context = view.getContext();

        textSwitcher = view.findViewById(R.id.home_textSwitcher);
        et_link = view.findViewById(R.id.home_et_link);
        bt_getMaterial = view.findViewById(R.id.home_bt_getMaterial);
        progressBar_loading = view.findViewById(R.id.home_progressBar_loading);
        progressBar_rate = view.findViewById(R.id.home_progressBar_rate);
        tv_rate = view.findViewById(R.id.home_tv_rate);
        banner = view.findViewById(R.id.home_banner);

        // Replaced on each view creation, so messages reach the fragment instance whose views are
        // current.
        handler = new Handler(Looper.getMainLooper(), this);
        RxPermissions permissions = new RxPermissions(this);
        // Only storage write is checked before a download; the click both tests and requests this
        // one permission.
        @SuppressLint("InlinedApi") String readAndWrite = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The factory builds the TextViews the switcher alternates between as notices rotate, all
        // with the same single-line, ellipsized style.
        textSwitcher.setFactory(() -> {
            TextView textView = new TextView(context);
            textView.setTextSize(11);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            return textView;
        });
        textSwitcher.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom));
        textSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_top));

        // Both requests start when the view is created, so every new view fetches the notices and
        // the banner again.
        findNotice();
        getBanner();

        bt_getMaterial.setOnClickListener(v -> {

            link = et_link.getText().toString();

            // The download runs only when all three checks pass; the chain below then reports only
            // the first failed check, in the order login, permission, empty link, and no branch of
            // it fires when everything passes.
            if (MyUtil.isLogin() && permissions.isGranted(readAndWrite) && !link.equals("")) {
                inputMethodManager.hideSoftInputFromWindow(et_link.getWindowToken(), 0);
                downFileOne();
            }

            if (!MyUtil.isLogin()) {
                MainActivity.handler.sendMessage(MainActivity.handler.obtainMessage(0));
            } else if (!permissions.isGranted(readAndWrite)) {
                // The request only logs the answer; once permission is granted the user must click
                // again to start the download.
                permissions.request(readAndWrite).subscribe(aBoolean -> MyLog.e("是否获取权限：" + aBoolean)).isDisposed();
            } else if (link.equals("")) {
                MyToast.t(context, "请粘贴链接");
            }

        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (noticeTimer != null) noticeTimer.cancel();
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {

        // obj is cast to String for every message: what 0 ignores it, 1 takes it as a resolution
        // and 2 as a download address.
        int what = msg.what;
        String obj = (String) msg.obj;

        // what 0 only restores the button, for example after the dialog is closed without a
        // choice.
        if (what == 0) {
            bt_getMaterial.setEnabled(true);
            bt_getMaterial.setClickable(true);
        } else if (what == 1) {
            downFileTwo(obj);
        } else if (what == 2) {
            startDownFileVideo(obj);
        }

        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;

    }

    /**
     * Opens activityClass only when logged in and both user beans are loaded; otherwise it asks
     * MainActivity to log in, or asks UserFragment to reload the beans and tells the user to
     * retry.
     */
    final void intentActivity(@NonNull Class<?> activityClass, String name, String value) {

        if (MyUtil.isLogin() && UserFragment.userInfoBean != null && UserFragment.accountBean != null) {
            Intent intent = new Intent(context, activityClass);
            if (name != null && value != null) intent.putExtra(name, value);
            startActivity(intent);
        }

        if (!MyUtil.isLogin()) {
            MainActivity.handler.sendMessage(MainActivity.handler.obtainMessage(0));
        } else if (UserFragment.userInfoBean == null || UserFragment.accountBean == null) {
            MyToast.t(context, "服务器异常，正在重新请求，请重试");
            UserFragment.handler.sendMessage(UserFragment.handler.obtainMessage(3));
        }

    }

    /*
        Notice
     */
    private void findNotice() {

        // Only the first page of notices is requested.
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", "1");
        RequestBody requestBody = RetrofitHTTP.createRequestBody(map);

        Observable<HttpBean> observable = RetrofitHTTP.createObservable(context, RetrofitHTTP.retrofitAPI.findNotice(requestBody));

        //noinspection ResultOfMethodCallIgnored
        observable.subscribe(httpBean -> {
            String dataJson = RetrofitHTTP.replyHttpBean(context, httpBean);

            if (dataJson != null) {
                MyLog.e("Get Notice -> SUCCESS");
                List<HttpBeanNotice> list = new Gson().fromJson(dataJson, typeNotice);
                int maxIndex = list.size() - 1;
                // One intent is shared by every tick; putExtra overwrites title and content at
                // click time, so a click opens RuleActivity with the notice that tick displayed.
                Intent intent = new Intent(context, RuleActivity.class);

                // 没有公告时不轮播
                if (maxIndex >= 0) {
                    // Shows the next notice every 4 s; after 60 s onFinish restarts the timer, so
                    // the rotation goes on until the view is destroyed.
                    noticeTimer = new CountDownTimer(60000, 4000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            String title = list.get(noticeIndex).getTitle();
                            String content = list.get(noticeIndex).getContent();

                            textSwitcher.setText(title);
                            // The click listener is replaced on every tick so it always matches
                            // the text just set.
                            textSwitcher.setOnClickListener(v -> startActivity(intent.putExtra("title", title).putExtra("content", content)));

                            noticeIndex++;

                            // Example with three notices, maxIndex 2: ticks show indices 0, 1 and
                            // 2, then the index reaches 3, passes maxIndex and wraps back to 0.
                            if (noticeIndex > maxIndex) {
                                noticeIndex = 0;
                            }

                        }

                        @Override
                        public void onFinish() {
                            start();
                        }
                    }.start();
                }

            }
        }).isDisposed();

    }

    /*
        Banner
     */
    private void getBanner() {

        Observable<HttpBean> observable = RetrofitHTTP.createObservable(context, RetrofitHTTP.retrofitAPI.getBanner());

        //noinspection ResultOfMethodCallIgnored
        observable.subscribe(httpBean -> {
            String dataJson = RetrofitHTTP.replyHttpBean(context, httpBean);

            if (dataJson != null) {

                MyLog.e("Get Banner -> SUCCESS");
                // Each successful reply installs a new adapter; every page loads its picture with
                // Glide using 30-pixel rounded corners.
                List<HttpBeanBanner> list = new Gson().fromJson(dataJson, typeBanner);
                RotateYTransformer rotateYTransformer = new RotateYTransformer();

                banner.setAdapter(new BannerImageAdapter<HttpBeanBanner>(list) {
                    @Override
                    public void onBindView(BannerImageHolder holder, HttpBeanBanner data, int position, int size) {

                        // 通过Glide将Url加载到ImageView
                        GlideApp.with(holder.itemView).load(data.getPicUrl()).apply(RequestOptions.bitmapTransform(new RoundedCorners(30))).into(holder.imageView);

                        // 为ImageView添加点击事件（点击跳转）
                        holder.imageView.setOnClickListener(v -> intentActivity(VipActivity.class, "isBag", "0"));

                    }
                })
                        .setPageTransformer(rotateYTransformer)
                        .setLoopTime(4000);

            }
        }).isDisposed();

    }

    /**
     * Listens to the picture queue built by startDownFilePic: taskEnd runs once per task and
     * queueEnd once after all tasks, and only then is the button usable again.
     */
    private final DownloadContextListener downloadContextListener = new DownloadContextListener() {
        @Override
        public void taskEnd(@NonNull DownloadContext context, @NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, int remainCount) {

            // Progress resets to zero at each task end so the next task's progress starts from
            // empty.
            tv_rate.setText("0.00%");
            progressBar_rate.setProgress(0);

            // Turns the remaining count into a 1-based position: with 3 tasks and remainCount 2,
            // this reports task 1.
            int taskNumber = context.getTasks().length - remainCount;

            MyLog.e("第" + taskNumber + "个任务结束：" + cause + "   异常：" + realCause);

            if (cause == EndCause.COMPLETED && realCause == null) {
                task.cancel();
            } else if (realCause != null) {
                // Any failure marks the queue so queueEnd skips the success toast; the error toast
                // names the task's position.
                isSuccess = 1;
                MyToast.t(HomeFragment.this.context, "第" + taskNumber + "个素材下载失败：" + realCause.toString());
            } else {
                isSuccess = 1;
                MyToast.t(HomeFragment.this.context, "第" + taskNumber + "个素材下载失败：" + cause.toString());
            }

        }

        @Override
        public void queueEnd(@NonNull DownloadContext context) {
            // Runs when the queue ends, whatever the outcome of its tasks, and clears the link
            // text for the next download.
            bt_getMaterial.setEnabled(true);
            bt_getMaterial.setClickable(true);
            et_link.setText("");
            MyLog.e("队列结束");

            // Only a queue with no failed task shows success; a failed queue resets the flag
            // instead.
            if (isSuccess == 0)
                MyToast.t(HomeFragment.this.context, "下载成功");
            else if (isSuccess == 1) isSuccess = 0;

        }
    };
    /**
     * Only progress is handled here; its taskEnd is empty, so the ends of queued tasks are
     * reported through downloadContextListener.
     */
    private final DownloadListener1 downloadListenerPic = new DownloadListener1() {
        @Override
        public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {

        }

        @Override
        public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {

        }

        @SuppressLint("DefaultLocale")
        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {

            // Rounds the share to two decimals: 1234 of 5000 bytes gives 0.2468 × 10000 = 2468,
            // then 24.68, shown as 24.68% while the bar gets the truncated 24.
            float percent = Math.round((float) currentOffset / totalLength * 100F * 100F) / 100F;
            String rate = percent + "%";

            tv_rate.setText(rate);
            progressBar_rate.setProgress((int) percent);

        }

        @Override
        public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

        }

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {

        }
    };
    /**
     * Serves the single task from startDownFileVideo, so unlike the queue listener its taskEnd
     * also re-enables the button and clears the link.
     */
    private final DownloadListener1 downloadListenerVideo = new DownloadListener1() {
        @Override
        public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {

        }

        @Override
        public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {

        }

        @SuppressLint("DefaultLocale")
        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {

            // Same two-decimal rounding as the picture listener, e.g. 24.68% text with bar value
            // 24.
            float percent = Math.round((float) currentOffset / totalLength * 100F * 100F) / 100F;
            String rate = percent + "%";

            tv_rate.setText(rate);
            progressBar_rate.setProgress((int) percent);

        }

        @Override
        public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

        }

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {

            tv_rate.setText("0.00%");
            progressBar_rate.setProgress(0);

            bt_getMaterial.setEnabled(true);
            bt_getMaterial.setClickable(true);
            et_link.setText("");

            MyLog.e("任务结束：" + cause + "   异常：" + realCause);

            // Completed without an exception counts as success; otherwise the toast shows the
            // exception if there is one, else the end cause.
            if (cause == EndCause.COMPLETED && realCause == null) {
                task.cancel();
                MyToast.t(context, "下载成功");
            } else if (realCause != null)
                MyToast.t(context, "下载失败：" + realCause.toString());
            else MyToast.t(context, "下载失败：" + cause.toString());

        }
    };

    /**
     * 第一次请求
     */
    private void downFileOne() {

        // Disabling the button blocks a second click from starting a parallel request while this
        // one runs.
        progressBar_loading.setVisibility(View.VISIBLE);
        bt_getMaterial.setEnabled(false);
        bt_getMaterial.setClickable(false);
        et_link.clearFocus();

        HashMap<String, String> map = new HashMap<>();
        map.put("url", link);
        RequestBody requestBody = RetrofitHTTP.createRequestBody(map);

        Observable<HttpBean> observable = RetrofitHTTP.createObservableOnError(context, RetrofitHTTP.retrofitAPI.downFileOne(MyUtil.token, MyUtil.userID, requestBody));

        // 创建一个观察者
        observable.subscribe(new Observer<HttpBean>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // no operate
            }

            @Override
            public void onNext(@NonNull HttpBean httpBean) {

                progressBar_loading.setVisibility(View.GONE);
                // Message 1 goes to UserFragment's handler for every reply, whatever its code.
                UserFragment.handler.sendMessage(UserFragment.handler.obtainMessage(1));

                String code = httpBean.getCode();
                Object data = httpBean.getData();

                // Codes 0 and 1 carry a list of files, code 2 a set of resolution choices, and any
                // other code is an error whose message is shown.
                if (code.equals("0") || code.equals("1")) {

                    // The equals check also catches an empty string sent in place of data.
                    if (data == null || data.equals("")) {
                        bt_getMaterial.setEnabled(true);
                        bt_getMaterial.setClickable(true);
                        MyToast.t(context, "请求的数据异常");
                    } else {
                        // data arrives as an untyped object, so it is written back to JSON and
                        // parsed again with typeFileDown to get typed beans.
                        String dataJson = new GsonBuilder().setPrettyPrinting().create().toJson(data);
                        MyLog.e("File Download One -> SUCCESS -> Code：" + code + "  dataJson：");

                        List<HttpBeanFileDown> list = new Gson().fromJson(dataJson, typeFileDown);
                        // The button stays disabled here; downloadContextListener.queueEnd
                        // re-enables it.
                        startDownFilePic(list);

                    }

                } else if (code.equals("2")) {

                    if (data == null || data.equals("")) {
                        bt_getMaterial.setEnabled(true);
                        bt_getMaterial.setClickable(true);
                        MyToast.t(context, "请求的数据异常");
                    } else {
                        String dataJson = new GsonBuilder().setPrettyPrinting().create().toJson(data);
                        MyLog.e("File Download One -> SUCCESS -> Code：" + code + "  dataJson：");

                        HttpBeanResolution resolutionInfo = new Gson().fromJson(dataJson, HttpBeanResolution.class);
                        // The button stays disabled while the dialog is open; its dismissal
                        // message decides whether to re-enable it or go on with downFileTwo or a
                        // direct download.
                        new ResolutionDialog(context, resolutionInfo).show(getChildFragmentManager(), "resolution");

                    }

                } else {
                    bt_getMaterial.setEnabled(true);
                    bt_getMaterial.setClickable(true);
                    MyToast.t(context, httpBean.getMessage());
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Restores the loading bar and button so the user can try again.
                progressBar_loading.setVisibility(View.GONE);
                bt_getMaterial.setEnabled(true);
                bt_getMaterial.setClickable(true);
            }

            @Override
            public void onComplete() {
                MyLog.e("onComplete");
            }
        });

    }

    /**
     * 第二次请求
     *
     * @param resolution 选则的分辨率参数
     */
    private void downFileTwo(String resolution) {

        // The button is still disabled from downFileOne, so only the loading bar changes.
        progressBar_loading.setVisibility(View.VISIBLE);

        HashMap<String, String> map = new HashMap<>();
        map.put("url", link);
        // link is the field stored at the last click, not the text field, which may already be
        // empty.
        map.put("resolution", resolution);
        RequestBody requestBody = RetrofitHTTP.createRequestBody(map);

        Observable<HttpBean> observable = RetrofitHTTP.createObservableOnError(context, RetrofitHTTP.retrofitAPI.downFileTwo(MyUtil.token, MyUtil.userID, requestBody));

        // 创建一个观察者
        observable.subscribe(new Observer<HttpBean>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // no operate
            }

            @Override
            public void onNext(@NonNull HttpBean httpBean) {

                progressBar_loading.setVisibility(View.GONE);
                // A null result from replyHttpBean is treated as failure: the else branch shows
                // the server's message and restores the button.
                String dataJson = RetrofitHTTP.replyHttpBean(context, httpBean);

                if (dataJson != null) {
                    MyLog.e("File Download Two -> SUCCESS -> Code 0");

                    List<HttpBeanFileDown> list = new Gson().fromJson(dataJson, typeFileDown);
                    // Only the first returned file is downloaded; an empty list re-enables the
                    // button instead.
                    if (list.isEmpty()) {
                        bt_getMaterial.setEnabled(true);
                        bt_getMaterial.setClickable(true);
                        MyToast.t(context, "请求的数据异常");
                    } else startDownFileVideo(list.get(0).getDownloadAddress());

                } else {
                    bt_getMaterial.setEnabled(true);
                    bt_getMaterial.setClickable(true);
                    MyToast.t(context, httpBean.getMessage());
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                progressBar_loading.setVisibility(View.GONE);
                bt_getMaterial.setEnabled(true);
                bt_getMaterial.setClickable(true);
            }

            @Override
            public void onComplete() {
                MyLog.e("onComplete");
            }
        });

    }

    /**
     * Builds one download queue from the first reply's list and starts it; the button stays
     * disabled until queueEnd.
     */
    private void startDownFilePic(List<HttpBeanFileDown> list) {

        DownloadContext.Builder builder = new DownloadContext.QueueSet().commit();

        for (int i = 0; i < list.size(); i++) {

            String downAddress = list.get(i).getDownloadAddress();
            Uri savePath;

            // 0-图片
            if (list.get(i).getDownloadType().equals("0"))
                savePath = MyUtil.getSavePathPic(context);
            else savePath = MyUtil.getSavePathVideo(context);

            // Progress callbacks come at most every 100 ms, over a single connection per file.
            DownloadTask task = new DownloadTask.Builder(downAddress, savePath)
                    .setMinIntervalMillisCallbackProcess(100)
                    .setConnectionCount(1)
                    .build();

            builder.bindSetTask(task);

        }

        builder.setListener(downloadContextListener);
        DownloadContext downloadContext = builder.build();

        // The second argument true runs the queued tasks serially, one after another.
        downloadContext.start(downloadListenerPic, true);

    }

    /**
     * Downloads one address to the video path, either downFileTwo's first file or the address
     * carried by a what-2 message; downloadListenerVideo reports progress and the end.
     */
    private void startDownFileVideo(String downAddress) {

        Uri savePath = MyUtil.getSavePathVideo(context);

        DownloadTask downloadTask = new DownloadTask.Builder(downAddress, savePath)
                .setMinIntervalMillisCallbackProcess(100)
                .setConnectionCount(1)
                .build();

        downloadTask.enqueue(downloadListenerVideo);

    }

}
