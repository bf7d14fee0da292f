/*
 * Shows the user's learning-period records as a paged list, with pull-to-refresh and load-more.
 * One LearningRecord instance is used only to hold the Page state. getData builds the request URL
 * from that state's current page and copies the server's page fields back into it. It then appends
 * the decoded records to the list behind the adapter. Refresh rebuilds the list and adapter
 * through initData, resets to page 1 and fetches again; load-more advances the page only while it
 * is below the server's total page count.
 */
package com.veltanix.remotelearning.activity;

import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltanix.remotelearning.R;
import com.veltanix.remotelearning.bean.LUser;
import com.veltanix.remotelearning.bean.LearningRecord;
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

public class LearningRecordActivity extends BaseActivity {

    /**
     * The activity itself, used for toasts, for the adapter and for looking up the stored user and
     * token.
     */
    private Context context = LearningRecordActivity.this;
    private ImageView backImg;
    private RefreshLayout refreshLayout;
    private ListView refreshListView;
    private LearningRecordAdapter adapter;
    private List<LearningRecord> learningRecordList;
    /**
     * Never displayed; it only carries the Page whose current and total page numbers drive every
     * request and every load-more decision.
     */
    private LearningRecord learningRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_record);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshListView = findViewById(R.id.refreshListView);
        backImg = findViewById(R.id.back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The Page must exist and be set to 1 before the first getData call, because getData reads
        // the current page to build the URL.
        learningRecord=new LearningRecord();
        Page page = new Page();
        learningRecord.setPage(page);
        learningRecord.getPage().setCurrentPage(1);
        initData();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // The refresh work is posted to run 2000 ms later on the refresh layout's view;
                // the spinner is stopped later from getData's callbacks, not here.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // initData must come before getData: the success callback appends to
                        // whatever list the field points to, so without a fresh list the reloaded
                        // page 1 would be added after the old rows.
                        initData();
                        learningRecord.getPage().setCurrentPage(1);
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
                        // For example, current 2 and total 3 requests page 3, while current 3 and
                        // total 3 marks load-more as finished and shows the load_all message
                        // instead.
                        if (learningRecord.getPage().getCurrentPage() < learningRecord.getPage().getTotalPage()) {
                            learningRecord.getPage().setCurrentPage(learningRecord.getPage().getCurrentPage() + 1);
                            getData();
                        } else {
                            refreshlayout.setLoadmoreFinished(true);
                            ToastManager.showToast(context, getResources().getString(R.string.load_all));
                        }
                        // Called right away in both branches, so the load-more indicator stops
                        // before the request for the next page has answered.
                        refreshlayout.finishLoadmore();
                    }
                }, 2000);
            }
        });
        getData();
    }

    private void initData() {
        learningRecordList = new ArrayList<>();
        adapter = new LearningRecordAdapter(context, R.layout.layout_learning_record_list, learningRecordList);
        refreshListView.setAdapter(adapter);
    }

    private void getData() {

        // The page number goes into the URL; the POST body is an empty JSON object built from an
        // empty map.
        String url = AddressManager.periodInfo(learningRecord.getPage().getCurrentPage());
        Map<String, String> map = new HashMap<>();
        JSONObject jObj = new JSONObject(map);

        Map<String, String> headers = new HashMap<>();
        // The stored user's access token is sent as the Authorization header; the 15000 passed
        // below is the request timeout in milliseconds.
        headers.put("Authorization", LUser.getLUser(context).getAccessToken());
        new XY_VolleyRequest<JSONObject>(context)
                .jsonObjectRequest(Request.Method.POST, url, jObj, headers, 15000, new XY_VolleyCallBackListener<JSONObject>() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        try {
                            // Only resultCode "0" is treated as success; any other code shows the
                            // server's msg text and leaves the list unchanged.
                            if (response.getString("resultCode").equals("0")) {
                                JSONObject pageObject = response.getJSONObject("page");
                                // The server's page values replace the local ones, so the
                                // totalPage stored here is what the next load-more check compares
                                // against.
                                learningRecord.getPage().setCurrentPage(pageObject.getInt("currentPage"));
                                learningRecord.getPage().setPageSize(pageObject.getInt("pageSize"));
                                learningRecord.getPage().setTotalPage(pageObject.getInt("totalPage"));
                                learningRecord.getPage().setTotalLine(pageObject.getInt("totalLine"));
                                List<LearningRecord> tempList = new Gson().fromJson(response.getJSONArray("record").toString(), new TypeToken<List<LearningRecord>>() {
                                }.getType());
                                // New records are appended rather than replacing the list, which
                                // is how pages accumulate during load-more.
                                learningRecordList.addAll(tempList);
                                adapter.notifyDataSetChanged();

                            } else {
                                ToastManager.showToast(context, response.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastManager.showToast(context, getString(R.string.load_fail));
                        }
                        // Both outcomes stop the refresh spinner and re-enable load-more, which
                        // clears a "finished" state set after the last page.
                        refreshLayout.finishRefresh();
                        refreshLayout.setLoadmoreFinished(false);

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Undoes the page increment made by load-more so the next attempt asks for
                        // the same page again, e.g. a failed page 3 sets the counter back to 2;
                        // page 1 is never lowered to 0.
                        if (learningRecord.getPage().getCurrentPage() > 1) { // 加载失败，页码退回
                            learningRecord.getPage().setCurrentPage(learningRecord.getPage().getCurrentPage() - 1);
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.setLoadmoreFinished(false);
                        ToastManager.showToast(context, getString(R.string.load_fail));
                    }
                });
    }

    /**
     * Adapter over learningRecordList; onCreate and refresh replace both the list and this adapter
     * together through initData.
     */
    private class LearningRecordAdapter extends ArrayAdapter<LearningRecord> {

        private int resourceID;
        private Context context;

        public LearningRecordAdapter(Context context, int textViewResourceID, List<LearningRecord> objects) {
            super(context, textViewResourceID, objects);
            resourceID = textViewResourceID;
            this.context = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LearningRecord learningRecord = getItem(position);
            // convertView is not reused, so each call inflates a new row into a new
            // RelativeLayout.
            RelativeLayout layout = new RelativeLayout(getContext());
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            li.inflate(resourceID, layout, true);
            TextView dateTV = layout.findViewById(R.id.dateTV);
            TextView timeTV = layout.findViewById(R.id.timeTV);
            TextView stateTV = layout.findViewById(R.id.stateTV);
            String courseName;
            // An empty course value drops the course prefix entirely rather than showing it blank.
            if (TextUtils.isEmpty(learningRecord.getCourseValue())) {
                courseName ="";
            } else {
                courseName = "科目" + learningRecord.getCourseValue() + " ";
            }
            // With no end time the row shows the start time, or 暂无 if that is empty, followed by
            // 未签退, and the status label has no value after it.
            if (TextUtils.isEmpty(learningRecord.getEndTime())) {
                if (TextUtils.isEmpty(learningRecord.getStartTime())) {
                    dateTV.setText("暂无---未签退");
                } else {
                    dateTV.setText(learningRecord.getStartTime()+ "---未签退");
                }
                stateTV.setText(courseName + "学时状态：");
            } else {
                // Keeps the end time from its first space onward, space included, so "day 10:30"
                // is shown as " 10:30"; the value is expected to contain a space.
                String endDate = learningRecord.getEndTime().substring(learningRecord.getEndTime().indexOf(" "));
                if (TextUtils.isEmpty(learningRecord.getStartTime())) {
                    dateTV.setText("暂无---" + endDate);
                } else {
                    dateTV.setText(learningRecord.getStartTime() + "---" +endDate);
                }
                // Status "1" is shown as 有效, adding the remark in brackets only when one exists;
                // status "2" is shown as 无效 with the remark always appended. Any other value
                // leaves stateTV as the layout defines it.
                if(learningRecord.getPeriodStatus().equals("1")){
                    if(TextUtils.isEmpty(learningRecord.getRemark())){
                        stateTV.setText(courseName+"学时状态：有效");
                    }else{
                        stateTV.setText(courseName+"学时状态：有效(" + learningRecord.getRemark() + ")");
                    }
                }else if(learningRecord.getPeriodStatus().equals("2")){
                    stateTV.setText(courseName+"学时状态：无效(" + learningRecord.getRemark() + ")");
                }
            }
            // The period time is shown with a 分 suffix when present and cleared otherwise, so rows
            // never keep stale text.
            if(TextUtils.isEmpty(learningRecord.getPeriodTime())){
                timeTV.setText("");
            }else {
                timeTV.setText("有效时长" + learningRecord.getPeriodTime() + "分");
            }
            return layout;
        }

        /**
         * Every row reports itself disabled, so list items cannot be clicked or selected.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

}
