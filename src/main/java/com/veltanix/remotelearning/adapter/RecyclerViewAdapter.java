/*
 * Abstract RecyclerView adapter base holding an optional item-click listener; subclasses decide
 * when to call it with a position.
 */
package com.veltanix.remotelearning.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView适配器基类，带条目点击
 */
public abstract class RecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until set; the subclass shown checks for null before calling it.
     */
    protected OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
