/*
 * Shows a paged list of asks from the student-reply endpoint, with pull-to-refresh and load-more.
 * onCreateView sets the paging state to page 1, builds an empty list and adapter through initData,
 * wires both listeners and starts the first getData. getData requests the page held in ask's Page,
 * copies the server's paging numbers back into it and appends the returned records to askList, so
 * every handler shares that one Page and list. Refresh replaces the list and adapter before
 * refetching page 1; load-more advances the page only while it is below the total page count.
 */
package com.veltanix.remotelearning.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReplyFragment extends Fragment {
    private RefreshLayout refreshLayout;
    private ListView refreshListView;

    /**
     * Backing list of the current adapter; initData replaces it, so earlier pages are dropped on
     * refresh, and getData appends to whichever list is current.
     */
    private List<Ask> askList;

    /**
     * Used here only for paging: its Page holds the page to request next and the totals last
     * reported by the server.
     */
    private Ask ask;

    private ReplyListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reply, container, false);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshListView = (ListView) view.findViewById(R.id.refreshListView);

        // The Page must exist before getData runs, because getData reads its current page to build
        // the URL.
        ask = new Ask();
        Page page = new Page();
        ask.setPage(page);
        ask.getPage().setCurrentPage(1);

        initData();

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // The work runs 2000 ms after the gesture; the list and adapter are replaced
                // before page 1 is requested, so fresh records are not appended to old ones.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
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
                        // Example: with current page 2 and total 3, the page becomes 3 and is
                        // fetched; at 3 of 3, load-more is marked finished and nothing is
                        // requested.
                        if (ask.getPage().getCurrentPage() < ask.getPage().getTotalPage()) {
                            ask.getPage().setCurrentPage(ask.getPage().getCurrentPage() + 1);

                            getData();
                        } else {
                            refreshlayout.setLoadmoreFinished(true);
                            ToastManager.showToast(getActivity(), getResources().getString(R.string.load_all));
                        }
                        // Ends the load-more animation in both branches, without waiting for
                        // getData's response.
                        refreshlayout.finishLoadmore();
                    }
                }, 2000);
            }
        });

        getData();
        return view;
    }

    private void initData() {
        askList = new ArrayList<>();

        adapter = new ReplyListAdapter(getActivity(), R.layout.layout_ask_list, askList);
        refreshListView.setAdapter(adapter);
    }

    private void getData() {
        // The page number comes from the shared Page, e.g. page 2 gives currentPage=2 with the
        // fixed pageSize=20.
        String url = AddressManager.stuReplyAndParentAskList(ask.getPage().getCurrentPage());
        Map<String, String> headers = new HashMap<>();
        // The access token is sent as the whole Authorization value; the request times out after
        // 15000 ms.
        headers.put("Authorization",LUser.getLUser(getActivity()).getAccessToken());
        new XY_VolleyRequest<String>(getActivity()).stringRequest(Request.Method.GET, url, null, headers, 15000, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("resultCode").equals("0")) {
                        JSONObject pageObject = jsonObject.getJSONObject("page");
                        // The server's paging numbers overwrite the local ones, so the totalPage
                        // that load-more checks comes from the last successful response.
                        ask.getPage().setCurrentPage(pageObject.getInt("currentPage"));
                        ask.getPage().setPageSize(pageObject.getInt("pageSize"));
                        ask.getPage().setTotalPage(pageObject.getInt("totalPage"));
                        ask.getPage().setTotalLine(pageObject.getInt("totalLine"));

                        // Gson turns the record array into Ask objects, and appending them is how
                        // load-more grows the list across pages.
                        List<Ask> tempList = new Gson().fromJson(jsonObject.getJSONArray("record").toString(), new TypeToken<List<Ask>>() {
                        }.getType());

                        askList.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastManager.showToast(getActivity(), jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(getActivity(), getString(R.string.load_fail));
                }

                // Runs after every success response, including error codes and parse failures,
                // ending the refresh animation and re-enabling load-more.
                refreshLayout.finishRefresh();
                refreshLayout.setLoadmoreFinished(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Example: a failed request for page 3 leaves the current page at 2, so the next
                // load-more asks for page 3 again; page 1 is never lowered.
                if (ask.getPage().getCurrentPage() > 1) { // 加载失败，页码退回
                    ask.getPage().setCurrentPage(ask.getPage().getCurrentPage() - 1);
                }
                refreshLayout.finishRefresh();
                refreshLayout.setLoadmoreFinished(false);
                ToastManager.showToast(getActivity(), getString(R.string.load_fail));
            }
        });
    }

    /**
     * Row adapter over askList; rows are display-only and only the reply label reacts to taps.
     */
    private class ReplyListAdapter extends ArrayAdapter<Ask> {
        private int resourceID;
        private Context context;

        public ReplyListAdapter(Context context, int textViewResourceID, List<Ask> objects) {
            super(context, textViewResourceID, objects);
            resourceID = textViewResourceID;
            this.context = context;
        }

        @Override
        public View getView(int position, final View convertView, ViewGroup parent) {
            // This local ask shadows the fragment's paging field inside getView and its click
            // listener.
            final Ask ask = getItem(position);
            // Each call inflates a new row into a fresh RelativeLayout and ignores convertView, so
            // no view is reused and no earlier click listener carries over.
            View view = new RelativeLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(resourceID, (ViewGroup) view, true);
            TextView nameTV = (TextView) view.findViewById(R.id.stunameTV);
            TextView dateTV = (TextView) view.findViewById(R.id.dateTV);
            TextView contentTV = (TextView) view.findViewById(R.id.contentTV);
            TextView replyTV = (TextView) view.findViewById(R.id.replyTV);

            nameTV.setText(StringUtil.replaceLastName(ask.getCreateperson()));
            dateTV.setText(ask.getCreatedate());
            contentTV.setText(ask.getAskcontent());

            // The reply count is compared as text; only the exact string "0" shows the no-reply
            // label and leaves the label without a listener.
            if (ask.getReplycount().equals("0")) {
                replyTV.setText("暂无回复");
            } else {
                replyTV.setText("查看" + ask.getReplycount() + "条回复");
                replyTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the ask's name, date and content, its id as replyid, and both
                        // flags as false to ReplyDetailActivity.
                        Intent intent = new Intent(context, ReplyDetailActivity.class);
                        intent.putExtra("name", ask.getCreateperson());
                        intent.putExtra("date", ask.getCreatedate());
                        intent.putExtra("content", ask.getAskcontent());
                        intent.putExtra("replyid", ask.getAskid());
                        intent.putExtra("isPlayView", false);
                        intent.putExtra("isFromQuestion", false);
                        startActivity(intent);
                    }
                });
            }

            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

    }
}
