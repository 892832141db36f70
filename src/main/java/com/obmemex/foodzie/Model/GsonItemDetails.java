/*
 * Gson model of one item's detail answer, with the error flag and message at the top and the item
 * itself nested in ItemDetail. ItemDetail's gallery entries reuse DataItemGallery. Gson leaves a
 * field null whenever the answer has no key for it.
 */
package com.obmemex.foodzie.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obmemex.foodzie.Data.DataItemGallery;

import java.util.List;

/**
 * Answer of item_detail.php.
 */
public class GsonItemDetails {

    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("error_msg")
    @Expose
    private String errorMsg;
    /**
     * Null when the answer has no item_detail key.
     */
    @SerializedName("item_detail")
    @Expose
    private ItemDetail itemDetail;

    public Boolean getError() {
        return error;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public ItemDetail getItemDetail() {
        return itemDetail;
    }

    /**
     * Nested object of the item_detail key. Gson sets its private fields directly, so it has
     * getters only.
     */
    public static class ItemDetail {

        @SerializedName("item_name")
        @Expose
        private String itemName;
        @SerializedName("item_subtitle")
        @Expose
        private String itemSubtitle;
        @SerializedName("item_img_full")
        @Expose
        private String itemImgFull;
        /**
         * Kept as the server's text, as are item_person and item_minit below, so no number parsing
         * happens here.
         */
        @SerializedName("item_view")
        @Expose
        private String itemView;
        @SerializedName("item_person")
        @Expose
        private String itemPerson;
        @SerializedName("item_minit")
        @Expose
        private String itemMinit;
        /**
         * This user's rating with two decimals, "0.00" when not rated yet.
         */
        @SerializedName("rating")
        @Expose
        private String rating;
        /**
         * Boxed, so it is null rather than false when the key is absent.
         */
        @SerializedName("favourite")
        @Expose
        private Boolean favourite;
        /**
         * HTML.
         */
        @SerializedName("ingrediants")
        @Expose
        private String ingrediants;
        /**
         * HTML.
         */
        @SerializedName("item_method")
        @Expose
        private String itemMethod;
        /**
         * Each entry carries one full-size picture URL. The list is null when item_gallery is
         * absent and empty when the server sends an empty array.
         */
        @SerializedName("item_gallery")
        @Expose
        private List<DataItemGallery> itemGallery;

        public String getItemName() {
            return itemName;
        }

        public String getItemSubtitle() {
            return itemSubtitle;
        }

        public String getItemImgFull() {
            return itemImgFull;
        }

        public String getItemView() {
            return itemView;
        }

        public String getItemPerson() {
            return itemPerson;
        }

        public String getItemMinit() {
            return itemMinit;
        }

        public String getRating() {
            return rating;
        }

        public Boolean getFavourite() {
            return favourite;
        }

        public String getIngrediants() {
            return ingrediants;
        }

        public String getItemMethod() {
            return itemMethod;
        }

        public List<DataItemGallery> getItemGallery() {
            return itemGallery;
        }
    }
}
