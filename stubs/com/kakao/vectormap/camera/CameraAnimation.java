/*
 * Holds a camera move's duration and two flags, made through from.
 */
package com.kakao.vectormap.camera;

/**
 * Stands in for Kakao vectormap's CameraAnimation.
 */
public class CameraAnimation {

    public final int duration;
    public final boolean autoElevation;
    public final boolean isConsecutive;

    public CameraAnimation(int duration, boolean autoElevation, boolean isConsecutive) {
        this.duration = duration;
        this.autoElevation = autoElevation;
        this.isConsecutive = isConsecutive;
    }

    public static CameraAnimation from(int duration, boolean autoElevation, boolean isConsecutive) {
        return new CameraAnimation(duration, autoElevation, isConsecutive);
    }
}
