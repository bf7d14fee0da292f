/*
 * Shows an answer sheet as a bottom popup: a six-column grid with one numbered cell for each entry
 * of the answer list, drawn as answered or unanswered depending on whether that entry is empty.
 * onCreate wires up the grid and its click listener, then getData turns the answer list into
 * TestPopup cells in the list the adapter reads. Tapping a cell passes its zero-based index to the
 * activity's choose method and closes the popup. The submit button closes the popup and calls
 * saveBatchAnswerInfo, while the quit image only closes it. The cells reflect the answers as they
 * stand when onCreate runs.
 */
package com.veltanix.cyry.extend;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.veltanix.cyry.R;
import com.veltanix.cyry.activity.Cyry_TestActivity;
import com.veltanix.cyry.bean.TestPopup;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题卡弹出窗
 */
public class TestPopupView extends BottomPopupView {

    private RecyclerView recyclerView;
    private TestAdapter adapter;
    /**
     * This is the same list instance the adapter reads, and getData only appends to it, so the
     * adapter must be built over this object rather than a copy.
     */
    private List<TestPopup> list = new ArrayList<>();
    /**
     * Entry i holds the answer to question i + 1; a null or empty entry marks that question
     * unanswered.
     */
    private List<String> mAnswerList;
    private Cyry_TestActivity mAct;

    public TestPopupView(Context context, Cyry_TestActivity mAct, List<String> mAnswerList) {
        super(context);
        this.mAct = mAct;
        this.mAnswerList = mAnswerList;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_popup_test;
    }


    @Override
    protected void onCreate() {
        super.onCreate();
        recyclerView = findViewById(R.id.recyclerView);
        StaggeredGridLayoutManager recyclerViewLayoutManager = new StaggeredGridLayoutManager(6, StaggeredGridLayoutManager.VERTICAL);

        adapter = new TestAdapter(list);

        recyclerView.setLayoutManager(recyclerViewLayoutManager);

        recyclerView.setAdapter(adapter);
        // Registered before getData fills the list, because onBindViewHolder attaches a click
        // handler only if a listener exists at bind time.
        adapter.setOnItemClickListener(new TestAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // position is zero-based, while the cell shows position + 1.
                mAct.choose(position);
                dismiss();
            }
        });

        getData();

        ImageView img = findViewById(R.id.quit);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Button submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                mAct.saveBatchAnswerInfo();
            }
        });
    }

    private void getData() {
        // Example: answers "A", "" and null give cells 1, 2 and 3, with only cell 1 marked
        // answered.
        for (int i = 0; i < mAnswerList.size(); i++) {
            TestPopup p = new TestPopup();
            p.setIndex(String.valueOf(i + 1));
            if (TextUtils.isEmpty(mAnswerList.get(i))) {
                p.setAnswered(false);
            } else {
                p.setAnswered(true);
            }
            list.add(p);
        }
        // Needed because the adapter was attached to the grid before any items were added.
        adapter.notifyDataSetChanged();
    }


    public static class TestAdapter extends RecyclerView.Adapter<TestAdapter.MyHolder> {
        private List<TestPopup> mList;
        public OnItemClickListener mOnItemClickListener;

        private TestAdapter(List<TestPopup> list) {
            mList = list;
        }

        @Override
        public TestAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_testpopup_item, parent, false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(final TestAdapter.MyHolder holder, final int position) {
            // The handler captures the bound position; a listener set after binding reaches a cell
            // only once that cell is bound again.
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onClick(position);
                    }
                });
            }
            holder.title.setText(mList.get(position).getIndex());
            // 已作答
            if (mList.get(position).isAnswered()) {
                holder.rl.setBackgroundResource(R.drawable.test_img3);
                holder.title.setTextColor(Color.WHITE);
            } else { //未作答
                holder.rl.setBackgroundResource(R.drawable.test_img4);
                holder.title.setTextColor(Color.GRAY);
            }
        }

        public interface OnItemClickListener {
            void onClick(int position);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * There is a single view type, so every cell uses the same holder and layout.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        private class MyHolder extends RecyclerView.ViewHolder {

            TextView title;
            RelativeLayout rl;

            public MyHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.tv);
                rl = itemView.findViewById(R.id.rl);
            }
        }
    }
}
