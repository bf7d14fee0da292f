/*
 * Hosts two feedback pages, service and courseware, in a ViewPager with a sliding tab strip that
 * takes its titles from the adapter. The title and fragment arrays are parallel: index 0 is
 * service and index 1 courseware. The adapter reads both arrays by the same position, so they must
 * keep the same length and order.
 */
package com.veltanix.remotelearning.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.veltanix.remotelearning.R;
import com.veltanix.remotelearning.fragment.ServiceFeedbackFragment;
import com.veltanix.remotelearning.fragment.CoursewareFeedbackFragment;

/**
 * Description:意见反馈（服务评价、课件评价）
 */
public class FeedbackActivity extends BaseActivity {
    private final String[] mTitles = {"服务评价", "课件评价"};
    /**
     * Both fragments are created once, when the activity object is built, and getItem hands back
     * the same instance every time.
     */
    private final Fragment[] mFragments = {ServiceFeedbackFragment.getInstance(), CoursewareFeedbackFragment.getInstance()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ViewPager viewPager = findViewById(R.id.vp);
        SlidingTabLayout tabLayout = findViewById(R.id.tl);
        ImageView backImg = findViewById(R.id.back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {
        MyPagerAdapter(FragmentManager fm) {
            // With this behavior only the visible page reaches the resumed state; the other page
            // stops at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The pager passes positions from 0 to getCount()-1, so this index stays in step with
            // mFragments.
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }
    }
}
