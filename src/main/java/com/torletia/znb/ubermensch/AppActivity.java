package com.torletia.znb.ubermensch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cocos.helper.RGCocosCallbackHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;
import com.velvatro.helper.PlatformHelper;

import d.a.GameRuntime;

/**
 * The game's launcher Activity. Its screen belongs to the engine, which is not part of this
 * project, so it stays empty here.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameRuntime.setCurrentActivity(this);
        PlatformHelper.getInstance().initPlatformApi();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlatformHelper.getInstance().onActivityResultPlatform(requestCode, resultCode, data);
        // onActivityResultPlatform leaves the interactive Google sign-in of LoginPF alone.
        if (requestCode == PlatformHelper.RC_SIGN_IN) {
            try {
                PlatformHelper.getInstance().LoginSuccess(
                        GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class));
            } catch (ApiException e) {
                RGCocosCallbackHelper.PFLoginCallBackNew(PlatformHelper.SNS_GOOGLEPLAY, "", "bind failed " + e.getStatusCode());
            }
        }
    }
}
