package dma.xch.hmi.api;

import jni.JniBuzzer;

public class BuzzerAPI {
    private static final String TAG = "BuzzerAPI";

    /**
     * The native call returns 1 on failure; any other status counts as success.
     */
    public boolean openBuzzer(int count) {
        int status = JniBuzzer.openBuzzer(count);
        if (status == 1) {
            return false;
        }
        return true;
    }

    public boolean closeBuzzer(int count) {
        int status = JniBuzzer.closeBuzzer(count);
        if (status == 1) {
            return false;
        }
        return true;
    }

    public int statusBuzzer(int count) {
        return JniBuzzer.statusBuzzer(count);
    }
}
