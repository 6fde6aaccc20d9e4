/*
 * Each constant carries one fixed string, set by the constructor and read with getCode, so adding
 * a key means adding one constant with its name in the API.
 */
package com.connectsdk.service.philips;

/**
 * The keys that the Philips services send, each with its name in the TV's input/key API.
 */
public enum PhilipsVirtualKeyCodes {
    /**
     * POWER goes out as Standby.
     */
    POWER("Standby"),
    NUMBER_0("Digit0"),
    NUMBER_1("Digit1"),
    NUMBER_2("Digit2"),
    NUMBER_3("Digit3"),
    NUMBER_4("Digit4"),
    NUMBER_5("Digit5"),
    NUMBER_6("Digit6"),
    NUMBER_7("Digit7"),
    NUMBER_8("Digit8"),
    NUMBER_9("Digit9"),
    DOT("Dot"),
    VIEWMODE("Viewmode"),
    KEY_LEFT("CursorLeft"),
    KEY_RIGHT("CursorRight"),
    KEY_UP("CursorUp"),
    KEY_DOWN("CursorDown"),
    HOME("Home"),
    /**
     * SEARCH goes out as Find.
     */
    SEARCH("Find"),
    ADJUST("Adjust"),
    AMBILIGHTONOFF("AmbilightOnOff"),
    WATCHTV("WatchTV"),
    ONLINE("Online"),
    BACK("Back"),
    EXIT("Exit"),
    SOURCE("Source"),
    SUBTITLE("Subtitle"),
    PLAY("Play"),
    PAUSE("Pause"),
    STOP("Stop"),
    FAST_FORWARD("FastForward"),
    REWIND("Rewind"),
    /**
     * SKIP_FORWARD and SKIP_BACKWARD send Next and Previous, which are separate keys from
     * FAST_FORWARD and REWIND.
     */
    SKIP_FORWARD("Next"),
    SKIP_BACKWARD("Previous"),
    RECORD("Record"),
    VOLUME_UP("VolumeUp"),
    VOLUME_DOWN("VolumeDown"),
    MUTE("Mute"),
    /**
     * The channel keys use the Step form, e.g. ChannelStepUp.
     */
    CHANNEL_UP("ChannelStepUp"),
    CHANNEL_DOWN("ChannelStepDown"),
    BLUE("BlueColour"),
    GREEN("GreenColour"),
    RED("RedColour"),
    YELLOW("YellowColour"),
    OPTIONS("Options"),
    /**
     * CONFIRM sends Confirm; there is no separate OK constant.
     */
    CONFIRM("Confirm"),
    TELE_TEXT("Teletext");

    private final String code;

    PhilipsVirtualKeyCodes(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
