/*
 * Lists withdrawal records with the date, arrived amount, a progress label and any failure reason.
 * The progress label comes from the record's status code. setData replaces the list and redraws
 * it.
 */
package com.torroro.shadow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torroro.shadow.R;
import com.torroro.shadow.bean.HttpBeanPromoteWD;

import java.util.ArrayList;
import java.util.List;

public class PromoteWDAdapter extends RecyclerView.Adapter<PromoteWDAdapter.ViewHolder> {
    private List<HttpBeanPromoteWD> beanPromoteWDList = new ArrayList<>();

    @NonNull
    @Override
    public PromoteWDAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promote_wd,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PromoteWDAdapter.ViewHolder holder, int position) {
        String amount = "提现金额：" + beanPromoteWDList.get(position).getArrivedAmount();
        // The failure reason is typed as Object, so its string form is what the row shows.
        Object reason = beanPromoteWDList.get(position).getFailureReason();
        String status = beanPromoteWDList.get(position).getStatus();

        // The arrow cases do not fall through. "0" gives pending review, "1" success and "2"
        // failure. Any other code leaves just the label prefix with nothing after it.
        String progress = "提现进度：";
        switch (status) {
            case "0" -> progress += "待审核";
            case "1" -> progress += "成功";
            case "2" -> progress += "失败";
        }

        holder.tv_date.setText(beanPromoteWDList.get(position).getCreateTime());
        holder.tv_arrive.setText(amount);
        holder.tv_isSuccess.setText(progress);
        // A record without a reason clears it, so a recycled row never keeps an earlier row's
        // reason text.
        holder.tv_failureReason.setText(reason != null ? reason.toString() : "");
    }

    @Override
    public int getItemCount() {
        return beanPromoteWDList.size();
    }

    /**
     * Stores the caller's list and refreshes every row.
     */
    public void setData(List<HttpBeanPromoteWD> beanPromoteWDList) {
        this.beanPromoteWDList = beanPromoteWDList;
        notifyDataSetChanged();
    }

    /**
     * Holds the four text views of one row, each looked up once when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_date, tv_arrive, tv_isSuccess, tv_failureReason;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_date = itemView.findViewById(R.id.item_promoteWD_tv_date);
            tv_arrive = itemView.findViewById(R.id.item_promoteWD_tv_arrive);
            tv_isSuccess = itemView.findViewById(R.id.item_promoteWD_tv_isSuccess);
            tv_failureReason = itemView.findViewById(R.id.item_promoteCB_tv_failureReason);
        }
    }
}
