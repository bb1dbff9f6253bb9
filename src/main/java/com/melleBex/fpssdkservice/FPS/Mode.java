/*
 * Maps three modes to fixed integer codes and back.
 */
package com.melleBex.fpssdkservice.FPS;

import java.util.HashMap;
import java.util.Map;

public enum Mode {

    Fps_Iris(0),
    Host(1),
    Device(2);

    private int value;
    private static Map modemap = new HashMap();

    static {
        for (Mode tmp : Mode.values()) {
            modemap.put(tmp.value, tmp);
        }
    }

    private Mode(int value) {
        this.value = value;
    }

    /**
     * Looks up modemap, built once when the class loads; an int with no mode, such as 3, returns
     * null.
     */
    public static Mode valueOf(int value) {
        return (Mode) modemap.get(value);

    }

    public int getValue() {
        return value;
    }

}
