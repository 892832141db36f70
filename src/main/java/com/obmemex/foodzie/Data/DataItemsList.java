/*
 * Gson model of one row in an item list answer. Each field is filled from the JSON key in its
 * SerializedName, and each getter returns the value as received.
 */
package com.obmemex.foodzie.Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of an item_list answer. item_view and favourite are changed in place by the screens.
 */
public class DataItemsList {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("item_name")
    @Expose
    private String itemName;
    @SerializedName("item_img_full")
    @Expose
    private String itemImgFull;
    @SerializedName("item_view")
    @Expose
    private String itemView;
    /**
     * Boxed, so it stays null when the answer has no favourite key.
     */
    @SerializedName("favourite")
    @Expose
    private Boolean favourite;

    public String getId() {
        return id;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemImgFull() {
        return itemImgFull;
    }

    public String getItemView() {
        return itemView;
    }

    public void setItemView(String itemView) {
        this.itemView = itemView;
    }

    public Boolean getFavourite() {
        return favourite;
    }

    /**
     * Takes a primitive, so after any call the field is never null again.
     */
    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }
}
