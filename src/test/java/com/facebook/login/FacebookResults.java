package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;

/** Builds the result FacebookActivity hands back for the login request it was started with. */
public final class FacebookResults {

    public static Intent tokenResult(Intent loginIntent, AccessToken token) {
        LoginClient.Request request = loginIntent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
    }
}
