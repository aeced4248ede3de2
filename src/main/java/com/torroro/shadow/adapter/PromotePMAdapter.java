/*
 * Lists subordinate users, each with an avatar, a name and a download count. Avatars load through
 * Glide with the Context given to the constructor. setData swaps the list and redraws every row.
 */
package com.torroro.shadow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torroro.shadow.GlideApp;
import com.torroro.shadow.R;
import com.torroro.shadow.bean.HttpBeanPromotePM;

import java.util.ArrayList;
import java.util.List;

public class PromotePMAdapter extends RecyclerView.Adapter<PromotePMAdapter.ViewHolder> {
    /**
     * Used only as Glide's context for the avatar loads in onBindViewHolder.
     */
    private final Context context;
    private List<HttpBeanPromotePM> beanPromotePMList = new ArrayList<>();

    public PromotePMAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promote_pm,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object avatar = beanPromotePMList.get(position).getSubordinateAvatar();
        // Loads the avatar when one is present, else the default one, so a recycled row never
        // keeps the previous row's image.
        if(avatar != null) {
            // The avatar arrives as a plain Object, so its string form is used as the image
            // address.
            String url = String.valueOf(avatar);
            GlideApp.with(context).load(url).into(holder.img_avatar);
        } else GlideApp.with(context).load(R.mipmap.user_avatar).into(holder.img_avatar);
        holder.tv_name.setText(beanPromotePMList.get(position).getSubordinateName());
        // The count is appended after a fixed label by concatenation, with no formatting.
        String downNum = "获得下载：" + beanPromotePMList.get(position).getDownCount();
        holder.tv_downNum.setText(downNum);
    }

    @Override
    public int getItemCount() {
        return beanPromotePMList.size();
    }

    /**
     * The caller's list replaces the current one as is, and a full redraw follows.
     */
    public void setData(List<HttpBeanPromotePM> beanPromotePMList) {
        this.beanPromotePMList = beanPromotePMList;
        notifyDataSetChanged();
    }

    /**
     * Caches the avatar image view and both text views of one row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView img_avatar;
        private final TextView tv_name, tv_downNum;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_avatar = itemView.findViewById(R.id.item_promotePM_img_avatar);
            tv_name = itemView.findViewById(R.id.item_promotePM_tv_name);
            tv_downNum = itemView.findViewById(R.id.item_promotePM_tv_downNum);
        }
    }
}
