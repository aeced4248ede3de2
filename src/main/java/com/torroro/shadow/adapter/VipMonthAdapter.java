/*
 * Shows a list of pay-type options as rows and lets the user pick one by tapping. setData swaps in
 * a list and asks for a full rebind. onBindViewHolder fills each row's two texts and chooses its
 * background by comparing the row's position with the static VipFragmentMonth.selectIndex, the
 * selection state shared with that fragment. A tap writes its position back to selectIndex and
 * repaints every view ever inflated, so the highlight moves without a rebind.
 */
package com.torroro.shadow.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torroro.shadow.R;
import com.torroro.shadow.bean.HttpBeanPayType;
import com.torroro.shadow.view.user.VipFragmentMonth;

import java.util.ArrayList;
import java.util.List;

public class VipMonthAdapter extends RecyclerView.Adapter<VipMonthAdapter.ViewHolder> {
    private final Context context;
    /**
     * Starts empty, so getItemCount returns 0 until setData runs; setData replaces this reference
     * with the caller's list rather than copying it.
     */
    private List<HttpBeanPayType> payTypeList = new ArrayList<>();
    /**
     * Both drawables are loaded once in the constructor and reused by every row, so a row's look
     * changes by setting one instance or the other.
     */
    private final Drawable drawableSelected;
    private final Drawable drawableUnselected;

    /**
     * Every view ever inflated, in creation order, so a tap can clear every row.
     */
    private final List<View> viewList = new ArrayList<>();


    public VipMonthAdapter(Context context) {
        this.context = context;
        drawableSelected = ContextCompat.getDrawable(context, R.drawable.shape_vip_selected);
        drawableUnselected = ContextCompat.getDrawable(context, R.drawable.shape_vip_unselected);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_vip_month, parent, false);
        // Recorded at creation rather than at bind time, so each inflated view appears once here
        // even when it is recycled for other positions.
        viewList.add(view);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // With rechargeAmount 3 and sellPrice 30, the row reads 3月 and 售价30元.
        String title = payTypeList.get(position).getRechargeAmount() + "月";
        String price = "售价" + payTypeList.get(position).getSellPrice() + "元";

        holder.tv_title.setText(title);
        holder.tv_price.setText(price);

        // The selected position gets the selected background and every other row the unselected
        // one; the fragment resets selectIndex to 0 with each list.
        holder.view.setBackground(position == VipFragmentMonth.selectIndex ? drawableSelected : drawableUnselected);

        // The listener captures the position passed to this bind; a later bind of the same holder
        // installs a new listener with the new position.
        holder.view.setOnClickListener(view -> setViewSelectDrawable(view, position));
    }

    @Override
    public int getItemCount() {
        return payTypeList.size();
    }

    /**
     * Clears every tracked view, then highlights the tapped one, so at most one row looks selected
     * after a click.
     */
    private void setViewSelectDrawable(View view, int position) {
        // Writing the shared index first means later binds paint the same row the tap highlights.
        VipFragmentMonth.selectIndex = position;
        // Every tracked view is reset, including off-screen ones, because the view of the row
        // selected before is not kept separately.
        for (int i = 0; i < viewList.size(); i++) {
            viewList.get(i).setBackground(drawableUnselected);
        }
        view.setBackground(drawableSelected);
    }

    public void setData(List<HttpBeanPayType> payTypeList) {
        this.payTypeList = payTypeList;
        // A full refresh makes every visible row re-read selectIndex along with its new texts.
        notifyDataSetChanged();
    }

    /**
     * Looks up both text views once per inflated row, so binding only sets text and background.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final View view;
        private final TextView tv_title;
        private final TextView tv_price;


        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            tv_title = itemView.findViewById(R.id.item_VipMonth_tv_title);
            tv_price = itemView.findViewById(R.id.item_VipMonth_tv_price);

        }


    }

}
