/*
 * Gson model shared by the sign-up answer and the three sign-in answers. It holds an error flag, a
 * message and, when present, the user's record in UserDetail; a field is null when the answer
 * omits its key.
 */
package com.obmemex.foodzie.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of register.php, login.php, login_google.php and login_facebook.php.
 */
public class GsonRegister {

    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("error_msg")
    @Expose
    private String errorMsg;
    /**
     * Null when the answer has no user_detail key.
     */
    @SerializedName("user_detail")
    @Expose
    private UserDetail userDetail;

    public Boolean getError() {
        return error;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }

    /**
     * The user's record. Gson sets its private fields directly, so it offers getters only.
     */
    public static class UserDetail {

        /**
         * Kept as the JSON string, not parsed into a number.
         */
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("last_name")
        @Expose
        private String lastName;
        @SerializedName("email")
        @Expose
        private String email;
        /**
         * "" when the user has no picture.
         */
        @SerializedName("profile_pic_full")
        @Expose
        private String profilePicFull;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLastName() {
            return lastName;
        }

        public String getEmail() {
            return email;
        }

        public String getProfilePicFull() {
            return profilePicFull;
        }
    }
}
