/*
 * Hosts the game: on creation it hands itself to UnityPlayer.currentActivity for DgsdkUtil, and
 * when the answer to DgsdkUtil's permission request comes back it calls the channel SDK's init
 * with DgsdkUtil's product code and key.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

import com.quicksdk.Sdk;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DgsdkUtil runs every call on the game's activity.
        UnityPlayer.currentActivity = this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permissions that DgsdkUtil.TryInit asked for: init goes on whatever the answer, since
        // asking again would loop on a denial.
        if (requestCode == DgsdkUtil.REQUESTCODE) {
            Sdk.getInstance().init(this, DgsdkUtil.Product_Code, DgsdkUtil.Product_Key);
        }
    }
}
