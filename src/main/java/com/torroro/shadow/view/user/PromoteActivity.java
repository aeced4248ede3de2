/*
 * Shows the withdrawable balance, three record lists under tabs and a withdrawal form. The balance
 * is read once from UserFragment.accountBean and then kept here, and each successful withdrawal
 * lowers it. Each tab selection goes through showRecords, which swaps the adapter, loads page one
 * through the generic getRecords and sends a have-read call. Successful withdrawals and have-read
 * calls send a message to UserFragment's handler.
 */
package com.torroro.shadow.view.user;

import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torroro.shadow.R;
import com.torroro.shadow.adapter.PromoteCBAdapter;
import com.torroro.shadow.adapter.PromotePMAdapter;
import com.torroro.shadow.adapter.PromoteWDAdapter;
import com.torroro.shadow.bean.HttpBean;
import com.torroro.shadow.bean.HttpBeanPromoteCB;
import com.torroro.shadow.bean.HttpBeanPromotePM;
import com.torroro.shadow.bean.HttpBeanPromoteWD;
import com.torroro.shadow.bean.HttpBeanRule;
import com.torroro.shadow.util.EditInputFilter;
import com.torroro.shadow.util.MyLog;
import com.torroro.shadow.util.MyToast;
import com.torroro.shadow.util.MyUtil;
import com.torroro.shadow.util.RetrofitHTTP;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.Call;

