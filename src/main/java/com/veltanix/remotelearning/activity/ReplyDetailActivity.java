/*
 * Shows one post, whose author, date and content come from the launching intent, with a paged list
 * of replies under it. When opened from the play view, the user can also send a new ask.
 * isFromQuestion picks between the ask-list and student-reply endpoints and decides which body
 * keys are sent. isPlayView picks material id over the student id, and when false it hides the
 * reply button. A single Ask object holds only the Page state shared by refresh, load-more and the
 * response handler. A successful submit rebuilds the list and reloads page 1.
 */
package com.veltanix.remotelearning.activity;

import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltanix.remotelearning.R;
import com.veltanix.remotelearning.bean.Ask;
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

public class ReplyDetailActivity extends BaseActivity {


    /**
     * Intent extra keys that callers use to pass ids, the header text and the two mode flags into
     * this screen.
     */
    public static final String EXTRA_COURSE_ID = "courseid";
    public static final String EXTRA_COURSEWARE_CODE = "coursewarecode";
    public static final String EXTRA_MATERIAL_ID = "materialid";
    public static final String EXTRA_REPLY_ID = "replyid";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_DATE = "date";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_ISPLAYVIEW = "isPlayView";
    public static final String EXTRA_ISFROMQUESTION = "isFromQuestion";

