package com.veltanix.zhxc.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltanix.zhxc.R;
import com.veltanix.zhxc.adapter.MainMenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：菜单入口
 */
public class MainActivity extends BaseActivity {
    private final List<Integer> imgList = new ArrayList<>();
    private final List<String> titleList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        actionBarTitle = getString(R.string.app_name);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RecyclerView menu = (RecyclerView) findViewById(R.id.menu);
        menu.setLayoutManager(new GridLayoutManager(this, 4));
        MainMenuAdapter adapter = new MainMenuAdapter(this, imgList, titleList);
        adapter.setOnItemClickListener(position -> onMenuClick(titleList.get(position)));
        menu.setAdapter(adapter);
    }

    private void addMenu(int img, String title) {
        imgList.add(img);
        titleList.add(title);
    }

    private void onMenuClick(String title) {
        switch (title) {
            default:
                break;
        }
    }
}
