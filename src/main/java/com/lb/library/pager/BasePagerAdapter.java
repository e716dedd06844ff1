package com.lb.library.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter 以 ViewHolder 的方式使用：移出的页面在 isRecyclable 为 true 时留作复用。
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    private final List<ViewHolder> recycled = new ArrayList<>();

    public abstract void onBindViewHolder(ViewHolder holder);

    public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int position);

    public boolean isRecyclable(ViewHolder holder) {
        return true;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ViewHolder holder = recycled.isEmpty() ? onCreateViewHolder(container, position) : recycled.remove(recycled.size() - 1);
        holder.position = position;
        container.addView(holder.itemView);
        onBindViewHolder(holder);
        return holder;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ViewHolder holder = (ViewHolder) object;
        container.removeView(holder.itemView);
        if (isRecyclable(holder)) {
            recycled.add(holder);
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((ViewHolder) object).itemView == view;
    }

    public static class ViewHolder {
        public final View itemView;
        private int position;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getPosition() {
            return position;
        }
    }
}
