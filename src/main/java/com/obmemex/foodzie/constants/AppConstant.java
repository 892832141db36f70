/*
 * Holds shared constants: web-service endpoint URLs built from one base address, plus key names
 * that other classes pair with values in requests and intents. Every field is public static and
 * not final, so any code can reassign it.
 */
package com.obmemex.foodzie.constants;

public class AppConstant {

    /**
     * The base address comes from the system property foodzie.baseUrl when it is set. Otherwise
     * the default given here is used. It is read once, when the class is initialized.
     */
    public static String baseUrl = System.getProperty("foodzie.baseUrl", "https://recipes.example/preview/app/webservice/Cookbook/");

    public static String user_id = "user_id";
    /**
     * Each endpoint is joined to baseUrl during class initialization. Assigning a new baseUrl
     * later leaves these URLs pointing at the old address.
     */
    public static String REGISTER = baseUrl +"register.php";
    public static String LOGIN = baseUrl + "login.php";
    public static String ITEM_LIST = baseUrl + "item_list.php";
    public static String UPDATE_PROFILE_PIC = baseUrl + "update_profile_pic.php";
    public static String ITEM_LIST_BY_RECENT = baseUrl + "item_list_by_recent.php";
    public static String ITEM_LIST_BY_VIEWS = baseUrl + "item_list_by_view.php";
    public static String ITEM_DETAILS = baseUrl + "item_detail.php";
    public static String ITEM_LIST_BY_CATEGORY = baseUrl + "item_list_by_cat.php";
    public static String ITEM_LIST_BY_SEARCH = baseUrl + "item_search.php";
    public static String ITEM_VIEW_COUNT = baseUrl + "add_view.php";
    public static String LOGOUT = baseUrl + "logout.php";
    public static String LOGIN_GOOGLE = baseUrl + "login_google.php";
    public static String LOGIN_FACEBOOK = baseUrl + "login_facebook.php";
    public static String ADD_RATING = baseUrl + "add_rating.php";
    public static String ADD_FAVORITE = baseUrl + "add_favourite.php";
    public static String FAVORITE_LIST = baseUrl + "item_list_favourite.php";

    public static String CATEGORY_ID = "cat_id";
    public static String SEARCH_ITEM = "item_name";

    public static String FIREBASE_TOKEN= "FIREBASE_TOKEN";

    public static String ShareFileName = "ShareFileName";


    public static int SELECT_GALLERY = 100;
    public static int SELECT_CAMERA = 200;

    public static String EMAIL = "EMAIL";

    public static String USER_NAME = "USER_NAME";


    public static String PROFILE_PIC = "PROFILE_PIC";


    /**
     * The list fragments use this key both as a POST parameter name and as an intent extra for the
     * detail screen.
     */
    public static String ITEM_ID = "item_id";

    public static String name = "name";
    public static String email = "email";
    public static String password = "password";
    public static String last_name = "last_name";
    public static String type = "type";
    public static String pic = "pic";
    public static String tocken = "tocken";
    public static String profile_pic = "profile_pic";


    public static String limit = "limit";
    public static String search_text = "search_text";

    public static String rating = "rating";

    /**
     * The list fragments put their tab number (1 or 2) and the clicked row index under these two
     * extra names.
     */
    public static String TAB = "TAB";
    public static String POSITION = "POSITION";
}
