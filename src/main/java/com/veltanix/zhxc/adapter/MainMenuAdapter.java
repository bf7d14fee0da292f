/*
 * Binds two parallel lists, image numbers and titles, into a RecyclerView of menu tiles that are
 * all inflated from one layout. At bind time, each row builds a drawable name from its number and
 * looks that name up in the app's resources. A click listener set through setOnItemClickListener
 * is attached while binding and receives the clicked position.
 */
package com.veltanix.zhxc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltanix.zhxc.R;

import java.util.List;

public class MainMenuAdapter extends RecyclerView.Adapter<MainMenuAdapter.MyHolder> {
    private List<Integer> mImgList;
    private List<String> mTitleList;
    private Context mContext;

    public MainMenuAdapter(Context context, List<Integer> imgList, List<String> titleList) {
        mImgList = imgList;
        mTitleList = titleList;
        mContext = context;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_main_menu1, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        // The listener is read only when a row is bound, so setting it after rows are shown
        // affects only rows bound later.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(position);
                }
            });
        }

        holder.title.setText(mTitleList.get(position));
        // Failures during the title-independent image lookup are caught and printed, so one bad
        // entry does not stop the rest of the binding.
        try {
            // Drawables are named "main_img" followed by the image number
            String imgStr = "main_img" + mImgList.get(position);
            int imgRes = mContext.getResources().getIdentifier(imgStr, "drawable", mContext.getPackageName());
            holder.img.setImageResource(imgRes);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


    @Override
    public int getItemCount() {
        // The count comes from the image list alone, so the title list needs at least this many
        // entries or binding throws at the title lookup.
        return mImgList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 3 get view type 0, and every later position gets view type 1.
        if (position == 0 || position == 1 || position == 2 || position == 3) {
            return 0;
        } else {
            return 1;
        }
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView title;

        public MyHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.menu_img);
            title = (TextView) itemView.findViewById(R.id.menu_title);
        }

    }
}
