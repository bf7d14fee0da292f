/*
 * Supplies list rows from a list of strings, one text cell per entry, and highlights at most one
 * row. setSelectedIndex stores the chosen position and asks the list to redraw, and getView
 * compares each position against it. The list reference is kept as given and read on every call,
 * so edits to it show after the next redraw.
 */
package lannonor.com.jslc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import lannonor.com.jslc.R;

import java.util.List;

public class TimingMenuAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedIndex;

    public TimingMenuAdapter(Context context,List<String> items) {
        this.context = context;
        this.items = items;
        selectedIndex = -1;
    }

    /**
     * notifyDataSetChanged makes visible rows rebind, which clears the old highlight and draws the
     * new one.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A recycled row carries its holder in its tag, so the text view lookup only runs when a
        // row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_timing_listview,
                    null);
            viewHolder = new ViewHolder();
            viewHolder.tv = convertView
                    .findViewById(R.id.jslc_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches set background and text colour because a recycled row may still show the
        // other state; the colours are ARGB, opaque white when highlighted and opaque black
        // otherwise.
        if (selectedIndex != -1 && position == selectedIndex) {
            viewHolder.tv.setBackgroundResource(R.drawable.orange_bk);
            viewHolder.tv.setTextColor(0xffffffff);
        } else {
            viewHolder.tv.setBackgroundResource(R.drawable.border_timing_table);
            viewHolder.tv.setTextColor(0xff000000);
        }
        viewHolder.tv.setText(items.get(position));
        // Padding is set after the background because setting a background drawable can replace
        // the view's padding.
        viewHolder.tv.setPadding(30, 0, 0, 0);
        return convertView;
    }

    private class ViewHolder {
        TextView tv;
    }
}
