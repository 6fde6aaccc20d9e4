package com.connectsdk.service.samsung;

import android.graphics.Point;

/**
 * Builds the messages of one socket client; a message its TV has no form for is null.
 */
public interface SamsungMessageBuilder {
    Object authenticationData();

    Object remoteKeyCodeData(String keyCode);

    Object moveKeyCodeData(String keyCode);

    Object releaseKeyCodeData(String keyCode);

    Object touchMoveData(Point position, Point fromPosition);

    Object touchReleaseData(Point position);

    Object keepAliveData();

    Object registerRemoteControlData();

    Object sendStringData(String data);

    Object endInputData();
}
