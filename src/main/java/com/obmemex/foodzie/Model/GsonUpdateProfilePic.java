/*
 * Gson model of the picture upload answer: the error flag, the message and the URL of the stored
 * picture.
 */
package com.obmemex.foodzie.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of update_profile_pic.php; its message, error or not, comes in "msg".
 */
public class GsonUpdateProfilePic {

    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * Full URL of the uploaded picture, null when the answer leaves it out.
     */
    @SerializedName("img_full_url")
    @Expose
    private String imgFullUrl;

    public Boolean getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    public String getImgFullUrl() {
        return imgFullUrl;
    }
}
