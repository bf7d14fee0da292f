/*
 * City picker that returns a chosen city name to its caller. It asks for location permissions and,
 * when they are granted, runs a location request. The request's listener stores cityName, adCode,
 * longitude and latitude in SPUtil, or fixed fallback values on failure, and updates the adapter's
 * locate state. The city list is read from a database that DBManager copies in, a side letter bar
 * scrolls it, and typed text switches to a search result list. Choosing a city puts its name in
 * the result intent under "city" and finishes.
 */
package com.veltanix.zhxc.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.zhxc.R;
import com.veltanix.zhxc.listener.LocationListener;
import com.veltanix.zhxc.singleton.LocationSingleton;
import com.veltanix.zhxc.vendor.citylist.adapter.CityListAdapter;
import com.veltanix.zhxc.vendor.citylist.adapter.ResultListAdapter;
import com.veltanix.zhxc.vendor.citylist.db.DBManager;
import com.veltanix.zhxc.vendor.citylist.model.City;
import com.veltanix.zhxc.vendor.citylist.view.SideLetterBar;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.xuyang.devtools.util.SPUtil;
import com.xuyang.devtools.util.ToastUtil;

import java.util.List;

public class LocationActivity extends BaseActivity {

	private EditText search;
	private ImageView searchIV;
	private ListView listView;
	private TextView overLay;
	private SideLetterBar letterBar;
	private ListView resultListView;
	private ViewGroup emptyView;

	private CityListAdapter mCityAdapter;
	private ResultListAdapter mResultAdapter;
	private DBManager dbManager;
	/**
	 * Holds this activity; the lambdas and callbacks use it for SPUtil and toasts.
	 */
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Title and up-button flags are set before super.onCreate so the base class sees them when
		// it runs.
		actionBarTitle = "定位";
		isHomeAsUpEnabled = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		search = (EditText) findViewById(R.id.et_search);
		searchIV = (ImageView) findViewById(R.id.iv_search_clear);
		listView = (ListView) findViewById(R.id.listview_all_city);
		overLay = (TextView) findViewById(R.id.tv_letter_overlay);
		letterBar = (SideLetterBar) findViewById(R.id.side_letter_bar);
		resultListView = (ListView) findViewById(R.id.listview_search_result);
		emptyView = (ViewGroup) findViewById(R.id.empty_view);

		searchIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search.setText("");
				searchIV.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				resultListView.setVisibility(View.GONE);
			}
		});

		// The permission result arrives through a callback. initData and initView below run
		// without waiting for it, and location() runs only when the requested permissions are
		// granted.
		RxPermissions rxPermissions = new RxPermissions(LocationActivity.this);
		rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).subscribe(granted -> {
			if (granted) {
				location();
			}
		});

		initData();
		initView();
	}

	private void location() {
		// The listener drops the last character of the city name, so "北京市" becomes "北京", which
		// means the name must be non-empty. A fix counts only with error code 0 and an existing
		// locationClient. Otherwise fixed fallback values are stored, the adapter shows FAILED and
		// a toast appears.
		LocationListener locationListener = aMapLocation -> {
			if (aMapLocation != null && aMapLocation.getErrorCode() == 0 && locationClient != null) {
				String cityName = aMapLocation.getCity().substring(0,
						aMapLocation.getCity().length() - 1);
				SPUtil.put(context, "cityName", cityName);
				// This adCode is what LoadActivity.getAdvt reads to choose the city for the launch
				// advert.
				SPUtil.put(context, "adCode", aMapLocation.getAdCode());
				SPUtil.put(context, "longitude", String.valueOf(aMapLocation.getLongitude()));
				SPUtil.put(context, "latitude", String.valueOf(aMapLocation.getLatitude()));
				mCityAdapter.updateLocateState(CityListAdapter.SUCCESS, cityName);
			} else {
				SPUtil.put(context, "cityName", "通辽");
				SPUtil.put(context, "adCode", String.valueOf(150200));
				SPUtil.put(context, "longitude", String.valueOf(109.869553));
				SPUtil.put(context, "latitude", String.valueOf(40.663094));
				mCityAdapter.updateLocateState(CityListAdapter.FAILED, null);
				ToastUtil.showToast(context, "获取当前位置失败!");
			}
		};

		// locationClient and locationOption are inherited fields, handed to LocationSingleton
		// together with the listener.
		LocationSingleton.getInstance().location(locationListener, locationClient, locationOption);
	}

	private void initData() {
		dbManager = new DBManager(this);
		// copyDBFile runs before any query, since getAllCities and searchCity below read that
		// database.
		dbManager.copyDBFile();

		List<City> allCities = dbManager.getAllCities();
		mCityAdapter = new CityListAdapter(this, allCities);
		mCityAdapter.setOnCityClickListener(new CityListAdapter.OnCityClickListener() {
			@Override
			public void onCityClick(String name) {
				backToMainActivity(name);
			}

			@Override
			public void onLocateClick() {
				Log.e("onLocateClick", "重新定位...");
				// Shows LOCATING and starts the inherited locationClient again. The adapter only
				// hears the outcome through a listener such as the one location() registers.
				mCityAdapter.updateLocateState(CityListAdapter.LOCATING, null);
				locationClient.startLocation();
			}

			@Override
			public void requestPermissions() {
				RxPermissions rxPermissions = new RxPermissions(LocationActivity.this);
				// On this renewed request, a grant runs location() and a refusal only shows a
				// toast pointing to the system settings.
				rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION)
						.subscribe(granted -> {
							if (granted) {
								location();
							} else {
								// 提示缺少定位权限，需要到手机设置页面开启定位权限
								ToastUtil.showToast(context, "请到手机设置页面开启定位权限");
							}
						});
			}
		});
		// Starts with null data; the search watcher fills it through changeData.
		mResultAdapter = new ResultListAdapter(this, null);
	}

	private void initView() {
        /* 设置list adapter */
		listView.setAdapter(mCityAdapter);
		/* 设置字母mOverlay */
		letterBar.setOverlay(overLay);
		letterBar.setOnLetterChangedListener(new SideLetterBar.OnLetterChangedListener() {
			@Override
			public void onLetterChanged(String letter) {
				// Each letter is turned into a list position by the adapter, and the list scrolls
				// there.
				int position = mCityAdapter.getLetterPosition(letter);
				listView.setSelection(position);
			}
		});

		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty keyword hides the clear icon, the empty view and the results. Otherwise
				// the database is searched on every change, and the adapter is updated only when
				// matches exist; a null or empty result shows emptyView.
				String keyword = s.toString();
				if (TextUtils.isEmpty(keyword)) {
					searchIV.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					resultListView.setVisibility(View.GONE);
				} else {
					searchIV.setVisibility(View.VISIBLE);
					resultListView.setVisibility(View.VISIBLE);
					List<City> result = dbManager.searchCity(keyword);
					if (result == null || result.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
						mResultAdapter.changeData(result);
					}
				}

			}
		});
		resultListView.setAdapter(mResultAdapter);
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes the adapter's current data, which is the last
				// non-empty search result.
				City city = mResultAdapter.getItem(position);
				backToMainActivity(city.getName());
			}
		});
	}

	/**
	 * Reuses the launching intent as result data, with the name under "city". When the name equals
	 * the "定位失败" label, the result is reset to RESULT_CANCELED with no data, a toast is shown and
	 * the activity stays open. Any other name returns RESULT_OK and finishes.
	 */
	private void backToMainActivity(String cityName) {
		Intent intent = getIntent();
		intent.putExtra("city", cityName);
		setResult(RESULT_OK, intent);
		if (cityName.equals("定位失败")) {
			setResult(RESULT_CANCELED);
			ToastUtil.showToast(LocationActivity.this, "定位失败");
		} else {
			finish();
		}
	}
}
