/*
 * Declares listing a TV's external inputs, switching to one, and opening and closing the TV's
 * input picker. Opening the picker returns a LaunchSession through AppLaunchListener, and
 * closeInputPicker takes that session back.
 */
package com.connectsdk.service.capability;

import com.connectsdk.core.ExternalInputInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.List;

public interface ExternalInputControl extends CapabilityMethods {
    interface ExternalInputListListener extends ResponseListener<List<ExternalInputInfo>> {
    }

    ExternalInputControl getExternalInput();

    CapabilityPriorityLevel getExternalInputControlPriorityLevel();

    void launchInputPicker(Launcher.AppLaunchListener listener);

    void closeInputPicker(LaunchSession launchSession, ResponseListener<Object> listener);

    void getExternalInputList(ExternalInputListListener listener);

    void setExternalInput(ExternalInputInfo input, ResponseListener<Object> listener);
}
