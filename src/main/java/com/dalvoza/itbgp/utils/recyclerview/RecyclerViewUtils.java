/*
 * Wires a RecyclerView in one call: a WrapContentLinearLayoutManager built from the context, an
 * optional item decoration, then the adapter, and returns the same view for chaining.
 */
package com.dalvoza.itbgp.utils.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * RecyclerView 通用方案
 */
public class RecyclerViewUtils {

    public static RecyclerView setupRecyclerView(Context context, RecyclerView recyclerView, BaseQuickAdapter adapter,
                                                 RecyclerView.ItemDecoration itemDecoration) {
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context));
        // A null decoration is skipped.
        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }
}
