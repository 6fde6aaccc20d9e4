package com.connectsdk.service.sony;

import com.connectsdk.core.TextInputStatusInfo;

/**
 * What happens on the way to a Sony TV: connection, pairing and the TV's keyboard.
 */
public interface SonyConnectionListener {
	void onConnectSucceded();

	void onConnectFail(String msg);

	void onClose();

	void onPairingRequired();

	void onOpenKeyboard(TextInputStatusInfo statusInfo);

	void onCloseKeyboard(TextInputStatusInfo statusInfo);

	void onError(Exception e);
}
