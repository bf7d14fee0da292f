/*
 * Shows a paged discussion list for one course material and lets the user post a new entry. The
 * course, courseware and material ids come from the constructor or, when the fragment is
 * recreated, from the ids array in its arguments. Each page is fetched by POST and appended to
 * discussList, while the Page inside a shared Discuss object tracks the current and total page
 * counts used by pull-to-refresh and load-more. Refreshing, posting successfully or calling
 * refreshView replaces the list and adapter with empty ones and loads page 1 again.
 */
package com.veltanix.remotelearning.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltanix.remotelearning.R;
import com.veltanix.remotelearning.bean.Discuss;
import com.veltanix.remotelearning.bean.LUser;
import com.veltanix.remotelearning.bean.Page;
import com.veltanix.remotelearning.manager.AddressManager;
import com.veltanix.remotelearning.manager.ToastManager;
import com.veltanix.remotelearning.util.StringUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DiscussFragment extends Fragment {
    /**
     * Only materialid goes into list requests; all three ids are sent when posting.
     */
    private String courseid;
    private String coursewarecode;
    private String materialid;
    private RefreshLayout refreshLayout;
    private ListView refreshListView;
    private List<Discuss> discussList;
    private DiscussListAdapter adapter;
    private Button discussBtn;
    /**
     * Used here only for paging: its Page holds the page number to request and the totals from the
     * last response.
     */
    private Discuss discuss;

    public DiscussFragment() {
    }

    public DiscussFragment(String courseid, String coursewarecode, String materialid) {
        this.courseid = courseid;
        this.coursewarecode = coursewarecode;
        this.materialid = materialid;
        Bundle args = new Bundle(); // 系统重建时用无参构造，参数由此恢复
        args.putStringArray("ids", new String[]{courseid, coursewarecode, materialid});
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discuss, container, false);
        // When materialid is null, as after the no-argument constructor, the ids are read back in
        // the order the constructor stored them: course, courseware, material.
        if (materialid == null && getArguments() != null) {
            String[] ids = getArguments().getStringArray("ids");
            courseid = ids[0];
            coursewarecode = ids[1];
            materialid = ids[2];
        }
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshListView = (ListView) view.findViewById(R.id.refreshListView);
        discussBtn = (Button) view.findViewById(R.id.discussBtn);

        discussBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discuss();
            }
        });

        // Paging must exist before getData and the listeners run, since each of them reads the
        // current page.
        discuss = new Discuss();
        Page page = new Page();
        discuss.setPage(page);
        discuss.getPage().setCurrentPage(1);

        // initData runs first, so discussList and the adapter exist before the first response
        // appends to them.
        initData();

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // After a fixed 2000 ms delay, the list is emptied and page 1 is requested again;
                // getData's callbacks stop the refresh indicator once the response arrives.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                        discuss.getPage().setCurrentPage(1);
                        ToastManager.showToast(getActivity(), "刷新完成");
                        getData();
                    }
                }, 2000);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(final RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Asks for the next page only while the current page is below the last
                        // reported total; on page 3 of 3 no request is made and load-more is
                        // marked finished. finishLoadmore runs right after the request is sent,
                        // without waiting for its response.
                        if (discuss.getPage().getCurrentPage() < discuss.getPage().getTotalPage()) {
                            discuss.getPage().setCurrentPage(discuss.getPage().getCurrentPage() + 1);
                            getData();
                        } else {
                            refreshlayout.setLoadmoreFinished(true);
                            ToastManager.showToast(getActivity(), getResources().getString(R.string.load_all));
                        }
                        refreshlayout.finishLoadmore();
                    }
                }, 2000);
            }
        });
        getData();
        return view;
    }

    /**
     * Switches to another material and reloads page 1 into an empty list; it uses views and paging
     * state made in onCreateView, so it must be called after that.
     */
    public void refreshView(String courseid, String coursewarecode, String materialid) {
        this.courseid = courseid;
        this.coursewarecode = coursewarecode;
        this.materialid = materialid;
        initData();
        discuss.getPage().setCurrentPage(1);
        getData();
    }

    /**
     * adapter初始化
     */
    private void initData() {
        discussList = new ArrayList<>();
        adapter = new DiscussListAdapter(getActivity(), R.layout.layout_discuss_list, discussList);
        refreshListView.setAdapter(adapter);
    }

    /**
     * Requests whatever page the Page object holds, so callers set the page first; the page number
     * goes into the URL and the material id into the JSON body.
     */
    private void getData() {
        String url = AddressManager.discussList(discuss.getPage().getCurrentPage());
        Map<String, String> params = new HashMap<>();
        params.put("materialid", materialid);
        JSONObject jsonObject = new JSONObject(params);
        Map<String, String> headParams = new HashMap<>();
        headParams.put("Authorization", LUser.getLUser(getActivity()).getAccessToken());

        new XY_VolleyRequest<>(getActivity()).jsonObjectRequest(Request.Method.POST, url,
                jsonObject, headParams, 15 * 1000, new XY_VolleyCallBackListener<JSONObject>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (discuss.getPage().getCurrentPage() > 1) { // 加载失败，页码退回
                            discuss.getPage().setCurrentPage(discuss.getPage().getCurrentPage() - 1);
                        }
                        // Re-enabling load-more after a failure lets the user try the same page
                        // again.
                        refreshLayout.finishRefresh();
                        refreshLayout.setLoadmoreFinished(false);
                        ToastManager.showToast(getActivity(), getString(R.string.load_fail));
                    }

                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        try {
                            if (response.getString("resultCode").equals("0")) {
                                JSONObject data = response.getJSONObject("page");
                                // The server's page figures replace the local ones, so later
                                // load-more checks compare against this totalPage.
                                discuss.getPage().setCurrentPage(data.getInt("currentPage"));
                                discuss.getPage().setPageSize(data.getInt("pageSize"));
                                discuss.getPage().setTotalPage(data.getInt("totalPage"));
                                discuss.getPage().setTotalLine(data.getInt("totalLine"));
                                Gson gson = new Gson();
                                // Gson maps the record array onto Discuss objects, which are
                                // appended; a refresh shows only fresh rows because initData
                                // emptied the list beforehand.
                                List<Discuss> list = gson.fromJson(response.getJSONArray("record").toString(), new TypeToken<List<Discuss>>() {
                                }.getType());
                                discussList.addAll(list);
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastManager.showToast(getActivity(), response.getString("msg"));
                            }
                        } catch (Exception e) {
                            // Parse errors are only logged and no toast appears, but the lines
                            // after the try still stop the refresh indicator.
                            e.printStackTrace();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.setLoadmoreFinished(false);
                    }
                });
    }

    /**
     * Opens a text-input dialog; empty input is ignored, and any other text goes to publicDiscuss.
     */
    private void discuss() {
        new MaterialDialog.Builder(getActivity())
                .title("讨论")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .negativeText("取消")
                .positiveText("发送")
                .widgetColor(ContextCompat.getColor(getActivity(), R.color.standard_orange))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.light_gray))
                .positiveColor(ContextCompat.getColor(getActivity(), R.color.standard_orange))
                .input("发表讨论内容", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input))
                            publicDiscuss(String.valueOf(input));
                    }
                })
                .show();
    }

    private void publicDiscuss(String discusscontent) {
        // Text longer than 100 is refused with a toast before any request is made, while exactly
        // 100 is accepted. length() counts UTF-16 units, so a character outside the Basic
        // Multilingual Plane counts as two.
        if (discusscontent.length() > 100) {
            ToastManager.showToast(getActivity(), "不能超过100字");
            return;
        }
        String url = AddressManager.submitDiscuss();
        Map<String, String> params = new HashMap<>();
        params.put("courseid", courseid);
        params.put("coursewarecode", coursewarecode);
        params.put("materialid", materialid);
        params.put("discusscontent", discusscontent);
        JSONObject jsonObject = new JSONObject(params);
        Map<String, String> headParams = new HashMap<>();
        headParams.put("Authorization", LUser.getLUser(getActivity()).getAccessToken());

        new XY_VolleyRequest<>(getActivity()).jsonObjectRequest(Request.Method.POST, url,
                jsonObject, headParams, 15 * 1000, new XY_VolleyCallBackListener<JSONObject>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastManager.showToast(getActivity(), "提交失败");
                    }

                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        try {
                            // The server's msg is shown for every response that parses. Only
                            // resultCode "0" then reloads page 1 into an empty list and shows a
                            // long toast. A missing key lands in the catch and shows the failure
                            // text.
                            ToastManager.showToast(getActivity(), response.getString("msg"));
                            if (response.getString("resultCode").equals("0")) {
                                initData();
                                discuss.getPage().setCurrentPage(1);
                                ToastManager.showLongToast(getActivity(), "感谢您的参与，您的讨论可能要经过一段时间才会显示在本页上。");
                                getData();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastManager.showToast(getActivity(), "提交失败");
                        }
                    }
                });
    }

    /**
     * Adapter
     */
    private class DiscussListAdapter extends ArrayAdapter<Discuss> {
        private Context mContext;
        private int resourceID;

        /**
         * ArrayAdapter displays the list it was given, so entries appended to discussList appear
         * after notifyDataSetChanged; the layout id is kept for inflating each row.
         */
        public DiscussListAdapter(Context context, int textViewResourceID, List<Discuss> objects) {
            super(context, textViewResourceID, objects);
            resourceID = textViewResourceID;
            mContext = context;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, final View convertView, ViewGroup parent) {
            // Each call builds a fresh RelativeLayout and inflates the row layout into it;
            // convertView is not used, so no row views are reused.
            Discuss item = getItem(position);
            RelativeLayout layout = new RelativeLayout(mContext);
            if (mContext == null)
                return layout;
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(resourceID, layout, true);

            TextView stuname = (TextView) layout.findViewById(R.id.stunameTV);
            TextView date = (TextView) layout.findViewById(R.id.dateTV);
            TextView content = (TextView) layout.findViewById(R.id.contentTV);

            // The creator name goes through StringUtil.replaceLastName before display; the date
            // and content are shown as received.
            stuname.setText(StringUtil.replaceLastName(item.getCreateperson()));
            date.setText(item.getCreatedate());
            content.setText(item.getDiscusscontent());

            return layout;
        }
    }
}
