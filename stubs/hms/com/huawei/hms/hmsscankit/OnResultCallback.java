/*
 * Stand-in for the Huawei HMS scan kit (com.huawei.hms:scan), which is not served: the result
 * listener of RemoteView, the camera scanner view.
 */
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
