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
        addMenu(1, "登录");
        addMenu(2, "选择城市");
        addMenu(3, "课堂签到");
        addMenu(4, "课堂签退");
        addMenu(5, "购买课程");
        addMenu(6, "检查更新");
        addMenu(7, "退出登录");
        addMenu(8, "远程理论");
        addMenu(9, "从业资格考试");
        addMenu(10, "课堂教学");
        addMenu(11, "实操计时");
        addMenu(12, "课堂网页");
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
            case "登录":
                break;
            case "选择城市":
                break;
            case "课堂签到":
                break;
            case "课堂签退":
                break;
            case "购买课程":
                break;
            case "检查更新":
                break;
            case "退出登录":
                break;
            case "远程理论":
                break;
            case "从业资格考试":
                break;
            case "课堂教学":
                break;
            case "实操计时":
                break;
            case "课堂网页":
                break;
            default:
                break;
        }
    }
}
