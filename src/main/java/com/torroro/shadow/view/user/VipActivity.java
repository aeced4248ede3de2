/*
 * Hosts two ViewPager2 tabs, with months on page 0 and download bags on page 1. Both pages are
 * VipFragmentPlans subclasses and share the static pay method. Pay checks that WeChat is installed
 * and that plans were loaded, then asks the server for an order for the chosen plan's id. It
 * copies the answered order into a PayReq and sends that to WeChat.
 */
package com.torroro.shadow.view.user;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.torroro.shadow.R;
import com.torroro.shadow.bean.HttpBeanPayOrder;
import com.torroro.shadow.bean.HttpBeanPayType;
import com.torroro.shadow.util.MyLog;
import com.torroro.shadow.util.MyToast;
import com.torroro.shadow.util.MyUtil;
import com.torroro.shadow.util.RetrofitHTTP;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;

//会员中心：包月会员与下载包
public class VipActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);

        TabLayout tabLayout = findViewById(R.id.vip_tabLayout);
        ViewPager2 viewPager2 = findViewById(R.id.vip_viewPager2);
        // Page 0 is the VIP months, page 1 the download bags.
        viewPager2.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return position == 0 ? new VipFragmentMonth() : new VipFragmentBag();
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        // The mediator titles each tab by position and keeps tab and page selection in step.
        new TabLayoutMediator(tabLayout, viewPager2, (tab, position) -> tab.setText(position == 0 ? "包月会员" : "下载包")).attach();
        // "isBag" names the tab to open on: "1" the bags, anything else the months.
        viewPager2.setCurrentItem("1".equals(getIntent().getStringExtra("isBag")) ? 1 : 0, false);

        findViewById(R.id.vip_ib_back).setOnClickListener(v -> finish());
    }

    /**
     * Orders the selected plan and hands the answered payment to WeChat Pay; WeChat's answer
     * arrives at WXPayEntryActivity.
     */
    static void pay(Context context, List<HttpBeanPayType> payTypeList, int selectIndex) {
        // Built before the order request, so the same instance sends the PayReq once the order
        // arrives.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, MyUtil.APP_ID, false);
        // Checked before anything else, so without WeChat no order is created on the server.
        if (!iwxapi.isWXAppInstalled()) {
            MyToast.t(context, "请先安装微信");
            return;
        }
        // The list stays null until getPayType answers, so a tap before then, or on an empty list,
        // does nothing.
        if (payTypeList == null || payTypeList.isEmpty()) return;
        HashMap<String, String> map = new HashMap<>();
        // The server is given only the plan's id, not its price. selectIndex must be a valid
        // position in this list.
        map.put("rechargeSettingId", String.valueOf(payTypeList.get(selectIndex).getId()));
        // The order is tied to the user through MyUtil's token and userID, which must be set by an
        // earlier login.
        RetrofitHTTP.createObservable(context, RetrofitHTTP.retrofitAPI.getPayOrder(MyUtil.token, MyUtil.userID, RetrofitHTTP.createRequestBody(map)))
                .subscribe(httpBean -> {
                    String data = RetrofitHTTP.replyHttpBean(context, httpBean);
                    if (data != null) {
                        MyLog.e("Get Pay Order -> SUCCESS");
                        HttpBeanPayOrder order = new Gson().fromJson(data, HttpBeanPayOrder.class);
                        // Each field is copied as answered. The order's sign must cover exactly
                        // these values for WeChat to accept the request.
                        PayReq req = new PayReq();
                        req.appId = order.getAppId();
                        req.partnerId = order.getPartnerId();
                        req.prepayId = order.getPrepayId();
                        req.packageValue = order.getPackageValue();
                        req.nonceStr = order.getNonceStr();
                        req.timeStamp = order.getTimeStamp();
                        req.sign = order.getSign();
                        // Hands the request to the WeChat app, and this method gets no result from
                        // it.
                        iwxapi.sendReq(req);
                    }
                }).isDisposed();
    }
}
