/*
 * Lists downloaded video records with a thumbnail, creation time and source address, a
 * copy-to-clipboard button, and a checkbox for marking deletion. The adapter works like the
 * picture adapter but keeps its own static deleteList of marked record ids. Each bind rebuilds the
 * checkbox state from that list, and the click listener and selectAll toggle entries in it.
 * setData swaps in a fresh list, and loadMore appends the next page. Both write the total to
 * DownVideoFragment.downListSize before a full redraw.
 */
package com.torroro.shadow.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torroro.shadow.GlideApp;
import com.torroro.shadow.R;
import com.torroro.shadow.bean.HttpBeanDown;
import com.torroro.shadow.util.MyToast;
import com.torroro.shadow.view.user.DownVideoFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class DownVideoAdapter extends RecyclerView.Adapter<DownVideoAdapter.ViewHolder> {
    private final Context context;
    private final ClipboardManager clipboardManager;
    /**
     * Holds record ids, not positions, and is static, so every instance of this adapter shares it.
     * It is separate from the picture adapter's list.
     */
    public static List<Integer> deleteList = new ArrayList<>();
    private List<HttpBeanDown> downList = new ArrayList<>();

    public DownVideoAdapter(Context context, ClipboardManager clipboardManager) {
        this.context = context;
        this.clipboardManager = clipboardManager;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_down_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Captured for the lambdas below, which each bind replaces, so taps always reach the
        // record currently shown.
        int id = downList.get(position).getId();
        String address = downList.get(position).getDownloadSource();

        GlideApp.with(context).load(downList.get(position).getDownloadPicView()).into(holder.imageView);
        holder.tv_time.setText(downList.get(position).getCreateTime());
        holder.tv_address.setText(address);
        holder.img_copy.setOnClickListener(view -> {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("Ob下载",address));
            MyToast.t(context,"复制成功");
        });

        // Restored on every bind, or a reused holder would keep an earlier row's check.
        holder.checkBox.setChecked(deleteList.contains(id));
        holder.checkBox.setOnClickListener(view -> {
            if(deleteList.contains(id)) {
                // The cast forces removal by value. remove(int) would treat the id as an index, so
                // id 2 would drop the third entry.
                deleteList.remove((Object)id);
            } else {
                deleteList.add(id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return downList.size();
    }

    public void loadMore(List<HttpBeanDown> downListMore) {
        // Appends into whatever list setData last assigned, which may be the caller's own list.
        downList.addAll(downListMore);
        DownVideoFragment.downListSize = downList.size();
        notifyDataSetChanged();
    }

    public void setData(List<HttpBeanDown> refreshDownList) {
        downList = refreshDownList;
        DownVideoFragment.downListSize = refreshDownList.size();
        notifyDataSetChanged();
    }

    /**
     * Marks or unmarks only the ids of the currently loaded rows. The loop does not check for ids
     * already present, so it may add duplicates.
     */
    public void selectAll(boolean isChecked) {
        if(isChecked) {
            for(int i = 0; i < downList.size(); i++) {
                deleteList.add(downList.get(i).getId());
            }
        } else {
            for(int i = 0; i < downList.size(); i++) {
                int id = downList.get(i).getId();
                if(deleteList.contains(id)) deleteList.remove((Object)id);
            }
        }
        // Collapses duplicates. For example, [7] with rows 7 and 8 checked becomes [7,7,8] and
        // then [7,8]. This keeps the single remove on the uncheck path sufficient.
        deleteList = deleteList.stream().distinct().collect(Collectors.toList());
        // Redraws all rows so each checkbox picks up the new marks on rebind.
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView, img_copy;
        private final TextView tv_time, tv_address;
        private final CheckBox checkBox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.itemDownVideo_img);
            img_copy = itemView.findViewById(R.id.itemDownVideo_img_copy);
            tv_time = itemView.findViewById(R.id.itemDownVideo_tv_time);
            tv_address = itemView.findViewById(R.id.itemDownVideo_tv_address);
            checkBox = itemView.findViewById(R.id.itemDownVideo_cb);
        }
    }
}
