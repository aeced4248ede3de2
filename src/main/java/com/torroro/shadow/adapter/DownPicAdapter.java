/*
 * Shows a paged list of downloaded picture records, each with a thumbnail, creation time, source
 * address, a button that copies the address, and a checkbox that marks the record for deletion.
 * Marked ids live in the static deleteList. onBindViewHolder reads it to restore each checkbox,
 * and the checkbox listener and selectAll edit it. setData replaces the rows on a refresh and
 * loadMore appends a page. Both publish the new row count to DownPicFragment.downListSize and
 * redraw every row.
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
import com.torroro.shadow.view.user.DownPicFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class DownPicAdapter extends RecyclerView.Adapter<DownPicAdapter.ViewHolder> {
    private final Context context;
    private final ClipboardManager clipboardManager;
    /**
     * Static, so it is shared by every DownPicAdapter instance and outlives any one of them. It
     * stores record ids rather than positions, so marks stay on the right records after loadMore
     * or setData.
     */
    public static List<Integer> deleteList = new ArrayList<>();
    /**
     * setData assigns the caller's list itself, so a later loadMore appends into that same list.
     */
    private List<HttpBeanDown> downList = new ArrayList<>();

    public DownPicAdapter(Context context, ClipboardManager clipboardManager) {
        this.context = context;
        this.clipboardManager = clipboardManager;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_down_pic, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Read once per bind. Each bind installs fresh listeners, so a recycled holder always acts
        // on its current record.
        int id = downList.get(position).getId();
        String address = downList.get(position).getDownloadSource();

        GlideApp.with(context).load(downList.get(position).getDownloadPicView()).into(holder.imageView);
        holder.tv_time.setText(downList.get(position).getCreateTime());
        holder.tv_address.setText(address);
        holder.img_copy.setOnClickListener(view -> {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("Ob下载",address));
            MyToast.t(context,"复制成功");
        });

        // Set on every bind because a recycled holder would otherwise show the previous row's
        // checked state.
        holder.checkBox.setChecked(deleteList.contains(id));
        holder.checkBox.setOnClickListener(view -> {
            if(deleteList.contains(id)) {
                // The Object cast selects remove(Object) over remove(int index). Without it, id 5
                // would remove the sixth element instead of the value 5.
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
        downList.addAll(downListMore);
        DownPicFragment.downListSize = downList.size();
        notifyDataSetChanged();
    }

    public void setData(List<HttpBeanDown> refreshDownList) {
        downList = refreshDownList;
        DownPicFragment.downListSize = refreshDownList.size();
        notifyDataSetChanged();
    }

    /**
     * true adds the id of every loaded row, and false removes each loaded id. Ids not in downList
     * are left alone.
     */
    public void selectAll(boolean isChecked) {
        if(isChecked) {
            for(int i = 0; i < downList.size(); i++) {
                deleteList.add(downList.get(i).getId());
            }
        } else {
            for(int i = 0; i < downList.size(); i++) {
                int id = downList.get(i).getId();
                // One removal clears an id, because the distinct pass below leaves each id at most
                // once.
                if(deleteList.contains(id)) deleteList.remove((Object)id);
            }
        }
        // Drops duplicates that the add loop creates. For example, [3] plus select-all over ids 3
        // and 4 gives [3,3,4], which becomes [3,4]. This also replaces the static field with a new
        // list.
        deleteList = deleteList.stream().distinct().collect(Collectors.toList());
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once per inflated row, so binds skip findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView, img_copy;
        private final TextView tv_time, tv_address;
        private final CheckBox checkBox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.itemDownPic_img);
            img_copy = itemView.findViewById(R.id.itemDownPic_img_copy);
            tv_time = itemView.findViewById(R.id.itemDownPic_tv_time);
            tv_address = itemView.findViewById(R.id.itemDownPic_tv_address);
            checkBox = itemView.findViewById(R.id.itemDownPic_cb);
        }
    }
}
