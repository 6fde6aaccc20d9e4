package com.connectsdk.service.samsung;

import com.connectsdk.core.TextInputStatusInfo;
import com.samsung.smartview.service.pairing.api.SecurePairingApi;

/**
 * What a socket client tells its owner, and the pairing library it asks the owner for.
 */
public interface SamsungSocketClientListener {
    void onConnectSucceded();

    void onConnectDenied();

    void onConnectTimeout();

    void onError(Exception ex);

    void onClose();

    void onCloseKeyboard(TextInputStatusInfo statusInfo);

    void onOpenKeyboard(TextInputStatusInfo statusInfo);

    void onPairingRequired();

    SecurePairingApi getSecurePairingApi();
}
