/*
 * Shows the video formats of one HttpBeanResolution as rows in a dialog. isVip decides both the
 * row text and what a tap reports. A tap writes a mode into the static ResolutionDialog.what and a
 * value into ResolutionDialog.obj, then dismisses the dialog. With isVip 1, the value is the video
 * format, joined to the first audio format when one exists. With isVip 0, it is the video's direct
 * url. Other isVip values set no text and a tap only dismisses.
 */
package com.torroro.shadow.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torroro.shadow.R;
import com.torroro.shadow.bean.HttpBeanResolution;
import com.torroro.shadow.view.home.ResolutionDialog;

import java.util.List;

public class ResolutionAdapter extends RecyclerView.Adapter<ResolutionAdapter.ViewHolder> {
    private final int isVip;
    private final Context context;
    private final List<HttpBeanResolution.VideoDTO> videoList;
    private final Dialog dialog;
    private final HttpBeanResolution beanResolution;

    public ResolutionAdapter(Dialog dialog, Context context, int isVip, HttpBeanResolution beanResolution) {
        this.dialog = dialog;
        this.context = context;
        this.isVip = isVip;
        this.beanResolution = beanResolution;
        // Taken once at construction, so the row count is fixed for this adapter's lifetime.
        videoList = beanResolution.getVideo();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_resolution, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TextView tv = holder.getTextView();
        if(isVip == 1) {
            // With isVip 1, the row shows only the extension with a "P" suffix and no audio note.
            tv.setText(videoList.get(position).getSimpleExtension() + "P");
        } else if(isVip == 0) {
            String text;
            // Rows that are video-only are labelled as having no audio. The others are labelled as
            // having audio and drawn in blue.
            if(videoList.get(position).getVideoOnly()) {
                text = videoList.get(position).getSimpleExtension() + "P  (无音频)";
                // The layout's colour, so a recycled view never keeps blue on a row without audio.
                tv.setTextColor(Color.BLACK);
            } else {
                text = videoList.get(position).getSimpleExtension() + "P  (有音频)";
                tv.setTextColor(Color.BLUE);
            }
            tv.setText(text);
        }

        tv.setOnClickListener(view -> {
            if(isVip == 1) {
                String url;
                // With audio present, the two formats are joined by "+". For example, video "v"
                // and first audio "a" give "v+a". An empty audio list sends the video format
                // alone.
                if(beanResolution.getAudio().size() != 0) {
                    url =  videoList.get(position).getFormat() + "+" +
                            beanResolution.getAudio().get(0).getFormat();
                } else {
                    url =  videoList.get(position).getFormat();
                }
                // what and obj are written before dismiss, so the values are in place when the
                // dialog closes.
                ResolutionDialog.what = 1;
                ResolutionDialog.obj = url;
            } else if(isVip == 0) {
                ResolutionDialog.what = 2;
                ResolutionDialog.obj = videoList.get(position).getUrl();
            }
            dialog.dismiss();
        });
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_resolution;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_resolution = itemView.findViewById(R.id.item_Resolution_tv);
        }

        /**
         * Exposes the row's only text view, which is also the click target.
         */
        public TextView getTextView() {
            return tv_resolution;
        }
    }
}
