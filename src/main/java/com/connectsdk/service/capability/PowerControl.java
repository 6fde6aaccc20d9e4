/*
 * Declares turning a TV off and on, and reading its state as one of the three PowerStatus values.
 */
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface PowerControl extends CapabilityMethods {
    /**
     * RokuService reports only ActivePowerStatus or OffPowerStatus.
     */
    enum PowerStatus {
        ActivePowerStatus,
        StandByPowerStatus,
        OffPowerStatus
    }

    PowerControl getPowerControl();

    CapabilityPriorityLevel getPowerControlCapabilityLevel();

    void powerOff(ResponseListener<Object> listener);

    void powerOn(ResponseListener<Object> listener);

    void powerStatus(ResponseListener<PowerStatus> listener);
}