    /**
     * These defaults are overwritten in onCreate; getStringExtra returns null when an extra is
     * absent.
     */
    private String materialid = "";
    private String replyid = "";
    private boolean isPlayView = false;
    private boolean isFromQuestion = true;
    private Context context = ReplyDetailActivity.this;
    private ImageView backImg;
    private Button replyBtn;
    private RefreshLayout refreshLayout;
    private ListView refreshListView;
    private AskListAdapter adapter;
    private List<Ask> askList;
    private Ask ask;
    private TextView stuTV, dateTV, contentTV, titleTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_detail);
        materialid = getIntent().getStringExtra(EXTRA_MATERIAL_ID);
        replyid = getIntent().getStringExtra(EXTRA_REPLY_ID);
        isPlayView = getIntent().getBooleanExtra(EXTRA_ISPLAYVIEW, false);
        // Defaults to the question mode when the caller does not set the flag.
        isFromQuestion = getIntent().getBooleanExtra(EXTRA_ISFROMQUESTION, true);
        backImg = findViewById(R.id.back);
        stuTV = findViewById(R.id.stunameTV);
        dateTV = findViewById(R.id.dateTV);
        contentTV = findViewById(R.id.contentTV);
        titleTV = findViewById(R.id.titleTV);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshListView = findViewById(R.id.refreshListView);
        replyBtn = findViewById(R.id.replyBtn);

        // The header is filled only from intent extras, not from the server response.
        stuTV.setText(getIntent().getStringExtra(EXTRA_NAME));
        dateTV.setText(getIntent().getStringExtra(EXTRA_DATE));
        contentTV.setText(getIntent().getStringExtra(EXTRA_CONTENT));

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ask();
            }
        });
        // INVISIBLE hides the button but keeps its space in the layout, so the header does not
        // shift.
        if (!isPlayView) {
            replyBtn.setVisibility(View.INVISIBLE);
        }
        // The Page must be set to 1 before initData and the first getData, because getData reads
        // the current page for the URL.
        ask = new Ask();
        Page page = new Page();
        ask.setPage(page);
        ask.getPage().setCurrentPage(1);
        initData();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh list and adapter come first, because the success callback
                        // appends to the list field and would otherwise add page 1 after the old
                        // rows.
                        initData();
                        ask.getPage().setCurrentPage(1);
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
                        // Load-more asks for the next page only below the server's totalPage;
                        // otherwise it marks loading finished. The indicator is closed right away
                        // in both branches.
                        if (ask.getPage().getCurrentPage() < ask.getPage().getTotalPage()) {
                            ask.getPage().setCurrentPage(ask.getPage().getCurrentPage() + 1);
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
    }

    private void initData() {
        askList = new ArrayList<>();
        adapter = new ReplyDetailActivity.AskListAdapter(context, R.layout.layout_discuss_list, askList);
        refreshListView.setAdapter(adapter);
    }

    private void getData() {
        String url;
        // Question mode loads the ask list and reply mode loads student replies; both take the
        // current page number in the URL.
        if (isFromQuestion) {
            url = AddressManager.askList(ask.getPage().getCurrentPage());
        } else {
            url = AddressManager.stuReply(ask.getPage().getCurrentPage());
        }
        Map<String, String> map = new HashMap<>();
        // Question mode sends replyid, plus either the logged-in student's id (not from the play
        // view) or materialid (from the play view). Reply mode sends the same replyid value under
        // the key askid.
        if (isFromQuestion) {
            if (!isPlayView) {
                map.put("studentid", LUser.getLUser(context).getStudentId());
            } else {
                map.put("materialid", materialid);
            }
            map.put("replyid", replyid);
        } else {
            map.put("askid", replyid);
        }

        Map<String, String> headers = new HashMap<>();
        JSONObject jObj = new JSONObject(map);
        // The stored user's access token goes in the Authorization header; the request times out
        // after 15000 ms.
        headers.put("Authorization", LUser.getLUser(context).getAccessToken());
        new XY_VolleyRequest<JSONObject>(context)
                .jsonObjectRequest(Request.Method.POST, url, jObj, headers, 15000, new XY_VolleyCallBackListener<JSONObject>() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        try {
                            // Only resultCode "0" counts as success; any other code shows the
                            // server's msg and leaves the list untouched.
                            if (response.getString("resultCode").equals("0")) {
                                JSONObject pageObject = response.getJSONObject("page");
                                // The server's page values replace the local ones, and their
                                // totalPage drives the next load-more check.
                                ask.getPage().setCurrentPage(pageObject.getInt("currentPage"));
                                ask.getPage().setPageSize(pageObject.getInt("pageSize"));
                                ask.getPage().setTotalPage(pageObject.getInt("totalPage"));
                                ask.getPage().setTotalLine(pageObject.getInt("totalLine"));
                                List<Ask> tempList = new Gson().fromJson(response.getJSONArray("record").toString(), new TypeToken<List<Ask>>() {
                                }.getType());
                                askList.addAll(tempList);
                                // The title shows totalLine from the server, the total number of
                                // replies, not the number loaded so far.
                                titleTV.setText("全部回复，共" + ask.getPage().getTotalLine() + "条");
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastManager.showToast(context, response.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Both outcomes stop the refresh spinner and re-enable load-more after a
                        // previous "all loaded" state.
                        refreshLayout.finishRefresh();
                        refreshLayout.setLoadmoreFinished(false);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Rolls back the increment made by load-more so the same page is retried,
                        // e.g. a failed page 2 returns to 1; page 1 stays at 1.
                        if (ask.getPage().getCurrentPage() > 1) { // 加载失败，页码退回
                            ask.getPage().setCurrentPage(ask.getPage().getCurrentPage() - 1);
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.setLoadmoreFinished(false);
                        ToastManager.showToast(context, getString(R.string.load_fail));
                    }
                });
    }

    private void ask() {
        // Opens a single-line text dialog whose send button passes the typed text on.
        new MaterialDialog.Builder(context)
                .title("提问")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .negativeText("取消")
                .positiveText("发送")
                .widgetColor(ContextCompat.getColor(context, R.color.standard_orange))
                .negativeColor(ContextCompat.getColor(context, R.color.light_gray))
                .positiveColor(ContextCompat.getColor(context, R.color.standard_orange))
                .input("发表提问内容", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Empty input is ignored without any message, so no request is made.
                        if (!TextUtils.isEmpty(input)) {
                            publicAsk(String.valueOf(input));
                        }
                    }
                }).show();

    }

    /**
     * Posts a new ask tied to this screen's course, courseware, material and reply ids, then
     * reloads the list from page 1 on success.
     */
    private void publicAsk(String askcontent) {
        String url = AddressManager.submitAsk();
        Map<String, String> map = new HashMap<>();
        // The course id and courseware code are read from the intent each time an ask is sent;
        // they are not stored in fields.
        map.put("courseid", getIntent().getStringExtra(EXTRA_COURSE_ID));
        map.put("coursewarecode", getIntent().getStringExtra(EXTRA_COURSEWARE_CODE));
        map.put("materialid", materialid);
        map.put("askcontent", askcontent);
        map.put("replyid", replyid);
        JSONObject jObj = new JSONObject(map);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", LUser.getLUser(context).getAccessToken());
        new XY_VolleyRequest<JSONObject>(context)
                .jsonObjectRequest(Request.Method.POST, url, jObj, headers, 15000, new XY_VolleyCallBackListener<JSONObject>() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        try {
                            // The server's msg is shown for every response before the result code
                            // is checked, so a success shows both it and 提交成功.
                            ToastManager.showToast(context, response.getString("msg"));
                            if (response.getString("resultCode").equals("0")) {
                                //刷新列表
                                initData();
                                ask.getPage().setCurrentPage(1);
                                ToastManager.showToast(context, "提交成功");
                                getData();
                            }
                        } catch (Exception e) {
                            // A missing msg or resultCode key lands here and is reported as a
                            // failed submit.
                            e.printStackTrace();
                            ToastManager.showToast(context, "提交失败");
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors only show a failure toast; the list and page
                        // state are left as they were.
                        ToastManager.showToast(context, "提交失败");
                    }
                });
    }


    /**
     * Adapter over askList; the whole list and adapter are replaced together by initData on
     * refresh or after a submit.
     */
    private class AskListAdapter extends ArrayAdapter<Ask> {

        private int resourceID;
        private Context context;

        public AskListAdapter(Context context, int textViewResourceID, List<Ask> objects) {
            super(context, textViewResourceID, objects);
            resourceID = textViewResourceID;
            this.context = context;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            Ask ask = getItem(position);
            // convertView is not reused, so each call inflates a new row into a new
            // RelativeLayout.
            RelativeLayout layout = new RelativeLayout(getContext());
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            li.inflate(resourceID, layout, true);
            TextView stunameTV = layout.findViewById(R.id.stunameTV);
            TextView dateTV = layout.findViewById(R.id.dateTV);
            TextView contentTV = layout.findViewById(R.id.contentTV);
            // The creator's name is passed through StringUtil.replaceLastName before it is shown.
            stunameTV.setText(StringUtil.replaceLastName(ask.getCreateperson()));
            dateTV.setText(ask.getCreatedate());
            contentTV.setText(ask.getAskcontent());
            return layout;
        }

        /**
         * Rows report themselves disabled, so replies cannot be clicked or selected.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

}
