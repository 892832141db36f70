package com.obmemex.foodzie.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obmemex.foodzie.Data.DataItemsList;

import java.util.List;

/**
 * Answer of the item list services (and of logout, which only sends error/error_msg).
 */
public class GsonItem {

    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("error_msg")
    @Expose
    private String errorMsg;
    /**
     * Offset of the next page; on an empty page the offset that was sent.
     */
    @SerializedName("limit")
    @Expose
    private Integer limit;
    @SerializedName("item_list")
    @Expose
    private List<DataItemsList> itemList;

    public Boolean getError() {
        return error;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Integer getLimit() {
        return limit;
    }

    public List<DataItemsList> getItemList() {
        return itemList;
    }
}
