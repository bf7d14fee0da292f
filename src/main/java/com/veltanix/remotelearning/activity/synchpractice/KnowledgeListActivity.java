/*
 * Shows a two-column staggered grid of knowledge chapters for the subject saved in shared
 * preferences, each with its name and accuracy rate, and opens KnowledgeActivity for a tapped
 * chapter. onCreate wires the grid and adapter around the list field and then calls getData, whose
 * response callback fills that same list and notifies the adapter, so the adapter must exist
 * before the request goes out. A static field holds the current instance until it is destroyed.
 */
package com.veltanix.remotelearning.activity.synchpractice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltanix.remotelearning.R;
import com.veltanix.remotelearning.activity.BaseActivity;
import com.veltanix.remotelearning.adapter.RecyclerViewAdapter;
import com.veltanix.remotelearning.adapter.StaggeredGridLayoutAdapter;
import com.veltanix.remotelearning.bean.Constants;
import com.veltanix.remotelearning.bean.Knowledge;
import com.veltanix.remotelearning.bean.LUser;
import com.veltanix.remotelearning.manager.AddressManager;
import com.veltanix.remotelearning.manager.SPManager;
import com.veltanix.remotelearning.manager.ToastManager;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class KnowledgeListActivity extends BaseActivity{

	/**
	 * Backing list shared with the adapter by reference; getData appends to it and never clears
	 * it, so each call adds rows after the existing ones.
	 */
	private List<Knowledge> list = new ArrayList<>();
	private RecyclerViewAdapter<Knowledge> adapter;
	private Context context = this;
	public static KnowledgeListActivity zsdListInstance;
	private RecyclerView recyclerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_list);
		zsdListInstance = this;

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
		adapter = new KnowledgeAdapter(list);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void onClick(int position) {
				Intent intent = new Intent(context, KnowledgeActivity.class);
				// Passes the tapped chapter's chapterbh as the "bh" extra, indexing the list
				// directly by the clicked position.
				intent.putExtra("bh", list.get(position).getChapterbh());
				startActivity(intent);
			}
		});
		// Called last so the adapter and list are in place when the response arrives.
		getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the field only while it still refers to this instance, so destroying an older
		// activity does not wipe a newer one's reference.
		if (zsdListInstance == this) {
			zsdListInstance = null;
		}
	}

	private void getData() {
		// The subject key falls back to an empty string when none is stored, and the list URL is
		// built from it.
		String url = AddressManager.knowledgeList(SPManager.getString(context, Constants.SP_KEY_REMOTE_SUBJECT, ""));
		Map<String, String> map = new HashMap<>();
		map.put("Authorization", LUser.getLUser(context).getAccessToken());
		XY_VolleyRequest request = new XY_VolleyRequest(KnowledgeListActivity.this);
		// GET with no body, the access-token Authorization header and a 15000 timeout.
		request.stringRequest(Request.Method.GET, url, null, map, 15000, new XY_VolleyCallBackListener<String>() {
			@Override
			public void onSuccessResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// A resultCode of "0" is success; any other code shows the server's msg and
					// closes the screen.
					if (json.getString("resultCode").equals("0")) {
						Gson gson = new Gson();
						// Gson turns the record array into Knowledge objects; this local list
						// shadows the field, hence the qualified name on the next line.
						List<Knowledge> list = gson.fromJson(json.getJSONArray("record").toString(), new TypeToken<List<Knowledge>>() {
						}.getType());
						KnowledgeListActivity.this.list.addAll(list);
						adapter.notifyDataSetChanged();
					} else {
						ToastManager.showToast(context, json.getString("msg"));
						finish();
					}
				} catch (Exception e) {
					// A malformed body or missing key lands here; unlike a non-zero resultCode,
					// the screen stays open with whatever rows it already had.
					ToastManager.showToast(context, getString(R.string.load_fail));
					e.printStackTrace();
				}
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastManager.showToast(context, getString(R.string.load_fail));
			}
		});
	}

	/**
	 * Header and footer binders are empty, so only item views get filled.
	 */
	private class KnowledgeAdapter extends StaggeredGridLayoutAdapter<Knowledge> {

		private KnowledgeAdapter(List<Knowledge> list) {
			super(list);
		}

		@Override
		protected void onBindHeaderView(View headerView) {
		}

		@Override
		protected void onBindFooterView(View footerView) {
		}

		@Override
		public RecyclerView.ViewHolder onCreateHolder(ViewGroup viewGroup, int i) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_knowledgelist, viewGroup, false);
			return new ViewHolder(view);
		}

		@Override
		protected void onBindItemView(RecyclerView.ViewHolder viewHolder, Knowledge item) {
			ViewHolder holder = (ViewHolder) viewHolder;
			holder.title.setText(item.getChaptername());
			// accuracy as a percentage, rounded to two decimals
			float rate = item.getAccuracy();
			rate = rate*100;
			// Example: accuracy 0.87654 becomes 87.654, then Math.round(8765.4) gives 8765 and
			// 8765/100f gives 87.65, which is shown after the rate label with a percent sign.
			rate = Math.round(rate*100)/100f;
			holder.rate.setText("正确率"+rate+"%");
		}

		private class ViewHolder extends RecyclerView.ViewHolder{

			TextView title;
			TextView rate;

			ViewHolder(View itemView) {
				super(itemView);
				title = itemView.findViewById(R.id.title);
				rate = itemView.findViewById(R.id.rate);
			}
		}
	}
}
