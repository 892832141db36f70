/*
 * Gson model of a Graph API user answer. The picture URL sits two levels down and is read as
 * getPicture().getData().getUrl(); any level is null when the answer leaves it out.
 */
package com.obmemex.foodzie.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Facebook Graph "me" answer for the fields id, name, email and picture.
 */
public class GsonFacebookLogin {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("picture")
    @Expose
    private Picture picture;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public Picture getPicture() {
        return picture;
    }

    /**
     * Wraps the data object that the Graph API nests under picture.
     */
    public static class Picture {

        @SerializedName("data")
        @Expose
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static class Data {

        @SerializedName("url")
        @Expose
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
