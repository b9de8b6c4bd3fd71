/*
 * Sets and reads a display's backlight level through native calls, chosen by an hmiType value.
 */
package dma.xch.hmi.api;

import jni.JniBacklight;

/**
 * 背光API
 */
public class BacklightAPI {
    /**
     * 设置背光值
     *
     * @param hmiType
     * @param pwm
     * @return
     */
    public boolean setBacklight(int hmiType, int pwm) {
        // pwm is raised by 3 before it is passed on, so 50 becomes 53; a native result of 1 means
        // failure and any other value means success.
        int ret = JniBacklight.setBacklight(hmiType, pwm + 3);
        if (ret == 1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取背光值
     *
     * @return
     */
    public int getBacklight(int hmiType) {
        // Returns the native value as it is, without removing the offset of 3.
        return JniBacklight.getBacklight(hmiType);
    }

}
