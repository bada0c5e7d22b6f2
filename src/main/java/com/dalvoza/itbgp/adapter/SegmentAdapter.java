/*
 * Shows SegmentBean items in the same row layout as the record-file list, with begin and end times
 * formatted by TimeFormatter.formatSegmentTime. All rows share one imageUrl. setImageUrl stores it
 * and redraws every row, and until it holds a non-empty value each row shows the launcher icon.
 * setSegments replaces the backing list and redraws.
 */
package com.dalvoza.itbgp.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.bean.SegmentBean;
import com.dalvoza.itbgp.util.TimeFormatter;

import java.util.List;

public class SegmentAdapter extends BaseQuickAdapter<SegmentBean, BaseViewHolder> {

    private String imageUrl;

    public SegmentAdapter(@Nullable List<SegmentBean> data) {
        super(R.layout.item_ez_file, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SegmentBean item) {
        helper.setText(R.id.tvBeginTime, TimeFormatter.formatSegmentTime(item.getBeginTime()))
                .setText(R.id.tvEndTime, TimeFormatter.formatSegmentTime(item.getEndTime()));
        ImageView imageView = helper.getView(R.id.ivThumb);
        if (!TextUtils.isEmpty(imageUrl)) {
            // Loads through the application context, so the request follows the app's lifetime
            // rather than the screen's.
            Glide.with(mContext.getApplicationContext()).load(imageUrl).into(imageView);
        } else {
            imageView.setImageResource(R.mipmap.ic_launcher);
        }
    }

    public void setSegments(List<SegmentBean> list) {
        mData = list;
        notifyDataSetChanged();
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        notifyDataSetChanged();
    }
}
