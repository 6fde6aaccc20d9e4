package com.connectsdk.core;

/**
 * The TV's on-screen keyboard: whether it is open and the text in it.
 */
public class TextInputStatusInfo {
    private boolean focused;
    private String content;

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