//推广中心：邀请记录、返现记录、提现记录与提现
public class PromoteActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TabLayout tabLayout;
    private TextView tv_balance;
    /**
     * Local copy of the balance, lowered after each successful withdrawal rather than fetched
     * again.
     */
    private double balance;
    private final PromotePMAdapter promotePMAdapter = new PromotePMAdapter(this);
    private final PromoteCBAdapter promoteCBAdapter = new PromoteCBAdapter();
    private final PromoteWDAdapter promoteWDAdapter = new PromoteWDAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote);

        tv_balance = findViewById(R.id.promote_tv_balance);
        EditText et_amount = findViewById(R.id.promote_et_amount);
        tabLayout = findViewById(R.id.promote_tabLayout);
        recyclerView = findViewById(R.id.promote_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // Reads the balance once on opening, so this screen relies on UserFragment having loaded
        // the account first.
        balance = UserFragment.accountBean.getBalance();
        showBalance();
        // Digits and one point, two decimals, at most 300.
        et_amount.setFilters(new InputFilter[]{new EditInputFilter()});
        // Loads the rule text into its view once the reply arrives and leaves the view as it is
        // when the reply fails.
        getWithdrawRule();

        // Tab 0 invitations, 1 cash-back, 2 withdrawals; viewing one marks it read.
        tabLayout.addTab(tabLayout.newTab().setText("邀请记录"));
        tabLayout.addTab(tabLayout.newTab().setText("返现记录"));
        tabLayout.addTab(tabLayout.newTab().setText("提现记录"));
        // Reselecting the current tab is ignored, so tapping it again does not reload the list.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showRecords(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first added tab is selected before this listener exists, so its list is loaded here
        // by hand.
        showRecords(0);

        //提现
        findViewById(R.id.promote_bt_withdraw).setOnClickListener(v -> {
            String money = et_amount.getText().toString();
            // Only an empty field is refused here. Otherwise the filtered text goes to the server
            // unchanged.
            if (money.equals("")) MyToast.t(this, "请输入提现金额");
            else withdraw(money);
        });

        //返回
        findViewById(R.id.promote_ib_back).setOnClickListener(v -> finish());
    }

    /**
     * Plain double concatenation, so 10 shows as 10.0.
     */
    private void showBalance() {
        tv_balance.setText("可提现余额：" + balance + "元");
    }

    /**
     * Each call sets the adapter of the chosen kind and sends two calls. The first fetches page 1
     * of 10 records, and the second marks that kind as read.
     */
    private void showRecords(int kind) {
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", "1");
        map.put("pageSize", "10");
        String token = MyUtil.token, userID = MyUtil.userID;
        if (kind == 0) {
            recyclerView.setAdapter(promotePMAdapter);
            // The anonymous TypeToken subclass keeps the element type, which erasure would
            // otherwise drop from List<T>.
            getRecords(RetrofitHTTP.retrofitAPI.getPromotePM(token, userID, RetrofitHTTP.createRequestBody(map)),
                    new TypeToken<List<HttpBeanPromotePM>>() {}, promotePMAdapter::setData);
            haveRead(RetrofitHTTP.retrofitAPI.haveReadInvite(token, userID));
        } else if (kind == 1) {
            recyclerView.setAdapter(promoteCBAdapter);
            getRecords(RetrofitHTTP.retrofitAPI.getPromoteCB(token, userID, RetrofitHTTP.createRequestBody(map)),
                    new TypeToken<List<HttpBeanPromoteCB>>() {}, promoteCBAdapter::setData);
            haveRead(RetrofitHTTP.retrofitAPI.haveReadCashback(token, userID));
        } else {
            recyclerView.setAdapter(promoteWDAdapter);
            getRecords(RetrofitHTTP.retrofitAPI.getPromoteWD(token, userID, RetrofitHTTP.createRequestBody(map)),
                    new TypeToken<List<HttpBeanPromoteWD>>() {}, promoteWDAdapter::setData);
            haveRead(RetrofitHTTP.retrofitAPI.haveReadWithdraw(token, userID));
        }
    }

    //获取记录列表
    private <T> void getRecords(Call<HttpBean> call, TypeToken<List<T>> listType, Consumer<List<T>> setData) {
        // Shared by the three tabs: the reply's JSON list is parsed with the given type and passed
        // to that tab's adapter. A null reply leaves the shown list as it was.
        RetrofitHTTP.createObservable(this, call)
                .subscribe(httpBean -> {
                    String listJson = RetrofitHTTP.replyHttpBean(this, httpBean);
                    if (listJson != null) {
                        MyLog.e("Get Promote Records -> SUCCESS");
                        // Gson needs the full List<T> type from the token, because a bare List
                        // would parse into maps.
                        List<T> list = new Gson().fromJson(listJson, listType.getType());
                        setData.accept(list);
                    }
                }).isDisposed();
    }

    //标记已读，并通知我的栏目
    private void haveRead(Call<HttpBean> call) {
        // On code "0", sends message 2 to UserFragment's handler. On any other code, it shows the
        // server's message.
        RetrofitHTTP.createObservable(this, call)
                .subscribe(httpBean -> {
                    if (httpBean.getCode().equals("0")) {
                        MyLog.e("Have Read Promote -> SUCCESS");
                        UserFragment.handler.sendMessage(UserFragment.handler.obtainMessage(2));
                    } else MyToast.t(this, httpBean.getMessage());
                }).isDisposed();
    }

    //提现规则
    private void getWithdrawRule() {
        // The rule's content is shown as plain text in this view, not parsed as HTML.
        TextView tv_rule = findViewById(R.id.promote_tv_rule);
        RetrofitHTTP.createObservable(this, RetrofitHTTP.retrofitAPI.getWithdrawRule())
                .subscribe(httpBean -> {
                    String data = RetrofitHTTP.replyHttpBean(this, httpBean);
                    if (data != null) {
                        MyLog.e("Get Withdraw Rule -> SUCCESS");
                        tv_rule.setText(new Gson().fromJson(data, HttpBeanRule.class).getContent());
                    }
                }).isDisposed();
    }

    //提现
    private void withdraw(@NonNull String money) {
        Observable<HttpBean> observable = RetrofitHTTP.createObservable(this,
                RetrofitHTTP.retrofitAPI.withdraw(MyUtil.token, MyUtil.userID, money));
        observable.subscribe(httpBean -> {
            // Shows the server's message for failures and successes alike.
            MyToast.t(this, httpBean.getMessage());
            if (httpBean.getCode().equals("0")) {
                MyLog.e("Withdraw -> SUCCESS");
                // BigDecimal keeps the cents exact. For example, a balance of 0.3 minus "0.1"
                // gives 0.2, where double subtraction gives 0.19999999999999998.
                balance = BigDecimal.valueOf(balance).subtract(new BigDecimal(money)).doubleValue();
                showBalance();
                // Message 1 goes to UserFragment's handler after each successful withdrawal.
                UserFragment.handler.sendMessage(UserFragment.handler.obtainMessage(1));
                // Selecting the withdrawals tab loads them; when it is already selected, they are reloaded.
                if (tabLayout.getSelectedTabPosition() == 2) showRecords(2);
                else tabLayout.selectTab(tabLayout.getTabAt(2));
            }
        }).isDisposed();
    }
}
