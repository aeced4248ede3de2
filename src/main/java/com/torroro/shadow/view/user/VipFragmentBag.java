/*
 * Supplies the download-bag tab, with plans of kind "1". The static selectIndex is shared by all
 * instances and is reset whenever the plans arrive.
 */
package com.torroro.shadow.view.user;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.torroro.shadow.R;
import com.torroro.shadow.adapter.VipBagAdapter;
import com.torroro.shadow.bean.HttpBeanPayType;

import java.util.List;

//下载包
public class VipFragmentBag extends VipFragmentPlans {
    /**
     * Index of the selected plan, written by the adapter.
     */
    public static int selectIndex = 0;

    /**
     * Stored by createAdapter, which VipFragmentPlans calls before it loads plans, so it is set
     * when showPlans runs.
     */
    private VipBagAdapter adapter;

    public VipFragmentBag() {
        // "1" is the kind sent to getPayType, which selects the download bags.
        super(R.layout.fragment_vip_bag, R.id.vipBag_recyclerView, R.id.vipBag_bt_pay, "1");
    }

    @Override
    RecyclerView.Adapter<?> createAdapter(Context context) {
        return adapter = new VipBagAdapter(context);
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
