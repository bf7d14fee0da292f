/*
 * Adapter over a caller-supplied list that hands holder creation and item binding to subclass
 * hooks. It wires each bound row to the inherited click listener. The list is kept by reference,
 * so getItemCount reads its current size.
 */
package com.veltanix.remotelearning.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 瀑布流适配器
 */
public abstract class StaggeredGridLayoutAdapter<T> extends RecyclerViewAdapter<T> {

    protected List<T> list;

    public StaggeredGridLayoutAdapter(List<T> list) {
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Binding runs before the click handler is attached, so the hook cannot be relied on to
        // set a row click of its own; it would be replaced.
        onBindItemView(holder, list.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time rather than captured at bind time, so it
                    // stays correct after items move. It is NO_POSITION (-1) if the item has been
                    // removed.
                    onItemClickListener.onClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public abstract RecyclerView.ViewHolder onCreateHolder(ViewGroup viewGroup, int viewType);

    protected abstract void onBindHeaderView(View headerView);

    protected abstract void onBindFooterView(View footerView);

    protected abstract void onBindItemView(RecyclerView.ViewHolder viewHolder, T item);
}
