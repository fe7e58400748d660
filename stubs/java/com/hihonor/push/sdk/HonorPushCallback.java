// Stand-in for the phone maker's push service SDK (outside service, not on this device): Honor push callback.
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorString);
}
