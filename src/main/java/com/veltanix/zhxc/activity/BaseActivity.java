/*
 * Common base for the app's activities: it fetches the shared address manager, sets up or hides
 * the action bar, and creates an AMap location client that is destroyed with the activity.
 * Subclasses set isSetActionBar, actionBarTitle and isHomeAsUpEnabled before calling
 * super.onCreate, because the values are read there.
 */
package com.veltanix.zhxc.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.veltanix.zhxc.manager.AddressManager;

public class BaseActivity extends AppCompatActivity {
    protected boolean isSetActionBar = true;
    protected String actionBarTitle = "";
    protected boolean isHomeAsUpEnabled = false;
    protected AddressManager addressManager;
    protected AMapLocationClient locationClient;
    protected AMapLocationClientOption locationOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addressManager = AddressManager.getInstance(getApplicationContext());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isSetActionBar) {
                setTitle(actionBarTitle);
                actionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled);
            } else {
                actionBar.hide();
            }
        }
        try {
            locationClient = new AMapLocationClient(getApplicationContext());
            locationOption = new AMapLocationClientOption();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this activity instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }
}
