/*
 * Wraps the native buzzer calls for a given hmiType. A native status of 1 maps to false and any
 * other status to true; statusBuzzer returns the raw native value.
 */
package dma.xch.hmi.api;

import jni.JniBuzzer;

public class BuzzerAPI {
    private static final String TAG = "BuzzerAPI";

    public boolean openBuzzer(int hmiType) {
        int status = JniBuzzer.openBuzzer(hmiType);
        if (status == 1) {
            return false;
        }
        return true;
    }

    public boolean closeBuzzer(int hmiType) {
        int status = JniBuzzer.closeBuzzer(hmiType);
        if (status == 1) {
            return false;
        }
        return true;
    }

    public int statusBuzzer(int hmiType) {
        return JniBuzzer.statusBuzzer(hmiType);
    }
}
