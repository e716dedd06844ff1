/*
 * Lists collage templates grouped by how many photos they take, amounts 1 to 18, with a header row
 * showing the number before each group. Positions are computed rather than stored. getGroupStart
 * counts the templates with a smaller amount plus the headers before the group, getGroupOf scans
 * the 18 starts to find a position's group, and getTemplate subtracts the headers passed so far.
 * These lookups assume the template list is ordered by ascending amount. Clicking a template hands
 * it to ShopActivity.useLayout.
 */
package com.tormero.photoeditor.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.ShopActivity;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.utils.StoragePaths;
import com.tormero.photoeditor.view.collage.template.Template;
import com.tormero.photoeditor.view.collage.template.TemplateHelper;

import java.util.List;

public class ShopLayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private AppCompatActivity activity;
    private List<Template> templates;

    public ShopLayoutAdapter(AppCompatActivity activity) {
        this.activity = activity;
        templates = TemplateHelper.get().getAllTemplates();
    }

    private int getTotalCount() {
        // Each of the 18 groups gets a header row even when it holds no templates.
        return templates.size() + 18;
    }

    /**
     * Subtracting the group number removes one header per group up to and including this one. With
     * amounts [1,1,2,3], position 4 is in group 2, giving templates.get(2).
     */
    private Template getTemplate(int position) {
        int group = getGroupOf(position);
        return templates.get(position - group);
    }

    public boolean isGroupStart(int position) {
        return position == getGroupStart(getGroupOf(position));
    }

    /**
     * Keeps the last group whose start is at or before the position. With amounts [1,1,2,3], the
     * starts are 0, 3, 5 and 7, so position 4 stops at group 3 and returns 2. Each step rescans
     * all templates, and this runs for every bind and view type query.
     */
    public int getGroupOf(int position) {
        int amount = 1;
        for (int i = 1; i <= 18; i++) {
            if (position < getGroupStart(i)) {
                break;
            }
            amount = i;
        }
        return amount;
    }

    /**
     * With amounts [1,1,2,3], amount 2 gives 2 smaller templates plus 1 earlier header, so its
     * start is 3. Starts rise by at least 1 per amount, so empty groups still get distinct header
     * positions.
     */
    public int getGroupStart(int amount) {
        int count = 0;
        for (Template template : templates) {
            if (template.getAmount() < amount) {
                ++count;
            }
        }
        return count + (amount - 1);
    }

    @Override
    public int getItemCount() {
        return getTotalCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isGroupStart(position)) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            ((LayoutHolder) holder).bind(position);
        } else {
            ((NumberHolder) holder).bind(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new LayoutHolder(LayoutInflater.from(activity).inflate(AppResources.LayoutRes.itemShopLayout, parent, false));
        }
        return new NumberHolder(LayoutInflater.from(activity).inflate(AppResources.LayoutRes.itemShopLayoutHeader, parent, false));
    }

    class NumberHolder extends RecyclerView.ViewHolder {

        private TextView numberView;

        public NumberHolder(@NonNull View itemView) {
            super(itemView);
            numberView = itemView.findViewById(AppResources.IdRes.amountText);
        }

        public void bind(int position) {
            int group = getGroupOf(position);
            numberView.setText(String.valueOf(group));
        }
    }

    class LayoutHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivLayout;
        private ImageView ivShape;
        private Template template;

        public LayoutHolder(@NonNull View itemView) {
            super(itemView);
            ivLayout = itemView.findViewById(AppResources.IdRes.layoutImage);
            ivShape = itemView.findViewById(AppResources.IdRes.shapeImage);
            // Tints the layout thumbnail light gray.
            ivLayout.setColorFilter(Color.LTGRAY);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            this.template = getTemplate(position);
            ImageLoader.loadImage(activity, StoragePaths.assetPathPrefix.concat(template.getThumbPath()), ivLayout);
            // The shape overlay shows only for templates that have one; hiding it otherwise keeps
            // a reused holder from showing the previous template's shape.
            if (template.getShapePath() != null) {
                ivShape.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(activity, StoragePaths.assetPathPrefix.concat(template.getShapePath()), 0, ivShape);
            } else {
                ivShape.setVisibility(View.GONE);
            }
        }

        /**
         * Requires the adapter's activity to be a ShopActivity, because the cast fails otherwise.
         */
        @Override
        public void onClick(View v) {
            ((ShopActivity) activity).useLayout(template);
        }
    }
}
