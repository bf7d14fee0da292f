/*
 * Shows the course items of the video player screen, each row a map of title, detail, path and
 * learnStatus values. A row hides its title header when the row above has the same title, and the
 * row whose path matches the static current path is drawn in orange. Tapping a row's detail text
 * resets progress fields on the host VideoPlayActivity and asks it to load that path. The fragment
 * then records the new path and index and redraws the list, so the highlight moves to that row.
 */
package com.veltanix.remotelearning.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veltanix.remotelearning.R;
import com.veltanix.remotelearning.activity.VideoPlayActivity;

import java.util.List;
import java.util.Map;

public class CourseListFragment extends Fragment {
    private ListView mListView;
    private CourseListAdapter mCourseAdapter;
    /**
     * These fields are static, so every instance shares them and they keep their last values when
     * the no-argument constructor is used; the adapter reads currentPath again on each redraw.
     */
    private static List<Map<String, String>> mList;
    private static String currentPath;

    public CourseListFragment() {

    }

    /**
     * Stores the list and highlighted path before any view exists; onCreateView hands this same
     * list object to the adapter.
     */
    public CourseListFragment(List<Map<String, String>> list,
                              String currentPath) {
        this.mList = list;
        this.currentPath = currentPath;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_list, container,
                false);
        mListView = (ListView) view.findViewById(R.id.fragment_course_listView);
        mCourseAdapter = new CourseListAdapter(getActivity(), mList);
        mCourseAdapter.setOnCourseClickListener(new CourseListAdapter.OnCourseClickListener() {
            @Override
            public void onCourseClickName(String coursename) {

            }

            // The host is cast to VideoPlayActivity, so this fragment must be attached to that
            // activity or a ClassCastException is thrown. The activity's position and status are
            // cleared and updated before it loads the new path, and only then does refresh move
            // the highlight.
            @Override
            public void onCourseClickPath(String path, int position) {
                ((VideoPlayActivity) getActivity()).lastStation = 0;
                ((VideoPlayActivity) getActivity()).learnStatus = "";
                ((VideoPlayActivity) getActivity()).updateSourceStatus();
                ((VideoPlayActivity) getActivity()).refreshInfo(path, position);
                refresh(path, position);
            }
        });
        mListView.setAdapter(mCourseAdapter);
        return view;
    }

    /**
     * Stores the path statically and the index on the host activity, then redraws the rows so
     * getView recolours them against the new path; the adapter must already exist, so onCreateView
     * has to have run.
     */
    public void refresh(String currentPath, int currentIndex) {
        CourseListFragment.currentPath = currentPath;
        ((VideoPlayActivity) getActivity()).currentIndex = currentIndex;
        mCourseAdapter.notifyDataSetChanged();
    }

    private static class CourseListAdapter extends BaseAdapter {

        private static final int VIEW_TYPE_COUNT = 1;
        private List<Map<String, String>> mCourses;
        private LayoutInflater inflater;
        private Context context;

        public CourseListAdapter(Context mContext, List<Map<String, String>> list) {
            this.mCourses = list;
            inflater = LayoutInflater.from(mContext);
            context = mContext;
        }

        @Override
        public int getCount() {
            return (mCourses == null) ? 0 : mCourses.size();
        }

        @Override
        public String getItem(int position) {
            return mCourses == null ? null : mCourses.get(position).get("title");
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CourseViewHolder newHolder = null;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_course_listview, parent, false);
                newHolder = new CourseViewHolder();
                newHolder.title = (TextView) convertView.findViewById(R.id.course_title);
                newHolder.detail = (TextView) convertView.findViewById(R.id.course_detail);
                newHolder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
                convertView.setTag(newHolder);
            } else
                newHolder = (CourseViewHolder) convertView.getTag();

            // The header shows only when this row's title differs from the previous row's, so
            // consecutive rows with one title form a group: titles A, A, B show headers on rows 0
            // and 2 only. Row 0 compares against an empty string.
            String lastTitle = "";
            if (position >= 1)
                lastTitle = mCourses.get(position - 1).get("title");

            if (!TextUtils.equals(mCourses.get(position).get("title"), lastTitle)) {
                newHolder.title.setVisibility(View.VISIBLE);
                newHolder.title.setText(mCourses.get(position).get("title"));
                newHolder.ll.setVisibility(View.VISIBLE);
            } else {
                // Both branches set visibility because a recycled row may still carry the header
                // state of the position it showed before.
                newHolder.title.setVisibility(View.GONE);
                newHolder.ll.setVisibility(View.GONE);
            }
            // Each row needs a non-null path here; the matching row gets orange detail text, and
            // every other row is reset to light gray.
            if (mCourses.get(position).get("path").equals(currentPath))
                newHolder.detail.setTextColor(ContextCompat.getColor(context, R.color.standard_orange));
            else
                newHolder.detail.setTextColor(
                        ContextCompat.getColor(context, R.color.light_gray));
            // Only a learnStatus of "2" appends the bracketed suffix; a missing, empty or other
            // status shows the detail unchanged.
            if (!TextUtils.isEmpty(mCourses.get(position).get("learnStatus")))
                if (mCourses.get(position).get("learnStatus").equals("2"))
                    newHolder.detail.setText("" + mCourses.get(position).get("detail") + "【已完成】");
                else
                    newHolder.detail.setText(mCourses.get(position).get("detail"));
            else
                newHolder.detail.setText(mCourses.get(position).get("detail"));

            // The listener sits on the detail text, not the whole row, and is rebuilt on each bind
            // so it captures this row's position; the name callback runs before the path callback,
            // and nothing happens if no listener is set.
            newHolder.detail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onCourseClickListener != null) {
                        onCourseClickListener.onCourseClickName(mCourses.get(position).get("detail"));
                        onCourseClickListener.onCourseClickPath(mCourses.get(position).get("path"), position);
                    }
                }
            });
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns 0 for every non-negative position, which is the only valid type since the
            // count is 1.
            return position < 0 ? position : VIEW_TYPE_COUNT - 1;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        public static class CourseViewHolder {
            TextView title;
            TextView detail;
            LinearLayout ll;
        }

        private OnCourseClickListener onCourseClickListener;

        public void setOnCourseClickListener(OnCourseClickListener onCourseClickListener) {
            this.onCourseClickListener = onCourseClickListener;
        }

        public interface OnCourseClickListener {
            void onCourseClickName(String coursename);

            void onCourseClickPath(String path, int position);
        }
    }

}
