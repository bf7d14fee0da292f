// Stand-in for SmartRefreshLayout 1.0.4 (not served): androidx SwipeRefreshLayout for pull-to-refresh, plus load-more when pulled up at the list's end.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableLoadmore = true;
    private boolean loadmoreFinished;
    private boolean loading;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enable) {
        setEnabled(enable);
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    @Override
    public RefreshLayout setLoadmoreFinished(boolean finished) {
        loadmoreFinished = finished;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        setRefreshing(false);
        return this;
    }

    /**
     * Only clears the flag; there is no footer to hide as the library does.
     */
    @Override
    public RefreshLayout finishLoadmore() {
        loading = false;
        return this;
    }

    /** Pulls the list down: shows the spinner and calls the refresh listener. */
    public boolean autoRefresh() {
        if (!isEnabled() || isRefreshing()) {
            return false;
        }
        setRefreshing(true);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        return true;
    }

    /** Pulls the list up at its end: calls the load-more listener unless load-more is off, finished or running. */
    public boolean autoLoadmore() {
        if (!enableLoadmore || loadmoreFinished || loading || isRefreshing() || loadmoreListener == null) {
            return false;
        }
        loading = true;
        loadmoreListener.onLoadmore(this);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() < downY && getChildCount() > 0
                && !getChildAt(getChildCount() - 1).canScrollVertically(1)) {
            autoLoadmore();
        }
        return super.dispatchTouchEvent(ev);
    }
}
