/*
 * Declares remote-key presses, each reported through a ResponseListener<Object>. The volume
 * methods have default bodies that route through sendKeyCode, so an implementer gets them by
 * mapping VOLUME_UP, VOLUME_DOWN and MUTE there.
 */
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface KeyControl extends CapabilityMethods {
    KeyControl getKeyControl();

    CapabilityPriorityLevel getKeyControlCapabilityLevel();

    void up(ResponseListener<Object> listener);

    void down(ResponseListener<Object> listener);

    void left(ResponseListener<Object> listener);

    void right(ResponseListener<Object> listener);

    void ok(ResponseListener<Object> listener);

    void back(ResponseListener<Object> listener);

    void home(ResponseListener<Object> listener);

    void info(ResponseListener<Object> listener);

    void channelUp(ResponseListener<Object> listener);

    void channelDown(ResponseListener<Object> listener);

    /**
     * A service whose sendKeyCode rejects VOLUME_UP reports that same error here.
     */
    default void volumeUp(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.VOLUME_UP, listener);
    }

    default void volumeDown(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.VOLUME_DOWN, listener);
    }

    default void volumeMute(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.MUTE, listener);
    }

    void sendKeyCode(KeyCode keyCode, ResponseListener<Object> listener);

    /**
     * Ends a key held down by sendKeyCode; TVs without held keys have nothing to end.
     */
    default void sendReleaseKeyCode(KeyCode keyCode, ResponseListener<Object> listener) {
    }
}
