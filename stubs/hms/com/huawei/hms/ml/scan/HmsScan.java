/*
 * Stand-in for the Huawei HMS scan kit (com.huawei.hms:scan), which is not served: one decoded
 * code, as the camera scanner reports it.
 */
package com.huawei.hms.ml.scan;

public class HmsScan {
    public static final int QRCODE_SCAN_TYPE = 1;

    public String originalValue;
    public String showResult;

    public HmsScan(String value) {
        originalValue = value;
        showResult = value;
    }

    public String getOriginalValue() {
        return originalValue;
    }
}
