package com.torroro.shadow.view.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torroro.shadow.R;
import com.torroro.shadow.adapter.VipMonthAdapter;
import com.torroro.shadow.bean.HttpBeanPayType;
import com.torroro.shadow.util.MyLog;
import com.torroro.shadow.util.RetrofitHTTP;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

//包月会员
public class VipFragmentMonth extends Fragment {
    /**
     * Index of the selected plan, written by the adapter.
     */
    public static int selectIndex = 0;

    private Context context;
    private VipMonthAdapter adapter;
    private List<HttpBeanPayType> payTypeList;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vip_month, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        context = view.getContext();
        RecyclerView recyclerView = view.findViewById(R.id.vipMonth_recyclerView);
        adapter = new VipMonthAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        getPayType();

        view.findViewById(R.id.vipMonth_bt_pay).setOnClickListener(v -> VipActivity.pay(context, payTypeList, selectIndex));
    }

    //获取套餐列表  0:包月会员  1:下载包
    private void getPayType() {
        RetrofitHTTP.createObservable(context, RetrofitHTTP.retrofitAPI.getPayType("0"))
                .subscribe(httpBean -> {
                    String data = RetrofitHTTP.replyHttpBean(context, httpBean);
                    if (data != null) {
                        MyLog.e("Get Pay Type 0 -> SUCCESS");
                        payTypeList = new Gson().fromJson(data, new TypeToken<List<HttpBeanPayType>>() {}.getType());
                        // The adapter shows the first plan selected.
                        selectIndex = 0;
                        adapter.setData(payTypeList);
                    }
                }).isDisposed();
    }
}
