/*
 * Fills one item_news row per message, with its title, content and creation time as text. The list
 * is handed in whole through setData and shown as it is.
 */
package com.torroro.shadow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torroro.shadow.R;
import com.torroro.shadow.bean.HttpBeanMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the user's messages: title, content and time.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {
    /**
     * Starts empty, so the list shows no rows until setData is called.
     */
    private List<HttpBeanMessage> messageList = new ArrayList<>();

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each row reads straight from the list at its position, so the list must not change size
        // without a refresh.
        holder.tv_title.setText(messageList.get(position).getTitle());
        holder.tv_content.setText(messageList.get(position).getContent());
        holder.tv_time.setText(messageList.get(position).getCreateTime());
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /**
     * Keeps the caller's list rather than a copy and redraws every row, so later changes to that
     * list show only after another refresh.
     */
    public void setData(List<HttpBeanMessage> messageList) {
        this.messageList = messageList;
        notifyDataSetChanged();
    }

    /**
     * Looks up the three text views once per inflated row, so rebinding a recycled row only sets
     * text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_title, tv_content, tv_time;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.item_news_tv_title);
            tv_content = itemView.findViewById(R.id.item_news_tv_content);
            tv_time = itemView.findViewById(R.id.item_news_tv_time);
        }
    }
}
