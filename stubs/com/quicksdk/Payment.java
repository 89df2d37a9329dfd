// Stand-in for the channel SDK's Payment, which no registry serves. It logs the order and answers
// unpaid; only a test's own call to setPaid makes it pay.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
    private static final Payment instance = new Payment();
    private boolean paid = false;

    public static Payment getInstance() {
        return instance;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        Log.i(QuickSDK.TAG, "pay " + orderInfo);
        if (paid) {
            QuickSDK.getInstance().payNotifier.onSuccess("0", "paid", "");
        } else {
            QuickSDK.getInstance().payNotifier.onFailed("-1", "unpaid", "");
        }
    }
}
