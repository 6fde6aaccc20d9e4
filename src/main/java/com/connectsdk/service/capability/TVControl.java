/*
 * Declares tuner control: stepping and setting channels, reading the current channel, the channel
 * list and program data, and the 3D mode. Most reads have a matching subscribe method that returns
 * a ServiceSubscription typed by the same listener. channelUp and channelDown have the same
 * signatures as KeyControl's, so a class that implements both interfaces serves each with one
 * method.
 */
package com.connectsdk.service.capability;

import com.connectsdk.core.ChannelInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;

import java.util.List;

public interface TVControl extends CapabilityMethods {
    interface ChannelListener extends ResponseListener<ChannelInfo> {
    }

    interface ChannelListListener extends ResponseListener<List<ChannelInfo>> {
    }

    /**
     * Program info and the program list come back as plain Object, so their shape is up to each
     * implementation.
     */
    interface ProgramInfoListener extends ResponseListener<Object> {
    }

    interface ProgramListListener extends ResponseListener<Object> {
    }

    /**
     * Reports the 3D mode as a Boolean, the same state that set3DEnabled takes.
     */
    interface State3DModeListener extends ResponseListener<Boolean> {
    }

    TVControl getTVControl();

    CapabilityPriorityLevel getTVControlCapabilityLevel();

    void channelUp(ResponseListener<Object> listener);

    void channelDown(ResponseListener<Object> listener);

    void setChannel(ChannelInfo channelInfo, ResponseListener<Object> listener);

    void getCurrentChannel(ChannelListener listener);

    ServiceSubscription<ChannelListener> subscribeCurrentChannel(ChannelListener listener);

    void getChannelList(ChannelListListener listener);

    void getProgramInfo(ProgramInfoListener listener);

    ServiceSubscription<ProgramInfoListener> subscribeProgramInfo(ProgramInfoListener listener);

    void getProgramList(ProgramListListener listener);

    ServiceSubscription<ProgramListListener> subscribeProgramList(ProgramListListener listener);

    void get3DEnabled(State3DModeListener listener);

    void set3DEnabled(boolean enabled, ResponseListener<Object> listener);

    ServiceSubscription<State3DModeListener> subscribe3DEnabled(State3DModeListener listener);
}
