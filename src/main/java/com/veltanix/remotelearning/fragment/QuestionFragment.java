/*
 * Shows a paged list of questions (Ask records) and lets the user post new questions or replies.
 * In play view the list is for one material; otherwise the same materialid value is sent as
 * studentid. onCreateView restores the ids, sets up the list and the paging Ask, then calls
 * getData, which posts the current page number and appends the returned records to askList.
 * Refresh and a successful post call initData to swap in a fresh list and adapter and reset to
 * page 1 before fetching, while load-more moves forward one page until totalPage. The askId field
 * carries a row's reply target from its click, through the dialog in ask(), into publicAsk, which
 * sends it as replyid.
 */
package com.veltanix.remotelearning.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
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
import com.veltanix.remotelearning.activity.ReplyDetailActivity;
import com.veltanix.remotelearning.bean.Ask;
import com.veltanix.remotelearning.bean.LUser;
import com.veltanix.remotelearning.bean.Page;
import com.veltanix.remotelearning.manager.AddressManager;
import com.veltanix.remotelearning.manager.ToastManager;
import com.veltanix.remotelearning.util.StringUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xuyang.utilcode.util.ActivityUtils;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QuestionFragment extends Fragment {
    private RefreshLayout refreshLayout;
    private ListView refreshListView;
    private Button askBtn;
    private AskListAdapter adapter;
    /**
     * Replaced, never cleared, by initData; getData compares a response's captured list against
     * this reference to drop stale results.
     */
    private List<Ask> askList;
    /**
     * Used here only for its Page, which tracks currentPage locally and takes pageSize, totalPage
     * and totalLine from each successful response.
     */
    private Ask ask;
    private String courseid;
    private String coursewarecode;
    /**
     * Sent under the studentid key when isPlayView is false; a null value in onCreateView marks an
     * instance made by the no-arg constructor.
     */
    private String materialid;
    /**
     * Decides whether the ask button shows, which key getData sends, and whether unanswered rows
     * offer a reply.
     */
    private boolean isPlayView;
    /**
     * Empty for a new question; holds a row's askid while the dialog is open so publicAsk sends it
     * as replyid.
     */
    private String askId = "";

    /**
     * Leaves every id null, so onCreateView reads them back from the arguments bundle.
     */
    public QuestionFragment() {

    }
    public QuestionFragment(String courseid, String coursewarecode, String materialid,boolean isPlayView) {
        this.courseid = courseid;
        this.coursewarecode = coursewarecode;
        this.materialid = materialid;
        this.isPlayView = isPlayView;
        Bundle args = new Bundle(); // 系统重建时用无参构造，参数由此恢复
        // Order matters: onCreateView reads indexes 0, 1 and 2 back as courseid, coursewarecode
        // and materialid.
        args.putStringArray("ids", new String[]{courseid, coursewarecode, materialid});
        args.putBoolean("isPlayView", isPlayView);
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question, container, false);
        // Runs only when materialid is still unset, so a fragment built with the four-argument
        // constructor keeps its fields; the arguments must then hold the ids array.
        if (materialid == null && getArguments() != null) {
            String[] ids = getArguments().getStringArray("ids");
            courseid = ids[0];
            coursewarecode = ids[1];
            materialid = ids[2];
            isPlayView = getArguments().getBoolean("isPlayView");
        }
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshListView = (ListView) view.findViewById(R.id.refreshListView);
        askBtn = (Button) view.findViewById(R.id.askBtn);
        askBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing askId makes the dialog post a new question rather than a reply to an
                // earlier row.
                askId = "";
                ask();
            }
        });
        if (!isPlayView) {
            // INVISIBLE, not GONE, so the button's space stays in the layout.
            askBtn.setVisibility(View.INVISIBLE);
        }
        // Fresh paging state at page 1; totalPage is filled in only when a response arrives.
        ask = new Ask();
        Page page = new Page();
        ask.setPage(page);
        ask.getPage().setCurrentPage(1);
        // Must come after refreshListView is found, because initData sets the adapter on it.
        initData();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // The reload waits 2000 ms; the refresh indicator is closed later, in getData's
                // callbacks, through finishRefresh.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Swapping in a new list makes any request still in flight stale, so its
                        // records cannot be appended to the refreshed list.
                        initData();
                        ask.getPage().setCurrentPage(1);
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
                        // Example: at page 2 of 3 the page becomes 3 and is fetched; at 3 of 3
                        // load-more is marked finished and the load_all toast shows.
                        if (ask.getPage().getCurrentPage() < ask.getPage().getTotalPage()) {
                            ask.getPage().setCurrentPage(ask.getPage().getCurrentPage() + 1);
                            getData();
                        } else {
                            refreshlayout.setLoadmoreFinished(true);
                            ToastManager.showToast(getActivity(), getResources().getString(R.string.load_all));
                        }
                        // Runs in both branches and closes the load-more indicator as soon as the
                        // request is sent, not when it returns.
                        refreshlayout.finishLoadmore();
                    }
                }, 2000);
            }
        });
        getData();
        return view;
    }

    /**
     * Points the fragment at new ids and reloads into a fresh list. An existing ask keeps its
     * current page number, so that page is requested; only a null ask starts at page 1.
     */
    public void refreshView(String courseid, String coursewarecode, String materialid,boolean isPlayView) {
        this.courseid = courseid;
        this.coursewarecode = coursewarecode;
        this.materialid = materialid;
        this.isPlayView = isPlayView;
        initData();
        if (ask == null) {
            ask = new Ask();
            Page page = new Page();
            ask.setPage(page);
            ask.getPage().setCurrentPage(1);
        }
        getData();
    }

    /**
     * Without an activity this does nothing, so the old list and adapter stay in place.
     */
    private void initData() {
        if (getActivity() != null) {
            askList = new ArrayList<>();
            adapter = new AskListAdapter(getActivity(), R.layout.layout_ask_list, askList);
            refreshListView.setAdapter(adapter);
        }
    }

    private void getData() {
        if (getActivity() != null) {
            // The page number goes in the URL; the id goes in the JSON body.
            String url = AddressManager.askList(ask.getPage().getCurrentPage());
            Map<String, String> params = new HashMap<>();
            if (isPlayView) {
                params.put("materialid", materialid);
            } else {
                params.put("studentid", materialid);
            }

            JSONObject jsonObject = new JSONObject(params);
            Map<String, String> headers = new HashMap<>();
            // The access token of the logged-in user authorises the request.
            headers.put("Authorization", LUser.getLUser(getActivity()).getAccessToken());
            // Captures the list this request belongs to for the identity check in the success
            // callback.
            final List<Ask> requestList = askList;
            new XY_VolleyRequest<JSONObject>(getActivity())
                    .jsonObjectRequest(Request.Method.POST, url, jsonObject, headers, 15000, new XY_VolleyCallBackListener<JSONObject>() {
                        @Override
                        public void onSuccessResponse(JSONObject response) {
                            if (requestList != askList) { // 列表已刷新，丢弃旧请求的结果
                                return;
                            }
                            try {
                                // Only resultCode "0" counts as success; any other code shows the
                                // server's msg and adds nothing to the list.
                                if (response.getString("resultCode").equals("0")) {

                                    JSONObject pageObject = response.getJSONObject("page");
                                    // Server page values overwrite the local ones, so the
                                    // totalPage set here drives the load-more check.
                                    ask.getPage().setCurrentPage(pageObject.getInt("currentPage"));
                                    ask.getPage().setPageSize(pageObject.getInt("pageSize"));
                                    ask.getPage().setTotalPage(pageObject.getInt("totalPage"));
                                    ask.getPage().setTotalLine(pageObject.getInt("totalLine"));
                                    Gson gson = new Gson();
                                    List<Ask> askLists = gson.fromJson(response.getJSONArray("record").toString(), new TypeToken<List<Ask>>() {
                                    }.getType());
                                    // Appends, so pages build up in order as load-more advances;
                                    // after a refresh the list starts empty.
                                    askList.addAll(askLists);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    ToastManager.showToast(getActivity(), response.getString("msg"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastManager.showToast(getActivity(), getString(R.string.load_fail));
                            }
                            // Reached after success, a server error code or a parse failure alike;
                            // setLoadmoreFinished(false) turns load-more back on after it was
                            // marked finished.
                            refreshLayout.finishRefresh();
                            refreshLayout.setLoadmoreFinished(false);
                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if (ask.getPage().getCurrentPage() > 1) { // 加载失败，页码退回
                                // Example: load-more raised the page from 2 to 3 and the request
                                // failed, so it drops back to 2 and the next load-more asks for
                                // page 3 again.
                                ask.getPage().setCurrentPage(ask.getPage().getCurrentPage() - 1);
                            }
                            refreshLayout.finishRefresh();
                            refreshLayout.setLoadmoreFinished(false);
                            // Skips the toast when the activity is no longer alive.
                            if (ActivityUtils.isActivityAlive(getActivity())) {
                                ToastManager.showToast(getActivity(), getString(R.string.load_fail));
                            }
                        }
                    });
        }
    }


    /**
     * Opens a one-line text dialog. The input callback runs on Send and ignores empty text, so
     * publicAsk gets only non-empty content. askId is read later, so callers set it before
     * calling.
     */
    private void ask() {
        new MaterialDialog.Builder(getActivity())
                .title("提问")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .negativeText("取消")
                .positiveText("发送")
                .widgetColor(ContextCompat.getColor(getActivity(), R.color.standard_orange))
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.light_gray))
                .positiveColor(ContextCompat.getColor(getActivity(), R.color.standard_orange))
                .input("发表提问内容", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            publicAsk(String.valueOf(input));
                        }
                    }
                })
                .show();
    }

    private void publicAsk(String askContent) {
        // Counts chars: 100 is accepted, 101 is rejected with a toast and nothing is sent.
        if (askContent.length() > 100) {
            ToastManager.showToast(getActivity(), "不能超过100字");
            return;
        }
        String url = AddressManager.submitAsk();
        Map<String, String> params = new HashMap<>();
        params.put("courseid", courseid);
        params.put("coursewarecode", coursewarecode);
        params.put("materialid", materialid);
        params.put("askcontent", askContent);
        // Only a reply carries replyid; a new question leaves the key out.
        if (!TextUtils.isEmpty(askId)) {
            params.put("replyid", askId);
        }


        JSONObject jsonObject = new JSONObject(params);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", LUser.getLUser(getActivity()).getAccessToken());
        new XY_VolleyRequest<JSONObject>(getActivity())
                .jsonObjectRequest(Request.Method.POST, url, jsonObject, headers, 15000, new XY_VolleyCallBackListener<JSONObject>() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        try {
                            // Shows the server's msg first, whether or not the result code means
                            // success.
                            ToastManager.showToast(getActivity(), response.getString("msg"));
                            if (response.getString("resultCode").equals("0")) {
                                // On success the reply target is cleared and the list reloads from
                                // page 1 into a fresh list, so the post's own response cannot mix
                                // with old rows.
                                askId = "";
                                initData();
                                ask.getPage().setCurrentPage(1);
                                ToastManager.showLongToast(getActivity(), "感谢您的参与，您的提问可能要经过一段时间才会显示在本页上。");
                                getData();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A response missing msg or resultCode ends up here as well.
                            ToastManager.showToast(getActivity(), "提交失败");
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastManager.showToast(getActivity(), "提交失败");
                    }
                });
    }

    /**
     * Builds a new row view on every call, without reusing convertView, and binds each Ask's
     * fields plus a reply action.
     */
    private class AskListAdapter extends ArrayAdapter<Ask> {
        private int resourceID;
        private Context mContext;

        public AskListAdapter(Context context, int textViewResourceID, List<Ask> objects) {
            super(context, textViewResourceID, objects);
            resourceID = textViewResourceID;
            mContext = context;
        }

        @Override
        public View getView(int position, final View convertView, ViewGroup parent) {
            // This local ask hides the paging field of the same name; inside getView it is the
            // row's item.
            final Ask ask = getItem(position);
            RelativeLayout askLayout = new RelativeLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating into a new RelativeLayout gives each row its own parent, so the
            // findViewById calls below find this row's views.
            inflater.inflate(resourceID, askLayout, true);
            TextView stunameTV = (TextView) askLayout.findViewById(R.id.stunameTV);
            TextView dateTV = (TextView) askLayout.findViewById(R.id.dateTV);
            TextView contentTV = (TextView) askLayout.findViewById(R.id.contentTV);
            TextView replyTV = (TextView) askLayout.findViewById(R.id.replyTV);
            // The creator's name is shown only after passing through StringUtil.replaceLastName.
            stunameTV.setText(StringUtil.replaceLastName(ask.getCreateperson()));
            dateTV.setText(ask.getCreatedate());
            contentTV.setText(ask.getAskcontent());
            // The reply count is compared as text: exactly "0" means no replies, and any other
            // value, such as "3", shows 查看3条回复 and opens the detail screen.
            if (ask.getReplycount().equals("0")) {
                // In play view an unanswered row starts a reply by storing this row's askid in
                // askId before opening the dialog.
                if (isPlayView) {
                    replyTV.setText("点击回复");
                    replyTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            askId = ask.getAskid();
                            ask();
                        }
                    });
                } else {
                    replyTV.setText("暂无回复");
                }
            } else {
                replyTV.setText("查看" + ask.getReplycount() + "条回复");
                replyTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the question's text and ids so ReplyDetailActivity can show it;
                        // replyid carries this question's askid.
                        Intent intent = new Intent(mContext, ReplyDetailActivity.class);
                        intent.putExtra("name", ask.getCreateperson());
                        intent.putExtra("date", ask.getCreatedate());
                        intent.putExtra("content", ask.getAskcontent());
                        intent.putExtra("materialid", materialid);
                        intent.putExtra("replyid", ask.getAskid());
                        intent.putExtra("courseid", courseid);
                        intent.putExtra("coursewarecode", coursewarecode);
                        intent.putExtra("isPlayView", isPlayView);
                        intent.putExtra("isFromQuestion", true);
                        startActivity(intent);
                    }
                });

            }

            return askLayout;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

}
