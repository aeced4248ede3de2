/*
 * Shows feedback entries as a title over a message. setData swaps in a new list and redraws every
 * row.
 */
package com.torroro.shadow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torroro.shadow.R;
import com.torroro.shadow.bean.HttpBeanOpinion;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.ViewHolder> {
    private List<HttpBeanOpinion> opinionList = new ArrayList<>();

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FeedbackAdapter.ViewHolder holder, int position) {
        // Both texts are set on every bind, so a recycled row shows only the current entry.
        holder.tv_title.setText(opinionList.get(position).getTitle());
        holder.tv_msg.setText(opinionList.get(position).getContent());
    }

    @Override
    public int getItemCount() {
        return opinionList.size();
    }

    /**
     * Keeps the caller's list rather than a copy and refreshes all rows. An empty list leaves the
     * view blank.
     */
    public void setData(List<HttpBeanOpinion> opinionList) {
        this.opinionList = opinionList;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_title, tv_msg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.item_feedback_tv_title);
            tv_msg = itemView.findViewById(R.id.item_feedback_tv_msg);
        }
    }
}
