// Stand-in for Facebook's Graph API service, which can't be reached here. Robolectric, the app's
// host, puts this shadow (named in robolectric.properties) in place of GraphRequest.executeAsync:
// a "me" request is answered for the user of the request's access token, the rest with an empty
// object, and the request's callback runs on the main thread as the real answer's would. Without a
// network the request fails, as the real one does.
package com.facebook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;

@Implements(GraphRequest.class)
public class ShadowGraphRequest {

    @RealObject
    GraphRequest request;

    @Implementation
    protected GraphRequestAsyncTask executeAsync() {
        final JSONObject answer = new JSONObject();
        try {
            // The SDK's own profile fetch names the token only in an "access_token" parameter.
            AccessToken token = request.getAccessToken();
            AccessToken current = AccessToken.getCurrentAccessToken();
            if (token == null && current != null
                    && current.getToken().equals(request.getParameters().getString("access_token"))) {
                token = current;
            }
            if ("me".equals(request.getGraphPath()) && token != null) {
                String id = token.getUserId();
                answer.put("id", id);
                answer.put("name", "Facebook user " + id);
                answer.put("email", id + "@facebook.example");
                answer.put("picture", new JSONObject().put("data", new JSONObject()
                        .put("url", "https://graph.facebook.com/" + id + "/picture")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        NetworkInfo network = ((ConnectivityManager) FacebookSdk.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final GraphResponse response = network == null || !network.isConnected()
                ? new GraphResponse(request, null, new FacebookRequestError(null, new IOException("No network")))
                : new GraphResponse(request, null, answer.toString(), answer);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                request.getCallback().onCompleted(response);
            }
        });
        return null;
    }
}
