/*
 * ListView adapter in which row 0 shows the located city and a relocate control, and each later
 * row shows one city from the caller's list, shifted down by one. The constructor maps each first
 * pinyin letter to that letter's first row. This lets a letter lookup jump to the group and lets
 * rows show a letter header only at the start of each group. The state set through
 * updateLocateState drives row 0's text and clicks. The listener receives city picks, relocate
 * requests and permission requests. The city list needs to be ordered by pinyin so that each
 * letter's cities sit together.
 */
package com.veltanix.zhxc.vendor.citylist.adapter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veltanix.zhxc.R;
import com.veltanix.zhxc.vendor.citylist.model.City;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 城市列表：第一行是定位城市，其余按拼音首字母分组
 */
public class CityListAdapter extends BaseAdapter {
    /**
     * Location state codes; they are only compared for equality.
     */
    public static final int LOCATING = 111;
    public static final int FAILED = 666;
    public static final int SUCCESS = 888;

    private final Context mContext;
    private final List<City> mCities;
    private final Map<String, Integer> letterIndexes = new HashMap<>();
    private OnCityClickListener onCityClickListener;
    private int locateState = LOCATING;
    private String locatedCity;

    public CityListAdapter(Context context, List<City> cities) {
        this.mContext = context;
        this.mCities = cities;
        // A lookup of "定位" returns row 0, the location row.
        letterIndexes.put("定位", 0);
        for (int i = 0; i < cities.size(); i++) {
            String letter = getLetter(cities.get(i));
            if (!letterIndexes.containsKey(letter)) {
                // The i + 1 allows for row 0. If the cities at indexes 0 to 2 start with A and the
                // one at index 3 starts with B, then A maps to row 1 and B to row 4.
                letterIndexes.put(letter, i + 1);
            }
        }
    }

    private static String getLetter(City city) {
        // An empty pinyin makes substring throw, and a null one throws too. Locale.US keeps
        // uppercasing independent of the device locale.
        return city.getPinyin().substring(0, 1).toUpperCase(Locale.US);
    }

    public void updateLocateState(int state, String city) {
        this.locateState = state;
        this.locatedCity = city;
        // Only row 0 depends on this state, but refreshing the whole list is what redraws it.
        notifyDataSetChanged();
    }

    public int getLetterPosition(String letter) {
        Integer position = letterIndexes.get(letter);
        // Returns -1 for letters that have no city in the list.
        return position == null ? -1 : position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep recycled views apart, so a city row is never handed back for row 0,
        // or the other way round.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getCount() {
        // One extra row for the location entry.
        return mCities.size() + 1;
    }

    @Override
    public City getItem(int position) {
        return position == 0 ? null : mCities.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (position == 0) {
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_locate_city, parent, false);
            }
            TextView cityTV = (TextView) view.findViewById(R.id.tv_located_city);
            TextView relocateTV = (TextView) view.findViewById(R.id.tv_relocate);
            // SUCCESS shows the city and FAILED shows "定位失败"; LOCATING, or any other value, shows
            // "正在定位…".
            cityTV.setText(locateState == SUCCESS ? locatedCity : locateState == FAILED ? "定位失败" : "正在定位…");
            // The relocate control is hidden only while locating.
            relocateTV.setVisibility(locateState == LOCATING ? View.GONE : View.VISIBLE);
            cityTV.setOnClickListener(v -> {
                // The listener receives the label's current text, so in the FAILED state it gets
                // "定位失败" rather than a city name.
                if (locateState != LOCATING && onCityClickListener != null) {
                    onCityClickListener.onCityClick(cityTV.getText().toString());
                }
            });
            relocateTV.setOnClickListener(v -> {
                if (onCityClickListener == null) {
                    return;
                }
                // Relocating calls onLocateClick only when fine location permission is granted;
                // otherwise the listener is asked to request the permission.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    onCityClickListener.onLocateClick();
                } else {
                    onCityClickListener.requestPermissions();
                }
            });
            return view;
        }
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_city_listview, parent, false);
        }
        final City city = getItem(position);
        TextView letterTV = (TextView) view.findViewById(R.id.tv_item_city_listview_letter);
        TextView nameTV = (TextView) view.findViewById(R.id.tv_item_city_listview_name);
        String letter = getLetter(city);
        letterTV.setText(letter);
        // The header shows only on the group's first row. With B mapped to 4, row 4 shows "B" and
        // row 5 hides it.
        letterTV.setVisibility(letterIndexes.get(letter) == position ? View.VISIBLE : View.GONE);
        nameTV.setText(city.getName());
        // The click listener is set again on every bind, so a recycled row never keeps the
        // previous city.
        nameTV.setOnClickListener(v -> {
            if (onCityClickListener != null) {
                onCityClickListener.onCityClick(city.getName());
            }
        });
        return view;
    }

    public void setOnCityClickListener(OnCityClickListener listener) {
        this.onCityClickListener = listener;
    }

    public interface OnCityClickListener {
        void onCityClick(String name);

        void onLocateClick();

        void requestPermissions();
    }
}
