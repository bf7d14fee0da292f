/*
 * Shows two tabs in a swipeable pager, one listing the student's own questions (built with their
 * student id) and one listing replies. Both fragments are created once in onCreate and kept in
 * mFragments. The pager adapter serves them by position, and mTitles supplies the tab labels in
 * the same order.
 */
package com.veltanix.remotelearning.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.veltanix.remotelearning.R;
import com.veltanix.remotelearning.bean.LUser;
import com.veltanix.remotelearning.fragment.QuestionFragment;
import com.veltanix.remotelearning.fragment.ReplyFragment;

import java.util.ArrayList;

/**
 * Description:我的互动
 */

public class InteractionActivity extends BaseActivity {
    private Context context=this;
    private ImageView backImg;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Must match mFragments in length and order, since getPageTitle indexes it with the pager
     * positions.
     */
    private final String[] mTitles = {"我的提问", "我的回复"};
    private MyPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interaction);
        viewPager = findViewById(R.id.vp);
        tabLayout = findViewById(R.id.tl);
        backImg=findViewById(R.id.back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initFragment();
    }

    private void initFragment() {
        QuestionFragment questionFragment = new QuestionFragment("", "" , LUser.getLUser(context).getStudentId(), false);
        ReplyFragment replyFragment = new ReplyFragment();
        mFragments.add(questionFragment);
        mFragments.add(replyFragment);
        // The framework FragmentManager is used because the fragments are android.app.Fragment
        // types, which the androidx.legacy adapter expects.
        mAdapter = new MyPagerAdapter(getFragmentManager());
        viewPager.setAdapter(mAdapter);
        // The tab strip is bound after the adapter is set, so it can read the page count and
        // titles.
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
         * pages are rebuilt rather than kept.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
