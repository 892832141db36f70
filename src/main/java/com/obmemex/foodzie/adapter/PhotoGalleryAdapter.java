/*
 * Adapts the item's list of gallery pictures to grid cells. A cell is inflated only when none is
 * offered for reuse, and each picture is loaded from its URL into the cell's ImageView.
 */
package com.obmemex.foodzie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.obmemex.foodzie.Data.DataItemGallery;
import com.obmemex.foodzie.R;

import java.util.List;

/**
 * Cells of the item's photo gallery grid.
 */
public class PhotoGalleryAdapter extends BaseAdapter {

    Context context;
    /**
     * The caller's list itself, read on every count and bind.
     */
    List<DataItemGallery> images;
    LayoutInflater inflater;

    public PhotoGalleryAdapter(Context context, List<DataItemGallery> images) {
        this.context = context;
        this.images = images;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gallery, parent, false);
        }
        // Looked up on every bind, since no holder is kept in the view's tag.
        ImageView iv_gallery = (ImageView) convertView.findViewById(R.id.iv_gallery);
        // UrlImageViewHelper fetches and sets the drawable; no placeholder resource is passed
        // here.
        UrlImageViewHelper.setUrlDrawable(iv_gallery, images.get(position).getImgFull());
        return convertView;
    }
}
