/*
 * Declares pointer control on a TV: moving and scrolling by dx and dy, by a PointF or by a
 * KeyCode, plus click, release and a touch check.
 */
package com.connectsdk.service.capability;

import android.graphics.PointF;

public interface MouseControl extends CapabilityMethods {
    MouseControl getMouseControl();

    CapabilityPriorityLevel getMouseControlCapabilityLevel();

    void connectMouse();

    void disconnectMouse();

    void click();

    void move(double dx, double dy);

    void move(PointF distance);

    void move(KeyCode keyCode);

    void scroll(double dx, double dy);

    void scroll(PointF distance);

    void release(double dx, double dy);

    void release(KeyCode keyCode);

    boolean touchEnabled();
}
