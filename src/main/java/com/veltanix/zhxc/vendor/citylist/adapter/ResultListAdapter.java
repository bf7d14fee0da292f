/*
 * ListView adapter that lists city names from a replaceable list for search results. changeData
 * swaps in a new list and refreshes, and a null list counts as empty.
 */
package com.veltanix.zhxc.vendor.citylist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltanix.zhxc.R;
import com.veltanix.zhxc.vendor.citylist.model.City;

import java.util.List;

/**
 * 城市搜索结果
 */
public class ResultListAdapter extends BaseAdapter {
    private final Context mContext;
    private List<City> mCities;

    public ResultListAdapter(Context context, List<City> cities) {
        this.mContext = context;
        this.mCities = cities;
    }

    public void changeData(List<City> cities) {
        // Keeps the reference rather than a copy, so later changes to the passed list appear after
        // the next refresh.
        mCities = cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the adapter can exist before any results are ready.
        return mCities == null ? 0 : mCities.size();
    }

    @Override
    public City getItem(int position) {
        // A null list would throw here, but getView only asks for positions below getCount, which
        // is 0 in that case.
        return mCities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_search_result_listview, parent, false);
        }
        ((TextView) view.findViewById(R.id.tv_item_result_listview_name)).setText(getItem(position).getName());
        return view;
    }
}
