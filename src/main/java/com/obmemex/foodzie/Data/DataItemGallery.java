package com.obmemex.foodzie.Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One picture of an item_detail answer's item_gallery.
 */
public class DataItemGallery {

    @SerializedName("img_full")
    @Expose
    private String imgFull;

    public String getImgFull() {
        return imgFull;
    }
}
