/*
 * Screen that shows a titled HTML document in a WebView, taken either from the server by rule type
 * or straight from the title and content extras. A type extra takes priority. Without one, both
 * text extras must be present, or the title and page stay empty.
 */
package com.torroro.shadow.view.main;

import static com.torroro.shadow.util.RetrofitHTTP.createObservable;
import static com.torroro.shadow.util.RetrofitHTTP.replyHttpBean;
import static com.torroro.shadow.util.RetrofitHTTP.retrofitAPI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torroro.shadow.R;
import com.torroro.shadow.bean.HttpBeanRule;
import com.torroro.shadow.util.MyLog;
import com.google.gson.Gson;

public class RuleActivity extends AppCompatActivity {

    private TextView tv_title;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule);

        tv_title = findViewById(R.id.agreement_tv_title);
        webView = findViewById(R.id.agreement_wv);

        //仅用于在app内部显示，不调用外部浏览器
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Calling super returns false, which lets this WebView load the link itself.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        //类型，标题，内容
        Intent intent = getIntent();
        // 9 is the "no type" default: any caller that passes a type, such as the agreement links
        // with 1 or 2, takes the server branch.
        int type = intent.getIntExtra("type", 9);
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");

        if (type != 9) {
            getRule(type);
        } else if (title != null && content != null) {
            tv_title.setText(title);

            // With a null base URL and the text/html type, the content string is rendered as
            // markup rather than shown as plain text.
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }

        //返回
        View ib_back = findViewById(R.id.agreement_ib_back);
        ib_back.setOnClickListener(v -> {
            finish();
        });
    }

    /**
     * Fetches the rule for the given type. If replyHttpBean returns null, the title and page stay
     * blank; otherwise the parsed title and HTML content are shown.
     */
    private void getRule(int type) {
        createObservable(this, retrofitAPI.getRule(type))
                .subscribe(httpBean -> {
                    String data = replyHttpBean(this, httpBean);
                    if (data != null) {
                        MyLog.e("Get Rule -> SUCCESS");
                        HttpBeanRule beanRule = new Gson().fromJson(data, HttpBeanRule.class);
                        tv_title.setText(beanRule.getTitle());
                        webView.loadDataWithBaseURL(null, beanRule.getContent(), "text/html", "UTF-8", null);
                    }
                })
                .isDisposed();
    }
}
