/*
 * Shows the user's wrong questions as a paged list fetched from the server, with pull-to-refresh
 * and load-more. wrongQue carries only the paging state: refresh rebuilds the list and adapter and
 * asks for page 1, load-more asks for the next page until totalPage is reached, and getData
 * appends each page's records and takes the page numbers from the reply. Tapping a row opens
 * WrongQueActivity with request code 18, and its return reloads the list from page 1.
 */
package com.veltanix.remotelearning.activity.synchpractice;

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
import com.veltanix.remotelearning.activity.BaseActivity;
import com.veltanix.remotelearning.bean.LUser;
import com.veltanix.remotelearning.bean.Page;
import com.veltanix.remotelearning.bean.WrongQue;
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
 * 习题类 - 错题集
 */
public class WrongListActivity extends BaseActivity {

    private Context context=this;

    /**
     * Static handle to the live instance, cleared in onDestroy only while it still refers to this
     * one.
     */
    public static WrongListActivity ctListInstance;
    private RefreshLayout refreshLayout;
    private ListView refreshListView;

    private WrongListAdapter adapter;
    private List<WrongQue> wrongList;

    /**
     * Used for its Page only, not as a question; getData reads and writes currentPage there.
     */
    private WrongQue wrongQue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_list);
        ctListInstance=this;

        ImageView backImg=findViewById(R.id.back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout=(RefreshLayout) findViewById(R.id.refreshLayout);
        refreshListView=findViewById(R.id.refreshListView);

        // Paging starts at page 1, which the first getData below fetches.
        wrongQue=new WrongQue();
        Page page=new Page();
        wrongQue.setPage(page);
        wrongQue.getPage().setCurrentPage(1);

        // The list and adapter must exist before any getData, since getData appends into
        // wrongList.
        initData();

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // After a 2000 ms delay the list is replaced by an empty one, paging returns to
                // page 1 and the first page is fetched; getData ends the refresh animation when
                // the request finishes.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                        wrongQue.getPage().setCurrentPage(1);
                        ToastManager.showToast(context,"刷新完成");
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
                        // A next page is fetched only while currentPage differs from totalPage: at
                        // page 2 of 3, page 3 is requested; at 3 of 3, load-more is switched off
                        // until the next getData re-enables it.
                        if (wrongQue.getPage().getCurrentPage()!= wrongQue.getPage().getTotalPage()){
                            wrongQue.getPage().setCurrentPage(wrongQue.getPage().getCurrentPage()+1);
                            getData();
                        }else{
                            refreshlayout.setLoadmoreFinished(true);//将不会再次触发加载更多事件
                            ToastManager.showToast(context,getResources().getString(R.string.load_all));
                        }
                        // Ends the load-more animation in both branches.
                        refreshlayout.finishLoadmore();
                    }
                }, 2000);
            }
        });

        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(ctListInstance==this){
            ctListInstance=null;
        }
    }

    // 错题回流
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from WrongQueActivity started with code 18 reloads from page 1, whatever the
        // result code.
        if(requestCode==18){
            initData();
            wrongQue.getPage().setCurrentPage(1);
            ToastManager.showToast(context,"刷新完成");
            getData();
        }
    }

    private void initData(){
        // A new list and adapter are made each time, so earlier rows are dropped rather than
        // cleared in place.
        wrongList=new ArrayList<>();
        adapter=new WrongListAdapter(context,R.layout.layout_wrong_list,wrongList);
        refreshListView.setAdapter(adapter);
    }

    // 获取数据
    private void getData(){
        // The page number in the URL comes from currentPage, which callers set before calling.
        String url= AddressManager.wrongList(wrongQue.getPage().getCurrentPage());

        Map<String,String> map=new HashMap<>();
        map.put("Authorization",LUser.getLUser(context).getAccessToken());

        new XY_VolleyRequest<String>(context).stringRequest(Request.Method.GET, url, null, map, 15000, new XY_VolleyCallBackListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject msgObject=new JSONObject(response);
                    if(msgObject.getString("resultCode").equals("0")){
                        JSONObject pageObj=msgObject.getJSONObject("page");
                        // Page fields are overwritten with the server's values, so totalPage, used
                        // by load-more, is known only after the first reply.
                        wrongQue.getPage().setCurrentPage(pageObj.getInt("currentPage"));
                        wrongQue.getPage().setPageSize(pageObj.getInt("pageSize"));
                        wrongQue.getPage().setTotalPage(pageObj.getInt("totalPage"));
                        wrongQue.getPage().setTotalLine(pageObj.getInt("totalLine"));
                        Gson gson = new Gson();
                        // The record array is parsed into WrongQue objects and appended, so each
                        // page adds to the rows already shown.
                        List<WrongQue> list = gson.fromJson(msgObject.getJSONArray("record").toString(),new TypeToken<List<WrongQue>>() {}.getType());
                        wrongList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }else{
                        ToastManager.showToast(context,msgObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after success, a non-zero resultCode or a parse failure alike, ending the
                // refresh and re-enabling load-more.
                refreshLayout.finishRefresh();
                refreshLayout.setLoadmoreFinished(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The page was advanced before the request, so a failed load-more steps back one:
                // a failed page 3 request leaves currentPage at 2, and the next load-more asks for
                // 3 again. Page 1 is never lowered.
                if (wrongQue.getPage().getCurrentPage()>1){//加载更多失败，下次仍加载这一页
                    wrongQue.getPage().setCurrentPage(wrongQue.getPage().getCurrentPage()-1);
                }
                refreshLayout.finishRefresh();
                refreshLayout.setLoadmoreFinished(false);
                ToastManager.showToast(context,getString(R.string.load_fail));
            }
        });
    }

    private class WrongListAdapter extends ArrayAdapter<WrongQue>{

        /**
         * Row layout inflated for each item.
         */
        private int resourceID;
        private Context context;

        public WrongListAdapter(Context context, int textViewResourceID, List<WrongQue> objects) {
            super(context, textViewResourceID, objects);

            this.resourceID=textViewResourceID;
            this.context=context;
        }

        @Override
        public View getView(final int position, final View convertView, ViewGroup parent) {

            // 获取当前错题
            final WrongQue wrongQue=getItem(position);

            // Each call inflates a new row into a fresh RelativeLayout, attached because the last
            // inflate argument is true.
            RelativeLayout pracItemView=new RelativeLayout(getContext());
            LayoutInflater layoutInflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 将布局文件实例化成具体的视图，附加到指定的view上方
            layoutInflater.inflate(resourceID,pracItemView,true);

            TextView titleTV=pracItemView.findViewById(R.id.titleTV);
            TextView countTV=pracItemView.findViewById(R.id.countTV);

            titleTV.setText(wrongQue.getQuestionTitle());
            countTV.setText(wrongQue.getWrongtimes());

            RelativeLayout rl=pracItemView.findViewById(R.id.rl);
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole WrongQue goes in the model extra, and code 18 makes
                    // onActivityResult reload the list on return.
                    Intent intent=new Intent(context, WrongQueActivity.class);
                    intent.putExtra("model",wrongQue);
                    startActivityForResult(intent,18);
                }
            });


            return pracItemView;
        }
        /**
         * Returning false disables ListView item clicks and selection, so taps reach only the rl
         * click listener above.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }
}
