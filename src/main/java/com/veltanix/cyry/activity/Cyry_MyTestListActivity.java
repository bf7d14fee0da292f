/*
 * Shows the examinee's past tests as a paged list with pull-to-refresh and load-more. The examinee
 * id comes from the launching Intent. The Page inside pageInfo is the only paging state: the
 * listeners set which page to ask for, getData builds the URL from it, and the success callback
 * overwrites it with the server's paging figures. Rows are appended to testList, which backs the
 * adapter, so a refresh first calls initData to swap in an empty list and a new adapter and then
 * fetches page 1 again. Both gestures wait 2000 ms before acting, and each response ends the
 * refresh and turns load-more back on.
 */
package com.veltanix.cyry.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltanix.cyry.R;
import com.veltanix.cyry.bean.Constants;
import com.veltanix.cyry.bean.MyTestList;
import com.veltanix.cyry.bean.Page;
import com.veltanix.cyry.manager.CyryAddressManager;
import com.veltanix.cyry.manager.ToastManager;
import com.veltanix.cyry.util.VolleyErrorHandler;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @Description: 我的考试页面
 */
public class Cyry_MyTestListActivity extends Cyry_BaseActivity {
    /**
     * Both gesture callbacks act on this layout, and getData's callbacks end its refresh state and
     * reset its load-more-finished flag.
     */
    private RefreshLayout refreshLayout;
    private ListView refreshListView;
    /**
     * Backs the current adapter. getData appends each page to it, and initData replaces it with a
     * fresh empty list.
     */
    private List<MyTestList> testList;
    /**
     * Used here only to hold its Page, which carries the current page, total pages, page size and
     * line count between requests.
     */
    private MyTestList pageInfo;
    private MyTestListAdapter adapter;
    private Context mContext = this;
    /**
     * Examinee id read from the "examineeBh" Intent extra and passed unchanged into every page
     * URL; it is null if the extra is absent.
     */
    private String mExamineeBh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cyry__my_test_list);
        mExamineeBh = getIntent().getStringExtra("examineeBh");
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshListView = findViewById(R.id.refreshListView);
        // The Page must be attached before initData and getData run, because getData reads
        // getPage().getCurrentPage() to build the URL.
        pageInfo = new MyTestList();
        Page page = new Page();
        pageInfo.setPage(page);
        pageInfo.getPage().setCurrentPage(1);
        initData();

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The 2000 ms delay keeps the refresh header showing before the reload starts.
                // finishRefresh is called later from getData's callbacks, not here.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The list must be cleared first because getData appends; without a new
                        // list, page 1 would be added after the rows already shown.
                        initData();
                        pageInfo.getPage().setCurrentPage(1);
                        ToastManager.showToast(mContext, "刷新完成");
                        getData();
                    }
                }, 2000);
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // currentPage and totalPage hold the values the server last reported.
                        // Example: after page 2 of 3 arrives, this sets currentPage to 3 and
                        // fetches page 3; once that response reports currentPage 3, the next pull
                        // takes the else branch.
                        if (pageInfo.getPage().getCurrentPage() != pageInfo.getPage().getTotalPage()) {
                            pageInfo.getPage().setCurrentPage(pageInfo.getPage().getCurrentPage() + 1);
                            getData();
                        } else {
                            // Marks load-more as finished so the footer stops offering more rows.
                            // The next response in getData, success or error, sets the flag back
                            // to false.
                            refreshlayout.setLoadmoreFinished(true);
                            ToastManager.showToast(mContext, "已加载全部");
                        }
                        // Runs in both branches, so the footer stops as soon as the request is
                        // sent, before the response arrives.
                        refreshlayout.finishLoadmore();
                    }
                }, 2000);
            }
        });
        // First load, using the page 1 value set above.
        getData();
    }

    /**
     * Creates a new empty list with a new adapter over it and attaches the adapter, so the
     * ListView shows nothing until getData adds rows.
     */
    private void initData() {
        testList = new ArrayList<>();
        adapter = new MyTestListAdapter(mContext, R.layout.layout_lv_mytest, testList);
        refreshListView.setAdapter(adapter);
    }

    private void getData() {
        //请求地址
        String url = CyryAddressManager.papers(pageInfo.getPage().getCurrentPage(), mExamineeBh);
        // Sends a GET with a 15000 ms timeout; the URL carries the page number and examinee id.
        // Both callbacks clear the refresh state, because the gestures leave it open.
        new XY_VolleyRequest<String>(mContext)
                .stringRequest(Request.Method.GET, url, null, null
                        , Constants.TIMEOUT_15, new XY_VolleyCallBackListener<String>() {
                            @Override
                            public void onSuccessResponse(String response) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    // Only resultCode "0" counts as success. Any other value shows
                                    // the server's msg text and leaves the list unchanged, and a
                                    // missing key throws into the catch below.
                                    if (json.getString("resultCode").equals("0")) {
                                        JSONObject record = json.getJSONObject("record");
                                        // Server values replace the local paging state, so the
                                        // load-more check compares the server's currentPage and
                                        // totalPage.
                                        pageInfo.getPage().setCurrentPage(record.getInt("currentPage"));
                                        pageInfo.getPage().setPageSize(record.getInt("pageSize"));
                                        pageInfo.getPage().setTotalPage(record.getInt("totalPage"));
                                        pageInfo.getPage().setTotalLine(record.getInt("totalLine"));

                                        Gson gson = new Gson();
                                        // The TypeToken keeps the List<MyTestList> element type
                                        // for Gson. The rows array is turned back into a string
                                        // and parsed into beans.
                                        List<MyTestList> rows = gson.fromJson((json.getJSONObject("record").getJSONArray("rows")).toString(), new TypeToken<List<MyTestList>>() {
                                        }.getType());

                                        // Appends rather than replaces, which is how successive
                                        // pages build up one list.
                                        testList.addAll(rows);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        ToastManager.showToast(mContext, json.getString("msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any JSON or parsing failure ends up here and shows the
                                    // exception's message as a toast.
                                    ToastManager.showToast(mContext, e.getLocalizedMessage());
                                }
                                // Runs after both success and a caught failure, so the refresh
                                // indicator is stopped either way.
                                refreshLayout.finishRefresh();
                                refreshLayout.setLoadmoreFinished(false);
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network failure gets the same cleanup as success, and then the
                                // error goes to VolleyErrorHandler.
                                refreshLayout.finishRefresh();
                                refreshLayout.setLoadmoreFinished(false);
                                VolleyErrorHandler.checkError(mContext, error);
                            }
                        });
    }


    /**
     * Closes the screen when the clicked view has id img_back; any other id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * Binds one MyTestList to one row built from R.layout.layout_lv_mytest.
     */
    private class MyTestListAdapter extends ArrayAdapter<MyTestList> {

        private int resourceID;

        private Context context;

        public MyTestListAdapter(Context context, int TextViewResourceID, List<MyTestList> objects) {
            super(context, TextViewResourceID, objects);
            resourceID = TextViewResourceID;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row into a new RelativeLayout and does not reuse
            // convertView.
            MyTestList item = getItem(position);
            RelativeLayout layout = new RelativeLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(resourceID, layout, true);

            TextView tv_name = layout.findViewById(R.id.tv_name);
            TextView tv_result = layout.findViewById(R.id.tv_result);
            TextView tv8 = layout.findViewById(R.id.tv8);
            TextView tv9 = layout.findViewById(R.id.tv9);
            TextView tv10 = layout.findViewById(R.id.tv10);
            TextView tv11 = layout.findViewById(R.id.tv11);
            TextView tv12 = layout.findViewById(R.id.tv12);
            TextView tv13 = layout.findViewById(R.id.tv13);
            TextView tv14 = layout.findViewById(R.id.tv14);
            TextView tv16 = layout.findViewById(R.id.tv16);
            TextView tv2 = layout.findViewById(R.id.tv2);
            TextView tv5 = layout.findViewById(R.id.tv5);
            TextView tv6 = layout.findViewById(R.id.tv6);
            TextView tv15 = layout.findViewById(R.id.tv15);

            tv_name.setText(item.getTestName());
            // Only whetherQualified "1" shows the pass label in green and hides tv15 and tv16.
            // Null or any other value shows the fail label in red.
            if (item.getWhetherQualified() != null) {
                if (item.getWhetherQualified().equals("1")) {
                    tv_result.setText("合格");
                    tv_result.setTextColor(Color.GREEN);
                    tv15.setVisibility(View.GONE);
                    tv16.setVisibility(View.GONE);
                } else {
                    tv_result.setText("不合格");
                    tv_result.setTextColor(Color.RED);
                }
            } else {
                tv_result.setText("不合格");
                tv_result.setTextColor(Color.RED);
            }
            // Scores, counts and duration are shown with unit suffixes. paperScore, sureSize,
            // errorSize and testDuration fall back to "0" in their getters.
            tv8.setText(item.getTestScore() + "分");
            tv9.setText(item.getPaperScore() + "分");
            tv10.setText(item.getQuestionNum() + "道");
            tv11.setText(item.getSureSize() + "道");
            tv12.setText(item.getErrorSize() + "道");
            tv13.setText(item.getTestDuration() + "分钟");
            tv14.setText(item.getPaperStartTime());
            // isComplete "2" is checked after the pass check, so its incomplete label in red
            // replaces whichever label was set there. It also hides the score, the correct and
            // wrong counts, tv2, tv5, tv6, tv15 and tv16.
            if (item.getIsComplete() != null) {
                if (item.getIsComplete().equals("2")) {
                    tv_result.setText("未完成");
                    tv_result.setTextColor(Color.RED);
                    tv2.setVisibility(View.GONE);
                    tv5.setVisibility(View.GONE);
                    tv6.setVisibility(View.GONE);
                    tv8.setVisibility(View.GONE);
                    tv11.setVisibility(View.GONE);
                    tv12.setVisibility(View.GONE);
                    tv15.setVisibility(View.GONE);
                    tv16.setVisibility(View.GONE);
                }
            }
            // Remarks are set only when non-empty. If tv16 was hidden above, the text is set but
            // not shown.
            if (!TextUtils.isEmpty(item.getRemarks())) {
                tv16.setText(item.getRemarks());
            }
            return layout;
        }

        /**
         * Returning false for every position makes all rows non-clickable and non-selectable.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

    }
}
