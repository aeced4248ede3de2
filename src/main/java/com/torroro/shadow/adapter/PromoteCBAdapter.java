/*
 * Lists cashback records, showing for each the creation time, the recharge amount and the cashback
 * amount behind fixed labels. setData replaces the whole list and redraws all rows.
 */
package com.torroro.shadow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torroro.shadow.R;
import com.torroro.shadow.bean.HttpBeanPromoteCB;

import java.util.ArrayList;
import java.util.List;

public class PromoteCBAdapter extends RecyclerView.Adapter<PromoteCBAdapter.ViewHolder> {
    private List<HttpBeanPromoteCB> beanPromoteCBList = new ArrayList<>();

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promote_cb,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The labels are prefixed by plain string concatenation, so each getter's value appears
        // exactly as returned. Recharge and cashback are built before any text is set.
        String recharge = "充值金额：" + beanPromoteCBList.get(position).getOriginAmount();
        String cashBack = "返现金额：" + beanPromoteCBList.get(position).getPromotionAmount();

        holder.tv_date.setText(beanPromoteCBList.get(position).getCreateTime());
        holder.tv_recharge.setText(recharge);
        holder.tv_cashBack.setText(cashBack);
    }

    @Override
    public int getItemCount() {
        return beanPromoteCBList.size();
    }

    /**
     * The caller's list is kept and displayed as is. Rows appear in its order and getItemCount
     * follows its size.
     */
    public void setData(List<HttpBeanPromoteCB> beanPromoteCBList) {
        this.beanPromoteCBList = beanPromoteCBList;
        notifyDataSetChanged();
    }

    /**
     * Holds the row's three text views, found once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_date, tv_recharge, tv_cashBack;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_date = itemView.findViewById(R.id.item_promoteCB_tv_date);
            tv_recharge = itemView.findViewById(R.id.item_promoteCB_tv_recharge);
            tv_cashBack = itemView.findViewById(R.id.item_promoteCB_tv_cashBack);
        }
    }
}
