// Stand-in for the channel SDK's BaseCallBack, which no registry serves: a callback's two answers.
package com.quicksdk;

public interface BaseCallBack {
    void onSuccess(Object... args);
    void onFailed(Object... args);
}
