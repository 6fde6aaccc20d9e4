/*
 * Singleton factory that picks the socket client for a Samsung service from the series letter in
 * its model name. makeTransport checks the pairing series first, then legacy, then Tizen. It
 * returns null when the series is unknown, so callers must handle a null transport.
 */
package com.connectsdk.service.samsung;

import com.connectsdk.service.SamsungService;

public class SamsungBuilderSocketClient {

    private static final SamsungBuilderSocketClient ourInstance = new SamsungBuilderSocketClient();

    public static SamsungBuilderSocketClient getInstance() {
        return ourInstance;
    }

    private SamsungBuilderSocketClient() {
    }

    public SamsungSocketClient makeTransport(SamsungService service) {

        SamsungSocketClient socketClient = null;
        // Carries over the preconditions of SamsungDeviceSeries.series: the model name must be
        // non-null and must keep a non-digit character after its first two characters, or an
        // exception is thrown.
        SamsungDeviceSeries series = SamsungDeviceSeries.series(service.getServiceDescription().getModelName());

        if (SamsungDeviceSeries.requiresPairing(series)) {
            socketClient = new SamsungPairingSocketClient(service);
        } else if (SamsungDeviceSeries.isLegacy(series)) {
            socketClient = new SamsungLegacySocketClient(service);
        } else if (SamsungDeviceSeries.isTizen(series)) {
            socketClient = new SamsungTizenSocketClient(service);
        }

        return socketClient;
    }

}
