/*
 * Shows recharge packages as tiles with a count and a price, and highlights the chosen one. The
 * chosen position lives in the static VipFragmentBag.selectIndex. Each bind paints a tile from
 * that index. A tap calls setViewSelectDrawable, which stores the new index and repaints every
 * tracked tile. setData swaps the packages and redraws them.
 */
package com.torroro.shadow.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torroro.shadow.R;
import com.torroro.shadow.bean.HttpBeanPayType;
import com.torroro.shadow.view.user.VipFragmentBag;

import java.util.ArrayList;
import java.util.List;

public class VipBagAdapter extends RecyclerView.Adapter<VipBagAdapter.ViewHolder> {
    /**
     * Holds every row view this adapter has inflated. Since rows are recycled, its size is bounded
     * by the number of views created, not by the number of packages.
     */
    private final List<View> viewList = new ArrayList<>();
    private List<HttpBeanPayType> payTypeList = new ArrayList<>();
    /**
     * Loaded once in the constructor and shared by every row.
     */
    private final Drawable drawableSelected, drawableUnselected;
    private final Context context;

    public VipBagAdapter(Context context) {
        this.context = context;
        drawableSelected = ContextCompat.getDrawable(context, R.drawable.shape_vip_selected);
        drawableUnselected = ContextCompat.getDrawable(context, R.drawable.shape_vip_unselected);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_vip_bag, parent, false);
        // Each created view is tracked and never removed, so a tap can clear every row.
        viewList.add(view);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The count gets a "次" suffix, and the price is wrapped in fixed text.
        String num = payTypeList.get(position).getRechargeAmount() + "次";
        String price = "售价" + payTypeList.get(position).getSellPrice() + "元";
        holder.tv_title.setText(num);
        holder.tv_price.setText(price);

        // 默认选择第一个: the fragment resets selectIndex to 0 with each list
        holder.view.setBackground(position == VipFragmentBag.selectIndex ? drawableSelected : drawableUnselected);

        // position is captured at bind time. Each rebind replaces the listener, so a recycled tile
        // reports its current position.
        holder.view.setOnClickListener(view -> setViewSelectDrawable(view, position));
    }

    @Override
    public int getItemCount() {
        return payTypeList.size();
    }

    /**
     * Clears every tracked view, then highlights the tapped one, which shows position.
     */
    private void setViewSelectDrawable(View view, int position) {
        // Stored before repainting, so tiles bound later, for example after scrolling, draw the
        // same choice.
        VipFragmentBag.selectIndex = position;
        for(int i = 0; i < viewList.size(); i++) viewList.get(i).setBackground(drawableUnselected);
        view.setBackground(drawableSelected);
    }

    /**
     * Replaces the packages and redraws every tile from the current selectIndex.
     */
    public void setData(List<HttpBeanPayType> payTypeList) {
        this.payTypeList = payTypeList;
        notifyDataSetChanged();
    }

    /**
     * Keeps the whole tile view for background changes, plus its two text views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final View view;
        private final TextView tv_title, tv_price;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            tv_title = itemView.findViewById(R.id.item_VipBag_tv_title);
            tv_price = itemView.findViewById(R.id.item_VipBag_tv_price);
        }
    }
}
