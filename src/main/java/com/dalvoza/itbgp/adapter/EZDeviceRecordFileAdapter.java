/*
 * Fills list rows from EZDeviceRecordFile items, showing each record file's formatted start and
 * stop time and a thumbnail. The thumbnail is loaded with Glide from imageUrl when that field is
 * non-empty. Otherwise a fixed launcher icon is shown. setFileList swaps the whole backing list
 * and redraws every row.
 */
package com.dalvoza.itbgp.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.util.TimeFormatter;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.util.List;

public class EZDeviceRecordFileAdapter extends BaseQuickAdapter<EZDeviceRecordFile, BaseViewHolder> {

    private String imageUrl;

    public EZDeviceRecordFileAdapter(@Nullable List<EZDeviceRecordFile> data) {
        super(R.layout.item_ez_file, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EZDeviceRecordFile item) {
        helper.setText(R.id.tvBeginTime, TimeFormatter.formatDateTime(item.getStartTime()))
                .setText(R.id.tvEndTime, TimeFormatter.formatDateTime(item.getStopTime()));
        ImageView imageView = helper.getView(R.id.ivThumb);
        if (!TextUtils.isEmpty(imageUrl)) {
            // Uses the application context, so the image request follows the app's lifetime rather
            // than that of the hosting screen.
            Glide.with(mContext.getApplicationContext()).load(imageUrl).into(imageView);
        } else {
            imageView.setImageResource(R.mipmap.ic_launcher);
        }
    }

    public void setFileList(List<EZDeviceRecordFile> list) {
        // Assigns the passed list itself as the adapter's data instead of copying its items, so
        // later changes to that list appear on the next redraw.
        mData = list;
        notifyDataSetChanged();
    }
}
