/*
 * Lets the user send feedback and read replies to earlier feedback. On open it fetches the replies
 * into a list. Once they arrive, it marks them read on the server and posts message 2 to
 * UserFragment's static handler. Submitting sends the feedback text and the contact field, and a
 * success code closes the screen. Empty feedback is refused with a toast before any request is
 * made.
 */
package com.torroro.shadow.view.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torroro.shadow.R;
import com.torroro.shadow.adapter.FeedbackAdapter;
import com.torroro.shadow.bean.HttpBeanOpinion;
import com.torroro.shadow.util.MyLog;
import com.torroro.shadow.util.MyToast;
import com.torroro.shadow.util.MyUtil;
import com.torroro.shadow.util.RetrofitHTTP;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

//意见反馈
public class FeedbackActivity extends AppCompatActivity {

    /**
     * Placeholder label that stays visible until a reply list arrives, then is hidden.
     */
    private TextView tv_backTag;
    private FeedbackAdapter opinionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        EditText feedbackEditText = findViewById(R.id.feedback_et_feedback);
        EditText contactEditText = findViewById(R.id.feedback_et_contact);
        tv_backTag = findViewById(R.id.feedback_tv_backTag);
        RecyclerView recyclerView = findViewById(R.id.feedback_recycleView);
        opinionAdapter = new FeedbackAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(
                this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(opinionAdapter);

        getOpinionBack();

        //提交意见
        findViewById(R.id.feedback_bt_pull).setOnClickListener(v -> {
            String feedback = feedbackEditText.getText().toString();
            String contact = contactEditText.getText().toString();
            // Only the feedback text is required; an empty contact field is sent as an empty
            // string.
            if (!feedback.equals("")) {
                pullOpinion(feedback, contact);
            } else  {
                MyToast.t(this, "请输入您的宝贵意见");
            }
        });

        //返回
        findViewById(R.id.feedback_ib_back).setOnClickListener(v -> finish());

    }

    //提交意见
    private void pullOpinion(String feedback, String contact) {
        Map<String, String> map = new HashMap<>();
        map.put("feedback", feedback);
        map.put("contract", contact);
        RequestBody requestBody = RetrofitHTTP.createRequestBody(map);
        RetrofitHTTP.createObservable(this,
                RetrofitHTTP.retrofitAPI.pullOpinion(MyUtil.token, MyUtil.userID, requestBody))
                .subscribe(httpBean -> {
                    // On code "0" the server message is toasted and the screen closes. Otherwise
                    // the message is shown and the form keeps its text.
                    if (httpBean.getCode().equals("0")) {
                        MyLog.e("Pull Opinion -> SUCCESS");
                        MyToast.t(this, httpBean.getMessage());
                        finish();
                    } else  {
                        MyToast.t(this, httpBean.getMessage());
                    }
                }).isDisposed();
    }

    //获取回复列表
    private void getOpinionBack() {
        Type listType = new TypeToken<List<HttpBeanOpinion>>() {}.getType();
        RetrofitHTTP.createObservable(this,
                RetrofitHTTP.retrofitAPI.getOpinionBack(MyUtil.token, MyUtil.userID))
                .subscribe(httpBean -> {
            String listJson = RetrofitHTTP.replyHttpBean(this, httpBean);
            // A null result leaves the placeholder visible and sends no read mark.
            if (listJson != null) {
                MyLog.e("Get Opinion Back -> SUCCESS");

                List<HttpBeanOpinion> list = new Gson().fromJson(listJson, listType);
                tv_backTag.setVisibility(View.GONE);
                opinionAdapter.setData(list);

                // Runs only after a list was shown, so replies are marked read only when they were
                // actually fetched.
                haveReadFeedback(); //标记回复已读
            }
        }).isDisposed();
    }

    //标记回复已读，并通知我的栏目
    private void haveReadFeedback() {
        RetrofitHTTP.createObservable(this,
                RetrofitHTTP.retrofitAPI.haveReadFeedback(MyUtil.token, MyUtil.userID))
                .subscribe(httpBean -> {
                    if (httpBean.getCode().equals("0")) {
                        MyLog.e("Have Read Feedback -> SUCCESS");
                        // The handler is reached statically through UserFragment, so no fragment
                        // instance is needed here; the message carries what = 2.
                        UserFragment.handler.sendMessage(
                                UserFragment.handler.obtainMessage(2));
                    } else  {
                        MyToast.t(this, httpBean.getMessage());
                    }
                }).isDisposed();
    }

}
