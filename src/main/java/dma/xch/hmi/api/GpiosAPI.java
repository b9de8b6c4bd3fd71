/*
 * Wraps native GPIO access by hmiType and pin. setGpioState maps a native return of 1 to false and
 * anything else to true; getGpioCount always returns 8.
 */
package dma.xch.hmi.api;

import jni.JniGpios;

public class GpiosAPI {
    public int getGpioCount() {
        return 8;
    }

    public boolean setGpioState(int hmiType, int pin, int value) {
        int ret = JniGpios.setGpioState(hmiType, pin, value);
        if (ret == 1) {
            return false;
        }
        return true;
    }

    public int getGpioState(int hmiType, int pin) {
        return JniGpios.getGpioState(hmiType, pin);
    }
}
