/*
 * Binds each CameraInfoBean in a list to a row by writing the camera's name into the tvCamera text
 * view.
 */
package com.dalvoza.itbgp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.bean.CameraInfoBean;

public class CameraAdapter extends BaseQuickAdapter<CameraInfoBean, BaseViewHolder> {

    /**
     * Protected, so only subclasses or classes in this package can create it.
     */
    protected CameraAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, CameraInfoBean item) {
        helper.setText(R.id.tvCamera, item.getCameraName());
    }
}
