// Stand-in for Google Play services' sign-in service on the device. Robolectric, the app's host,
// has no Play services, so a GoogleApiClient never connects there and the library's signOut throws
// "not connected". Robolectric puts this shadow (named in robolectric.properties) in place of the
// library's GoogleSignInApi.signOut: it signs out at once, as the service does on a phone.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gms.auth.api.signin.internal.zzf")
public class ShadowGoogleSignInApi {

    @Implementation
    protected PendingResult<Status> signOut(GoogleApiClient client) {
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
    }
}
