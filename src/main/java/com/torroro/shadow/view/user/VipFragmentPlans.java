/*
 * Sets up one plan tab in onViewCreated in a fixed order. It creates the subclass's adapter,
 * requests the plans of its kind, then wires the pay button. The reply is parsed into payTypeList
 * and passed to showPlans, and the button passes that list and the subclass's selected index to
 * VipActivity.pay.
 */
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

import com.torroro.shadow.bean.HttpBeanPayType;
import com.torroro.shadow.util.MyLog;
import com.torroro.shadow.util.RetrofitHTTP;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A VIP centre tab: lists the plans of one kind and pays for the selected one. Each kind gives its
 * layout, views, adapter and selected index.
 */
abstract class VipFragmentPlans extends Fragment {
    /**
     * Resource ids and kind come from the subclass constructor and stay fixed for the fragment's
     * life.
     */
    private final int layout, recyclerViewId, payButtonId;
    private final String kind;

    private Context context;
    /**
     * Null until getPayType succeeds. VipActivity.pay returns early while it is null.
     */
    private List<HttpBeanPayType> payTypeList;

    VipFragmentPlans(int layout, int recyclerViewId, int payButtonId, String kind) {
        this.layout = layout;
        this.recyclerViewId = recyclerViewId;
        this.payButtonId = payButtonId;
        this.kind = kind;
    }

    /**
     * Called once per view creation, before the plans are requested, so subclasses can keep the
     * adapter for showPlans.
     */
    abstract RecyclerView.Adapter<?> createAdapter(Context context);

    /** Shows the plans with the first one selected. */
    abstract void showPlans(List<HttpBeanPayType> payTypeList);

    /**
     * Read when the pay button is tapped, so it reflects the adapter's latest selection.
     */
    abstract int selectIndex();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The view's context is kept for the network calls and the pay call made later.
        context = view.getContext();
        RecyclerView recyclerView = view.findViewById(recyclerViewId);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // The adapter is attached before getPayType, so it exists when the reply calls showPlans.
        recyclerView.setAdapter(createAdapter(context));

        getPayType();

        // The list is read at tap time, so a tap before the reply passes null.
        view.findViewById(payButtonId).setOnClickListener(v -> VipActivity.pay(context, payTypeList, selectIndex()));
    }

    //获取套餐列表  0:包月会员  1:下载包
    private void getPayType() {
        RetrofitHTTP.createObservable(context, RetrofitHTTP.retrofitAPI.getPayType(kind))
                .subscribe(httpBean -> {
                    String data = RetrofitHTTP.replyHttpBean(context, httpBean);
                    if (data != null) {
                        MyLog.e("Get Pay Type " + kind + " -> SUCCESS");
                        // The anonymous TypeToken keeps the element type, so Gson builds
                        // HttpBeanPayType objects rather than maps.
                        payTypeList = new Gson().fromJson(data, new TypeToken<List<HttpBeanPayType>>() {}.getType());
                        showPlans(payTypeList);
                    }
                }).isDisposed();
    }
}
