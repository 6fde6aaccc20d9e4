/*
 * Each constant holds the key name the TV expects, fixed in the constructor and read through
 * getCode. Some actions have a second constant with a year suffix and a different name, e.g. HOME
 * sends KEY_HOME and HOME_2015 sends KEY_CONTENTS, and the caller chooses which one to send.
 */
package com.connectsdk.service.samsung;

/**
 * The keys of Samsung TVs; getCode() is the name the TV knows the key by.
 */
public enum SamsungVirtualKeyCodes {
    NUMBER_0("KEY_0"),
    NUMBER_1("KEY_1"),
    NUMBER_2("KEY_2"),
    NUMBER_3("KEY_3"),
    NUMBER_4("KEY_4"),
    NUMBER_5("KEY_5"),
    NUMBER_6("KEY_6"),
    NUMBER_7("KEY_7"),
    NUMBER_8("KEY_8"),
    NUMBER_9("KEY_9"),
    /**
     * OK sends KEY_ENTER.
     */
    OK("KEY_ENTER"),
    KEY_LEFT("KEY_LEFT"),
    KEY_RIGHT("KEY_RIGHT"),
    KEY_UP("KEY_UP"),
    KEY_DOWN("KEY_DOWN"),
    MENU("KEY_MENU"),
    HOME("KEY_HOME"),
    HOME_2015("KEY_CONTENTS"),
    KEY_HDMI("KEY_HDMI"),
    TOOLS("KEY_TOOLS"),
    /**
     * BACK sends KEY_RETURN.
     */
    BACK("KEY_RETURN"),
    GUIDE("KEY_GUIDE"),
    EXIT("KEY_EXIT"),
    PREVIOUS_CHANNEL("KEY_PRECH"),
    SOURCE("KEY_SOURCE"),
    SEARCH("KEY_SEARCH"),
    SEARCH_2015("KEY_W_LINK"),
    /**
     * STATUS sends KEY_MORE.
     */
    STATUS("KEY_MORE"),
    POWER("KEY_POWER"),
    /**
     * POWER sends KEY_POWER, while POWER_2014 sends KEY_POWEROFF.
     */
    POWER_2014("KEY_POWEROFF"),
    MANUAL("KEY_E_MANUAL"),
    MANUAL_2014("KEY_HELP"),
    INFO("KEY_INFO"),
    WWW("KEY_WWW"),
    THREED("KEY_3D"),
    SUBTITLE("KEY_SUB_TITLE"),
    TTX_MIX("KEY_TTX_MIX"),
    PICTURE_SIZE("KEY_PICTURE_SIZE"),
    CH_LIST("KEY_CH_LIST"),
    ANTENA("KEY_ANTENA"),
    RED("KEY_RED"),
    GREEN("KEY_GREEN"),
    YELLOW("KEY_YELLOW"),
    /**
     * BLUE sends KEY_CYAN, not a KEY_BLUE name.
     */
    BLUE("KEY_CYAN"),
    PLAY("KEY_PLAY"),
    PAUSE("KEY_PAUSE"),
    STOP("KEY_STOP"),
    FAST_FORWARD("KEY_FF"),
    REWIND("KEY_REWIND"),
    /**
     * SKIP_FORWARD and SKIP_BACKWARD differ from FAST_FORWARD and REWIND only by a trailing
     * underscore, e.g. KEY_FF_ against KEY_FF.
     */
    SKIP_FORWARD("KEY_FF_"),
    SKIP_BACKWARD("KEY_REWIND_"),
    RECORD("KEY_REC"),
    REPEAT("KEY_REPEAT"),
    CHANNEL_DOWN("KEY_CHDOWN"),
    CHANNEL_UP("KEY_CHUP"),
    VOLUME_DOWN("KEY_VOLDOWN"),
    VOLUME_UP("KEY_VOLUP"),
    MUTE("KEY_MUTE");

    private final String code;

    SamsungVirtualKeyCodes(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
