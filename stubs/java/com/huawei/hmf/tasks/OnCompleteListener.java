// Stand-in for the phone maker's push service SDK (outside service, not on this device): Huawei task listener.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
