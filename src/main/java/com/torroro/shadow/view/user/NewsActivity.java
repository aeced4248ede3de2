/*
 * Shows the user's messages. On creation it requests page one from the server and puts the parsed
 * HttpBeanMessage list into a vertical RecyclerView through NewsAdapter. There is no refresh and
 * no further paging. The back button closes the screen.
 */
package com.torroro.shadow.view.user;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torroro.shadow.R;
import com.torroro.shadow.adapter.NewsAdapter;
import com.torroro.shadow.bean.HttpBeanMessage;
import com.torroro.shadow.util.MyLog;
import com.torroro.shadow.util.MyUtil;
import com.torroro.shadow.util.RetrofitHTTP;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

//消息
public class NewsActivity extends AppCompatActivity {

    private NewsAdapter newsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        RecyclerView recyclerView = findViewById(R.id.news_recycleView);
        newsAdapter = new NewsAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(newsAdapter);

        getMessage();

        //返回
        findViewById(R.id.news_ib_back).setOnClickListener(v -> finish());

    }

    //获取消息列表
    private void getMessage() {
        // The TypeToken keeps the List<HttpBeanMessage> element type at runtime, so Gson builds
        // typed items.
        Type listType = new TypeToken<List<HttpBeanMessage>>() {}.getType();
        Map<String, String> map = new HashMap<>();
        // Only pageNum 1 is sent; this request carries no pageSize.
        map.put("pageNum", "1");
        RequestBody requestBody = RetrofitHTTP.createRequestBody(map);
        RetrofitHTTP.createObservable(this,
                RetrofitHTTP.retrofitAPI.getMessage(MyUtil.token, MyUtil.userID, requestBody))
                .subscribe(httpBean -> {
                    String listJson = RetrofitHTTP.replyHttpBean(this, httpBean);
                    // When replyHttpBean yields null, the list stays empty and nothing else
                    // happens here.
                    if (listJson != null) {
                        MyLog.e("Get Message -> SUCCESS");
                        List<HttpBeanMessage> list = new Gson().fromJson(listJson, listType);
                        newsAdapter.setData(list);
                    }
                }).isDisposed();
    }

}
