/*
 * Feeds an ExpandableListView from a list of group titles and a map of child items keyed by group
 * position. Group rows use the app's own layout with one text view, child rows use the platform's
 * two-line item showing title and content, and no child can be selected.
 */
package lannonor.com.jslc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import lannonor.com.jslc.R;
import lannonor.com.jslc.bean.ChildItem;

import java.util.List;
import java.util.Map;

public class TimingExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> groupList;
    /**
     * Keyed by group position, not by title: each index from 0 to groupList.size() - 1 needs a
     * list here, because the count and lookup methods below call get and use the result directly.
     */
    private Map<Integer, List<ChildItem>> childMap;

    public TimingExpandableListAdapter(Context context, List<String> groupList, Map<Integer, List<ChildItem>> childMap) {
        this.context = context;
        this.groupList = groupList;
        this.childMap = childMap;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childMap.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childMap.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are only positions, which is why hasStableIds returns false: after the lists change, the
     * same id may name another item.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row skips inflation; its text and padding are set again below on every call,
        // so a reused row never keeps its former group's title.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_timing_listview, parent, false);
        }
        TextView tv = convertView.findViewById(R.id.jslc_tv);
        tv.setText(groupList.get(groupPosition));
        // The left padding of 30 is in pixels, so the indent looks smaller on denser screens.
        tv.setPadding(30, 0, 0, 0);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ChildItem item = childMap.get(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getTitle());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getContent());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
