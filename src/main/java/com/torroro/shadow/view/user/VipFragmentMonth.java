/*
 * Supplies the VIP month tab, with plans of kind "0". The static selectIndex is shared by all
 * instances and is reset whenever the plans arrive.
 */
package com.torroro.shadow.view.user;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.torroro.shadow.R;
import com.torroro.shadow.adapter.VipMonthAdapter;
import com.torroro.shadow.bean.HttpBeanPayType;

import java.util.List;

//包月会员
public class VipFragmentMonth extends VipFragmentPlans {
    /**
     * Index of the selected plan, written by the adapter.
     */
    public static int selectIndex = 0;

    /**
     * Stored by createAdapter, which VipFragmentPlans calls before it loads plans, so it is set
     * when showPlans runs.
     */
    private VipMonthAdapter adapter;

    public VipFragmentMonth() {
        // "0" is the kind sent to getPayType, which selects the VIP months.
        super(R.layout.fragment_vip_month, R.id.vipMonth_recyclerView, R.id.vipMonth_bt_pay, "0");
    }

    @Override
    RecyclerView.Adapter<?> createAdapter(Context context) {
        return adapter = new VipMonthAdapter(context);
    }

    @Override
    void showPlans(List<HttpBeanPayType> payTypeList) {
        // The adapter shows the first plan selected.
        selectIndex = 0;
        adapter.setData(payTypeList);
    }

    @Override
    int selectIndex() {
        return selectIndex;
    }
}
