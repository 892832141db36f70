/*
 * Binds each DataItemsList in the caller's list to a recycled row view. A ViewHolder kept in the
 * view's tag means views are looked up once per inflated row. Each bind resets the check box from
 * the model and installs a fresh click listener, which reports the row position and the box's new
 * state.
 */
package com.obmemex.foodzie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.obmemex.foodzie.Data.DataItemsList;
import com.obmemex.foodzie.R;

import java.util.List;

/**
 * Rows of the item lists: picture, name, view count and a favourite check box. Taps on the check
 * box go to the favoriteItemListner; the screen decides the final state from the server's answer.
 */
public class ItemListAdapter extends BaseAdapter {

    /**
     * Called with the row position and the state the check box shows after the tap.
     */
    public interface favoriteItemListner {
        void isFavoriteItem(int position, boolean value);
    }

    Context context;
    List<DataItemsList> items;
    LayoutInflater inflater;
    favoriteItemListner listner;

    public ItemListAdapter(Context context, List<DataItemsList> items) {
        this.context = context;
        // Keeps the caller's list itself, so rows the screen adds or changes appear after
        // notifyDataSetChanged.
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setCustomButtonListner(favoriteItemListner listner) {
        this.listner = listner;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list, parent, false);
            holder = new ViewHolder();
            holder.iv_item = (ImageView) convertView.findViewById(R.id.iv_item);
            holder.tv_item_name = (TextView) convertView.findViewById(R.id.tv_item_name);
            holder.tv_item_view = (TextView) convertView.findViewById(R.id.tv_item_view);
            holder.ch_favorite = (CheckBox) convertView.findViewById(R.id.ch_favorite);
            // A focusable check box would swallow the row clicks of the ListView.
            holder.ch_favorite.setFocusable(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DataItemsList item = items.get(position);
        // ic_profile is shown while the picture loads or when it cannot be loaded.
        UrlImageViewHelper.setUrlDrawable(holder.iv_item, item.getItemImgFull(), R.drawable.ic_profile);
        holder.tv_item_name.setText(item.getItemName());
        holder.tv_item_view.setText(item.getItemView());
        // Set on every bind, because a recycled row still carries the previous item's state. A
        // null favourite shows as unchecked.
        holder.ch_favorite.setChecked(item.getFavourite() != null && item.getFavourite());
        // Replaced on every bind so the captured position always matches the item now in this row.
        holder.ch_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listner != null) {
                    // The box has already toggled when onClick runs, so isChecked is the new
                    // state, before any server answer.
                    listner.isFavoriteItem(position, holder.ch_favorite.isChecked());
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView iv_item;
        TextView tv_item_name, tv_item_view;
        CheckBox ch_favorite;
    }
}
