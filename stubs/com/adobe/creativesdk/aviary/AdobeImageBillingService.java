/*
 * Stand-in for the host's billing and sign-in service, which is not to be had: it logs each
 * request under the tag "BillingService" and signs nobody in.
 */
package com.adobe.creativesdk.aviary;

import android.util.Log;

import unnamed.LoginOptions;

public class AdobeImageBillingService {

    public void requestLogin(LoginOptions options) {
        log("requestLogin", options);
    }

    public void requestSignUp(LoginOptions options) {
        log("requestSignUp", options);
    }

    private void log(String request, LoginOptions options) {
        Log.i("BillingService", request + ": " + options.getString("message") + ", pack " + options.getPackIdentifier()
                + "; the stand-in signs nobody in");
    }
}
