/*
 * Shows the signed-in user's applications page by page, with each row giving its review state, and
 * lets the user file a new one. The Page held in applyInfo is the shared paging cursor. onCreate,
 * the refresh and load-more listeners and onActivityResult set its current page, getData requests
 * that page, and a successful response overwrites it with the server's paging figures. A refresh
 * and a return from the photo screen both call initData first, so the old rows are dropped and
 * page 1 is loaded into a new list.
 */
package com.veltanix.remotelearning.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltanix.remotelearning.R;
import com.veltanix.remotelearning.bean.ApplyInfo;
import com.veltanix.remotelearning.bean.LUser;
import com.veltanix.remotelearning.bean.Page;
import com.veltanix.remotelearning.manager.AddressManager;
import com.veltanix.remotelearning.manager.ToastManager;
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

/**
 * 申请人信息
 */
public class ApplyInfoActivity extends BaseActivity {

    private Context context = this;
    private RefreshLayout refreshLayout;
    private ListView refreshListView;
    private ApplyInfo applyInfo;
    /**
     * Rows shown by the adapter; getData appends each fetched page here, so the list grows page by
     * page until initData replaces it.
     */
    private List<ApplyInfo> applyInfoList;
    private ApplyInfoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_info);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshListView = findViewById(R.id.refreshListView);
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The Page must exist before initData and getData run, because getData reads the current
        // page from it and a null page would throw.
        applyInfo = new ApplyInfo();
        Page page = new Page();
        applyInfo.setPage(page);
        applyInfo.getPage().setCurrentPage(1);
        initData();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // The reload is posted 2000 ms later on the refresh view; initData swaps in an
                // empty list and adapter so page 1 replaces the rows instead of being appended
                // after them.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                        applyInfo.getPage().setCurrentPage(1);
                        ToastManager.showToast(context, "刷新完成");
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
                        // totalPage comes from the last successful response. With totalPage 3,
                        // load-more from page 1 or 2 requests page 2 or 3; on page 3 it marks
                        // load-more finished and shows the all-loaded message.
                        if (applyInfo.getPage().getCurrentPage() < applyInfo.getPage().getTotalPage()) {
                            applyInfo.getPage().setCurrentPage(applyInfo.getPage().getCurrentPage() + 1);
                            getData();
                        } else {
                            refreshlayout.setLoadmoreFinished(true);
                            ToastManager.showToast(context, getResources().getString(R.string.load_all));
                        }
                        refreshlayout.finishLoadmore();
                    }
                }, 2000);
            }
        });
        getData();
        TextView applyTV = findViewById(R.id.applyTV);
        applyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
    }

    private void apply() {
        // Request code 100 ties this screen's return to the reload in onActivityResult.
        startActivityForResult(new Intent(this, ApplyPhotoActivity.class), 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so the list reloads from page 1 whenever the photo
        // screen closes, whether or not an application was submitted.
        if (requestCode == 100) {
            initData();
            applyInfo.getPage().setCurrentPage(1);
            ToastManager.showToast(context, "刷新完成");
            getData();
        }
    }

    private void initData() {
        // A new list and adapter are built each time rather than clearing the old list, and
        // setting the adapter shows the empty list at once.
        applyInfoList = new ArrayList<>();
        adapter = new ApplyInfoAdapter(context, R.layout.layout_applyinfo, applyInfoList);
        refreshListView.setAdapter(adapter);
    }

    /**
     * 获取申请人信息
     */
    private void getData() {
        // The URL carries the page number read from applyInfo at call time, and the header sends
        // the stored access token.
        String getMyApplyInfoUrl = AddressManager.getStuApplyInfo(applyInfo.getPage().getCurrentPage());
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", LUser.getLUser(context).getAccessToken());
        new XY_VolleyRequest<String>(context).stringRequest(Request.Method.GET, getMyApplyInfoUrl, null, headerMap, 15000, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // resultCode is compared as the string "0"; any other value shows the server's
                    // msg and adds no rows.
                    if (jsonObject.getString("resultCode").equals("0")) {
                        JSONObject page = jsonObject.getJSONObject("page");
                        // The server's paging numbers replace the local ones, so the totalPage
                        // stored here decides whether the next load-more asks for another page.
                        applyInfo.getPage().setCurrentPage(page.getInt("currentPage"));
                        applyInfo.getPage().setPageSize(page.getInt("pageSize"));
                        applyInfo.getPage().setTotalPage(page.getInt("totalPage"));
                        applyInfo.getPage().setTotalLine(page.getInt("totalLine"));
                        Gson jsonGson = new Gson();
                        // The record array is turned back into a string for Gson to map into
                        // ApplyInfo objects, which are appended after the rows already shown.
                        List<ApplyInfo> tempList = jsonGson.fromJson(jsonObject.getJSONArray("record").toString(), new TypeToken<List<ApplyInfo>>() {
                        }.getType());
                        applyInfoList.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastManager.showToast(context, jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(context, getString(R.string.load_fail));
                }
                // Both outcomes stop the refresh spinner and re-enable load-more, so a list marked
                // as fully loaded can load further pages after a refresh.
                refreshLayout.finishRefresh();
                refreshLayout.setLoadmoreFinished(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // If loading page 3 fails, the cursor returns to 2, so the next load-more asks for
                // page 3 again; page 1 is never lowered to 0.
                if (applyInfo.getPage().getCurrentPage() > 1) { // 加载失败，页码退回
                    applyInfo.getPage().setCurrentPage(applyInfo.getPage().getCurrentPage() - 1);
                }
                refreshLayout.finishRefresh();
                refreshLayout.setLoadmoreFinished(false);
                ToastManager.showToast(context, getString(R.string.load_fail));
            }
        });
    }

    /**
     * 申请人信息适配器
     */
    private class ApplyInfoAdapter extends ArrayAdapter<ApplyInfo> {

        private int resourceID;
        private Context context;

        public ApplyInfoAdapter(Context context, int textViewResourceID, List<ApplyInfo> objects) {
            super(context, textViewResourceID, objects);
            this.resourceID = textViewResourceID;
            this.context = context;
        }

        /**
         * Each call inflates the row layout into a fresh RelativeLayout and fills title and detail
         * from the item's status. "0" means still under review, "1" means approved and shows the
         * date, and "2" shows the date with the reason as the review opinion. Any other status
         * keeps the layout's own texts.
         */
        @Override
        public View getView(int position, final View convertView, ViewGroup parent) {
            ApplyInfo apply = getItem(position);
            RelativeLayout view = new RelativeLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(resourceID, view, true);
            TextView title = view.findViewById(R.id.title);
            TextView detail = view.findViewById(R.id.detail);
            if (apply.getStatus().equals("0")) {
                title.setText("工作人员正在审核...");
                detail.setText("请耐心等待");
            } else if (apply.getStatus().equals("1")) {
                title.setText("感谢您的耐心等待，审核时间：" + apply.getApplyDate());
                detail.setText("审核意见：通过");
            } else if (apply.getStatus().equals("2")) {
                title.setText("感谢您的耐心等待，审核时间：" + apply.getApplyDate());
                detail.setText("审核意见：" + apply.getReason());
            }
            return view;
        }

        /**
         * Returning false for every position makes all rows non-clickable and non-selectable in
         * the ListView.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

    }


}
