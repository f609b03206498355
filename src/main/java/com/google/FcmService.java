/*
 * Receives Firebase token refreshes and saves each new token with MaApplication.savePushToken().
 * Only while the user is logged in, it also sends a "SmartPanel_UpdatePush" broadcast limited to
 * this package, so a receiver in the app can send the new token on.
 */
package com.google;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.alrario.MaApplication;
import com.tech.util.LogUtil;

public class FcmService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        String strToken = FirebaseInstanceId.getInstance().getToken();

        sendRegistrationToServer(strToken);
    }

    private void sendRegistrationToServer(final String strToken) {

        LogUtil.d("strToken = " + strToken);

        MaApplication.savePushToken(strToken);

        // When logged in, request a push update
        if (MaApplication.isLogin()) {
            Intent intent = new Intent();
            intent.setAction("SmartPanel_UpdatePush");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

}
