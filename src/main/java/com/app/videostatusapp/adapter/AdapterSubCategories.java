/*
 * Binds each Menuitem into an item_subcategory cell showing its name and icon. The icon loads
 * through Picasso with a placeholder, or the placeholder is set directly when there is no address.
 * A tap builds an Intent from the item's type: SubCategoryActivity with the sub category id and
 * name, or CategoryListing with the name as search tag and title. The activity is then started on
 * the context given to the constructor.
 */
package com.app.videostatusapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.videostatusapp.CategoryListing;
import com.app.videostatusapp.SubCategoryActivity;
import com.app.videostatusapp.model.Menuitem;
import com.myapp.video.apps.videostatus.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid of menu items (name and icon). A "subcategory" item opens its sub categories, any other
 * item lists the category's videos.
 */
public class AdapterSubCategories extends RecyclerView.Adapter<AdapterSubCategories.ViewHolder> {

    /**
     * The only view type, so every cell inflates the same layout.
     */
    private static final int VIEW_TYPE_ITEM = 1;
    private ArrayList<Menuitem> list;
    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * The context is used for inflating, for Picasso and for starting the next screen.
     */
    public AdapterSubCategories(Context context, ArrayList<Menuitem> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public View layoutCategoryItem;
        public ImageView imgCategoryIcon;
        public TextView txtCategoryName;

        public ViewHolder(View view) {
            super(view);
            layoutCategoryItem = view.findViewById(R.id.layoutCategoryItem);
            imgCategoryIcon = (ImageView) view.findViewById(R.id.imgCategoryIcon);
            txtCategoryName = (TextView) view.findViewById(R.id.txtCategoryName);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Every row is a plain item, so each takes one column of the grid.
     */
    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_subcategory, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Menuitem item = list.get(position);
        holder.txtCategoryName.setText(item.getName());
        // Null and empty icon addresses both fall to the placeholder, which also replaces a
        // recycled cell's old icon.
        if (item.getIcon() != null && !item.getIcon().equals("")) {
            Picasso.with(context)
                    .load(item.getIcon())
                    .placeholder(R.drawable.placeholder)
                    .into(holder.imgCategoryIcon);
        } else {
            holder.imgCategoryIcon.setImageResource(R.drawable.placeholder);
        }
        holder.layoutCategoryItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The type test ignores case and treats null as a plain category. For example,
                // "SubCategory" opens SubCategoryActivity, while null or "category" opens
                // CategoryListing.
                if (item.getType() != null && item.getType().equalsIgnoreCase("subcategory")) {
                    intent = new Intent(context, SubCategoryActivity.class);
                    // SubCategoryActivity receives the id and name under subcat_id and
                    // subcat_name.
                    intent.putExtra("subcat_id", item.getId());
                    intent.putExtra("subcat_name", item.getName());
                } else {
                    intent = new Intent(context, CategoryListing.class);
                    // The item's name serves both as the search tag and as the screen title; the
                    // id goes under extra_tag_id.
                    intent.putExtra("extra_tag_search", item.getName());
                    intent.putExtra("extra_title", item.getName());
                    intent.putExtra("extra_tag_id", item.getId());
                }
                // SubCategoryActivity passes the application context, which needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }
}
