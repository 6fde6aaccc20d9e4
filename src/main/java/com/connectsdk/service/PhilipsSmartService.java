/*
 * Controls a Philips TV over HTTP by turning capability calls into small JSON requests sent to the
 * set's IP address on port 1925. Navigation, media, power and channel-step calls all go through
 * sendKeyCode, which maps a KeyCode to a Philips virtual key code and sends it as a key press.
 * Channel and input selection send an id instead. Queries for the current channel, the channel
 * list and the input list issue GET requests and parse the JSON body in private response listeners
 * before answering the caller's listener. sendCommand carries out each command's HTTP exchange on
 * a background thread, while connect is only a local state change with no exchange with the TV.
 */
package com.connectsdk.service;

import android.util.Log;

import com.connectsdk.core.ChannelInfo;
import com.connectsdk.core.ExternalInputInfo;
import com.connectsdk.core.Util;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.etc.helper.HttpConnection;
import com.connectsdk.service.capability.CapabilityMethods;
import com.connectsdk.service.capability.ExternalInputControl;
import com.connectsdk.service.capability.KeyCode;
import com.connectsdk.service.capability.KeyControl;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.PowerControl;
import com.connectsdk.service.capability.TVControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.config.PhilipsServiceConfig;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.philips.PhilipsVirtualKeyCodes;
import com.connectsdk.service.sessions.LaunchSession;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ExternalInputControl, TVControl, MediaControl, KeyControl and PowerControl. Each
 * of those getters returns this, and each of those capability levels is HIGH.
 */
public class PhilipsSmartService extends DeviceService implements ExternalInputControl, TVControl, MediaControl, KeyControl, PowerControl {
    /**
     * Service identifier, passed to the DiscoveryFilter that discoveryFilter builds.
     */
    public static final String ID = "PhilipsSmart";

    /**
     * Connection progress. connect moves it from INITIAL straight to PAIRED, and disconnect,
     * cancelPairing and setServiceDescription return it to INITIAL. isConnected treats any value
     * other than INITIAL as connected.
     */
    private enum State {
        INITIAL,
        CONNECTING,
        PAIRING,
        PAIRED
    }
	/**
	 * Starts at INITIAL and is set again in both constructors, so a fresh instance reports not
	 * connected and accepts connect.
	 */
	private State state = State.INITIAL;

    
    public PhilipsSmartService(ServiceConfig serviceConfig) {
        super(serviceConfig);
        state = State.INITIAL;
    }

    public PhilipsSmartService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
        state = State.INITIAL;
    }   

    /**
     * Matches devices that advertise the DNS-SD service type _philipstv_rpc._tcp.local. and tags
     * them with ID.
     */
    public static DiscoveryFilter discoveryFilter() {
        return new DiscoveryFilter(ID, "_philipstv_rpc._tcp.local.");
    }

    @Override
    public void setServiceDescription(ServiceDescription serviceDescription) {
        super.setServiceDescription(serviceDescription);
        // A new description drops any pairing requirement and returns to INITIAL. isConnected then
        // turns false, and connect will run again for the new address.
        pairingType = PairingType.NONE;
        state = State.INITIAL;
    }

    @Override
    public void cancelPairing() {
        // Only the local state is reset; nothing is sent to the TV, and connect may be called
        // again afterwards.
        state = State.INITIAL;
    }

    @Override
    public boolean isConnected() {
        // True from connect until disconnect, cancelPairing or a new service description. No
        // request is made to the TV to check it.
        return state != State.INITIAL;
    }

    @Override
    public void disconnect() {
        // A second disconnect in a row does nothing, so the listener hears at most one
        // onDisconnect per connect.
        if (state == State.INITIAL)
            return;
        if(isConnected()) Log.d(Util.T, "attempting to disconnect to "+serviceDescription.getIpAddress());
        // State is cleared before the callback is queued, so a listener that calls isConnected or
        // connect from onDisconnect sees a disconnected service.
        state = State.INITIAL;

        // The callback runs through Util.runOnUI with a null error. The listener field is read
        // when the Runnable runs, not when it is queued.
        Util.runOnUI(new Runnable () {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDisconnect(PhilipsSmartService.this, null);
                }
            }
        });
    }

    @Override
    public boolean isConnectable() {
        // Reported as connectable even though connect performs no network step.
        return true;
    }

    @Override
    public void connect() {
        // Any state other than INITIAL, including PAIRED after an earlier connect, makes a repeat
        // call log a warning and return without reporting again.
        if (state != State.INITIAL) {
            Log.w(Util.T, "already connecting; not trying to connect again: " + state);
            return;
        }

        // Both the inherited connected flag and state are set before reportConnected, so code that
        // reacts to the report already sees the service as connected.
        connected = true;
        state = State.PAIRED;

        // A generic config is replaced with a PhilipsServiceConfig that has the same service UUID.
        // The old config's listener is moved onto the new object.
        if(!(serviceConfig instanceof PhilipsServiceConfig)) {
            ServiceConfig.ServiceConfigListener listener = serviceConfig.getListener();
            serviceConfig = new PhilipsServiceConfig(serviceConfig.getServiceUUID());
            serviceConfig.setListener(listener);
        }        

        reportConnected(true);
    }
   
    @Override
    public CapabilityPriorityLevel getPriorityLevel(Class<? extends CapabilityMethods> clazz) {
        // Matching uses exact class equality, so only these five capability interfaces get a
        // level. Any other class, including a subinterface of one of them, gets NOT_SUPPORTED.
        if (clazz.equals(PowerControl.class))
            return getPowerControlCapabilityLevel();
        if (clazz.equals(KeyControl.class))
            return getKeyControlCapabilityLevel();
        if (clazz.equals(MediaControl.class))
            return getMediaControlCapabilityLevel();
        if (clazz.equals(TVControl.class))
            return getTVControlCapabilityLevel();
        if (clazz.equals(ExternalInputControl.class))
            return getExternalInputControlPriorityLevel();
        return CapabilityPriorityLevel.NOT_SUPPORTED;
    }
    
    @Override
    public KeyControl getKeyControl() {
        return this;
    }

    @Override
    public CapabilityPriorityLevel getKeyControlCapabilityLevel() {
        return CapabilityPriorityLevel.HIGH;
    }
    
    /**
     * Arrow, OK, back, home and info all become key presses through sendKeyCode; ok sends CONFIRM,
     * not a separate OK key.
     */
    @Override
    public void up(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.KEY_UP, listener);
    }
    
    @Override
    public void down(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.KEY_DOWN, listener);
    }
    
    @Override
    public void left(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.KEY_LEFT, listener);
    }

    @Override
    public void right(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.KEY_RIGHT, listener);
    }    

    @Override
    public void ok(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.CONFIRM, listener);
    }

    @Override
    public void back(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.BACK, listener);
    }

    @Override
    public void home(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.HOME, listener);
    }

    @Override
    public void info(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.INFO, listener);
    }

    @Override
    public void sendKeyCode(KeyCode keyCode, ResponseListener<Object> listener) {
        // code stays null for any KeyCode without a case below, such as POWER_ON, and the check
        // after the switch turns that into a not-supported error.
        String code = null;

        // Each case maps a generic KeyCode to the matching PhilipsVirtualKeyCodes entry and takes
        // its code string. The switch holds no other logic, so supporting another key means adding
        // one case here.
        switch (keyCode) {
        case POWER:  
            code = PhilipsVirtualKeyCodes.POWER.getCode();
            break;
        case NUM_0:
            code = PhilipsVirtualKeyCodes.NUMBER_0.getCode();
            break;
        case NUM_1:
            code = PhilipsVirtualKeyCodes.NUMBER_1.getCode();
            break;
        case NUM_2:
            code = PhilipsVirtualKeyCodes.NUMBER_2.getCode();
            break;
        case NUM_3:
            code = PhilipsVirtualKeyCodes.NUMBER_3.getCode();
            break;
        case NUM_4:
            code = PhilipsVirtualKeyCodes.NUMBER_4.getCode();
            break;
        case NUM_5:
            code = PhilipsVirtualKeyCodes.NUMBER_5.getCode();
            break;
        case NUM_6:
            code = PhilipsVirtualKeyCodes.NUMBER_6.getCode();
            break;
        case NUM_7:
            code = PhilipsVirtualKeyCodes.NUMBER_7.getCode();
            break;
        case NUM_8:
            code = PhilipsVirtualKeyCodes.NUMBER_8.getCode();
            break;
        case NUM_9:
            code = PhilipsVirtualKeyCodes.NUMBER_9.getCode();
            break;
        case DOT:
            code = PhilipsVirtualKeyCodes.DOT.getCode();
            break;  
        case VIEWMODE:
            code = PhilipsVirtualKeyCodes.VIEWMODE.getCode();
            break;
        case KEY_LEFT:
            code = PhilipsVirtualKeyCodes.KEY_LEFT.getCode();    
            break;
        case KEY_RIGHT:
            code = PhilipsVirtualKeyCodes.KEY_RIGHT.getCode();    
            break;
        case KEY_UP:
            code = PhilipsVirtualKeyCodes.KEY_UP.getCode();    
            break;
        case KEY_DOWN:
            code = PhilipsVirtualKeyCodes.KEY_DOWN.getCode();    
            break; 
        case HOME:
            code = PhilipsVirtualKeyCodes.HOME.getCode();    
            break;
        case SEARCH:
            code = PhilipsVirtualKeyCodes.SEARCH.getCode();
            break;
        case ADJUST:
            code = PhilipsVirtualKeyCodes.ADJUST.getCode();
            break;
        case AMBILIGHTONOFF:
            code = PhilipsVirtualKeyCodes.AMBILIGHTONOFF.getCode();
            break;
        case WATCHTV:
            code = PhilipsVirtualKeyCodes.WATCHTV.getCode();
            break;
        case ONLINE:
            code = PhilipsVirtualKeyCodes.ONLINE.getCode();
            break;
        case BACK:
            code = PhilipsVirtualKeyCodes.BACK.getCode();    
            break;
        case EXIT:
            code = PhilipsVirtualKeyCodes.EXIT.getCode();
            break;
        case SOURCE:
            code = PhilipsVirtualKeyCodes.SOURCE.getCode();
            break;
        case SUBTITLE:
            code = PhilipsVirtualKeyCodes.SUBTITLE.getCode();
            break;
        case PLAY:  
            code = PhilipsVirtualKeyCodes.PLAY.getCode();
            break;
        case PAUSE:  
            code = PhilipsVirtualKeyCodes.PAUSE.getCode();
            break;
        case STOP:  
            code = PhilipsVirtualKeyCodes.STOP.getCode();
            break;
        case FAST_FORWARD:
            code = PhilipsVirtualKeyCodes.FAST_FORWARD.getCode();
            break;
        case REWIND:
            code = PhilipsVirtualKeyCodes.REWIND.getCode();
            break;
        case SKIP_FORWARD:
            code = PhilipsVirtualKeyCodes.SKIP_FORWARD.getCode();
            break;
        case SKIP_BACKWARD:
            code = PhilipsVirtualKeyCodes.SKIP_BACKWARD.getCode();
            break;
        case RECORD:
            code = PhilipsVirtualKeyCodes.RECORD.getCode();
            break;
        case VOLUME_UP:
            code = PhilipsVirtualKeyCodes.VOLUME_UP.getCode();
            break;
        case VOLUME_DOWN:
            code = PhilipsVirtualKeyCodes.VOLUME_DOWN.getCode();
            break;
        case MUTE:
            code = PhilipsVirtualKeyCodes.MUTE.getCode();
            break;
        case CHANNEL_UP:
            code = PhilipsVirtualKeyCodes.CHANNEL_UP.getCode();
            break;
        case CHANNEL_DOWN:
            code = PhilipsVirtualKeyCodes.CHANNEL_DOWN.getCode();
            break;
        case BLUE:
            code = PhilipsVirtualKeyCodes.BLUE.getCode();    
            break;
        case GREEN:
            code = PhilipsVirtualKeyCodes.GREEN.getCode();
            break;
        case RED:
            code = PhilipsVirtualKeyCodes.RED.getCode();
            break;
        case YELLOW:
            code = PhilipsVirtualKeyCodes.YELLOW.getCode();
            break;
        case OPTIONS:
            code = PhilipsVirtualKeyCodes.OPTIONS.getCode();
            break;
        case CONFIRM:
            code = PhilipsVirtualKeyCodes.CONFIRM.getCode();
            break;
        case TELE_TEXT:  
            code = PhilipsVirtualKeyCodes.TELE_TEXT.getCode();    
            break;
        default:
            break;
        }

        // An unmapped key is reported to the listener as not supported.
        if(code == null) {
            Util.postError(listener, ServiceCommandError.notSupported());
            return;
        }

        JSONObject payloadJSON = new JSONObject();

        try {
            payloadJSON.put("key", code);

            String payload = payloadJSON.toString();
            String url = "http://" + getServiceDescription().getIpAddress() + ":1925/1/input/key";

            // No HTTP method is set here, so the command keeps ServiceCommand's default.
            // sendCommand attaches the payload only when that method is POST.
            ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, url, payload, listener);
            command.send();

        } catch (JSONException e) {
            // A JSONException is only printed, and the listener gets no callback in that case.
            e.printStackTrace();
        }        
    }

    @Override
    public void sendCommand(final ServiceCommand<?> command) {
        // The whole exchange runs off the calling thread. Results reach the command's listener
        // only through Util.postSuccess and Util.postError.
        Util.runInBackground(new Runnable() {
            
            @Override
            public void run() {
                // The payload is cast directly, so it must be a String or null. The GET commands
                // built in this class pass null.
                String payload = (String) command.getPayload();
                boolean hasPayload = payload != null;
                try {
                    HttpConnection connection = HttpConnection.newInstance(URI.create(command.getTarget()));
                    // Method names are compared without regard to case. Only POST carries a body
                    // and a Content-Length header, and a method other than these four leaves the
                    // connection's method unset.
                    if (command.getHttpMethod().equalsIgnoreCase("POST")) {
                        if (hasPayload) {
                            // Content-Length is the string's length; for example, {"id":"5"} gives
                            // 10.
                            connection.setHeader("Content-Length", String.valueOf(payload.length()));
                            connection.setPayload(payload);
                        }
                        connection.setMethod(HttpConnection.Method.POST);
                    } else if (command.getHttpMethod().equalsIgnoreCase("DELETE")) {
                        connection.setMethod(HttpConnection.Method.DELETE);
                    } else if (command.getHttpMethod().equalsIgnoreCase("PUT")) {
                        connection.setMethod(HttpConnection.Method.PUT);
                    } else if (command.getHttpMethod().equalsIgnoreCase("GET")) {
                        connection.setMethod(HttpConnection.Method.GET);
                    }
                    connection.execute();
                    int responseCode = connection.getResponseCode();
                    // Only status 200 counts as success, with the raw response string as the
                    // result. Any other status, including other 2xx codes, is mapped through
                    // ServiceCommandError.getError.
                    if (responseCode == 200) {
                        Util.postSuccess(command.getResponseListener(), connection.getResponseString());
                    } else {
                        Util.postError(command.getResponseListener(), ServiceCommandError.getError(responseCode));
                    }
                } catch (IOException e) {
                    // An I/O failure is reported with code 0 and the exception's message, the same
                    // form the JSON parsers below use.
                    e.printStackTrace();
                    Util.postError(command.getResponseListener(), new ServiceCommandError(0, e.getMessage(), null));
                }
            }
        });
    }

    @Override
    public MediaControl getMediaControl() {
        return this;
    }

    @Override
    public CapabilityPriorityLevel getMediaControlCapabilityLevel() {
        return CapabilityPriorityLevel.HIGH;
    }
    
    /**
     * Media transport calls are key presses too: previous and next map to SKIP_BACKWARD and
     * SKIP_FORWARD, and none of them reads playback state back.
     */
    @Override
    public void play(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.PLAY, listener);
    }

    @Override
    public void pause(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.PAUSE, listener);
    }

    @Override
    public void stop(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.STOP, listener);
    }

    @Override
    public void rewind(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.REWIND, listener);
    }

    @Override
    public void fastForward(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.FAST_FORWARD, listener);
    }

    @Override
    public void previous(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.SKIP_BACKWARD, listener);
    }
    
    @Override
    public void next(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.SKIP_FORWARD, listener);
    }    

    @Override
    public void instantReplay(ResponseListener<Object> listener) {
        // TODO Not supported
    }

    @Override
    public void seek(long position, ResponseListener<Object> listener) {
        // TODO Not supported
    }

    @Override
    public void getDuration(DurationListener listener) {
        // TODO Not supported
    }

    @Override
    public void getPosition(PositionListener listener) {
        // TODO Not supported
    }

    @Override
    public void getPlayState(PlayStateListener listener) {
        // TODO Not supported
    }    

    @Override
    public void closeInputPicker(LaunchSession launchSession, ResponseListener<Object> listener) {
        // TODO Not supported
    }

    @Override
    public ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener) {
        // TODO Not supported
        return null;
    }

    @Override
    public PowerControl getPowerControl() {
        return this;
    }    

    @Override
    public CapabilityPriorityLevel getPowerControlCapabilityLevel() {
        return CapabilityPriorityLevel.HIGH;
    }

    /**
     * powerOff sends the POWER key code through sendKeyCode.
     */
    @Override
    public void powerOff(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.POWER, listener);
    }

    @Override
    public void powerOn(ResponseListener<Object> listener) {
        // POWER_ON has no case in sendKeyCode's switch. This call therefore always ends in a
        // not-supported error posted to the listener, and no request is sent.
        sendKeyCode(KeyCode.POWER_ON, listener);
    }

    @Override
    public void powerStatus(ResponseListener<PowerStatus> listener) {
        // TODO Not supported
    }

    @Override
    public TVControl getTVControl() {
        return this;
    }

    @Override
    public CapabilityPriorityLevel getTVControlCapabilityLevel() {
        return CapabilityPriorityLevel.HIGH;
    }

    /**
     * Channel stepping sends CHANNEL_UP or CHANNEL_DOWN key presses rather than setting a channel
     * id.
     */
    @Override
    public void channelUp(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.CHANNEL_UP, listener);
    }

    @Override
    public void channelDown(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.CHANNEL_DOWN , listener);
    }

    @Override
    public void setChannel(ChannelInfo channelInfo, ResponseListener<Object> listener) {
        // A null channel returns at once, with no callback to the listener.
        if(channelInfo == null) {
            return;
        }
        JSONObject payloadJSON = new JSONObject();

        try {
            // Only the channel id is sent, as {"id": ...}, to /1/channels/current; the name and
            // number in the ChannelInfo are not used.
            payloadJSON.put("id", channelInfo.getId());

            String payload = payloadJSON.toString();
            String url = "http://" + getServiceDescription().getIpAddress() + ":1925/1/channels/current";

            // As in sendKeyCode, no HTTP method is set on this command.
            ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, url, payload, listener);
            command.send();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getCurrentChannel(final ChannelListener listener) {
        // Without a listener there is nothing to report, so no request is sent.
        if(listener == null) {
            return;
        }
        // Two requests are chained. This GET returns the current channel's id, and the private
        // overload then fetches that channel's details.
        final String url = "http://" + getServiceDescription().getIpAddress() + ":1925/1/channels/current";
        ResponseListener<Object> responseListener = new ResponseListener<Object>() {

            @Override
            public void onSuccess(Object response) {
                try {
                    // If the body is not JSON or has no "id", the listener gets the error.
                    JSONObject jsonObject = new JSONObject((String) response);
                    String identification = jsonObject.getString("id");

                    // A found id starts the second request, and the caller's listener is answered
                    // from that request's callbacks.
                    if(identification != null) {
                        getCurrentChannel(listener, identification);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(new ServiceCommandError(0, e.getMessage(), null));
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                listener.onError(error);
            }
        };

        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, url, null, responseListener);
        // GET is set explicitly, so sendCommand sends no body for this null payload.
        command.setHttpMethod("GET");
        command.send();
    }

    /**
     * Builds a ChannelInfo from GET /1/channels/<id>. The id comes from the first request, not
     * from this response body.
     */
    private void getCurrentChannel(final ChannelListener listener, final String channelIdentification) {
        if(listener == null) {
            return;
        }
        if(channelIdentification == null) {
            return;
        }

        final String url = "http://" + getServiceDescription().getIpAddress() + ":1925/1/channels/" + channelIdentification;
        ResponseListener<Object> responseListener = new ResponseListener<Object>() {
            
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject((String) response);
                    ChannelInfo channelInfo = new ChannelInfo();
                    channelInfo.setId(channelIdentification);
                    // name and preset are required: a body that lacks either one throws, and the
                    // listener gets a code 0 error instead. The full response object is kept as
                    // raw data.
                    channelInfo.setName(jsonObject.getString("name"));
                    channelInfo.setNumber(jsonObject.getString("preset"));
                    channelInfo.setRawData(jsonObject);

                    listener.onSuccess(channelInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(new ServiceCommandError(0, e.getMessage(), null));
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                listener.onError(error);
            }
        };

        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, url, null, responseListener);
        command.setHttpMethod("GET");
        command.send();
    }

    @Override
    public void getChannelList(final ChannelListListener listener) {
        if(listener == null) {
            return;
        }

        // The response is one JSON object keyed by channel id, and each value is an object with
        // name and preset. For example, {"a":{"name":"One","preset":"1"}} yields one ChannelInfo
        // with id a, name One and number 1.
        final String url = "http://" + getServiceDescription().getIpAddress() + ":1925/1/channels";
        ResponseListener<Object> responseListener = new ResponseListener<Object>() {

            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject((String) response);
                    // An empty object gives an empty list passed to onSuccess, not an error.
                    ArrayList<ChannelInfo> channelList = new ArrayList<>();
                    @SuppressWarnings("unchecked")         
                    Iterator<String> iterator = jsonObject.keys();

                    while(iterator.hasNext()) {
                        String key = iterator.next();
                        // One entry that is not an object or lacks name or preset throws. The
                        // whole list is then dropped, and the listener gets the error.
                        JSONObject object = jsonObject.getJSONObject(key);

                        ChannelInfo channelInfo = new ChannelInfo();
                        channelInfo.setId(key);
                        channelInfo.setName(object.getString("name"));
                        channelInfo.setNumber(object.getString("preset"));
                        channelInfo.setRawData(object);

                        channelList.add(channelInfo);
                    }

                    listener.onSuccess(channelList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(new ServiceCommandError(0, e.getMessage(), null));
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                listener.onError(error);
            }
        };

        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, url, null, responseListener);
        command.setHttpMethod("GET");
        command.send();
    }

    @Override
    public void getProgramInfo(ProgramInfoListener listener) {
        // TODO Not implemented        
    }

    @Override
    public void getProgramList(ProgramListListener listener) {
        // TODO Not implemented        
    }

    @Override
    public void get3DEnabled(State3DModeListener listener) {
        // TODO Not yet implemented        
    }

    @Override
    public void set3DEnabled(boolean enabled, ResponseListener<Object> listener) {
        // TODO Not yet implemented        
    }

    @Override
    public ServiceSubscription<State3DModeListener> subscribe3DEnabled(
            State3DModeListener listener) {
        // TODO Not yet implemented        
        return null;
    }

    @Override
    public ServiceSubscription<ChannelListener> subscribeCurrentChannel(ChannelListener listener) {
        // TODO Not implemented        
        return null;
    }

    @Override
    public ServiceSubscription<ProgramInfoListener> subscribeProgramInfo(ProgramInfoListener listener) {
        // TODO Not implemented        
        return null;
    }

    @Override
    public ServiceSubscription<ProgramListListener> subscribeProgramList(ProgramListListener listener) {
        // TODO Not implemented        
        return null;
    }

    @Override
    public ExternalInputControl getExternalInput() {
        return this;
    }

    @Override
    public CapabilityPriorityLevel getExternalInputControlPriorityLevel() {
        return CapabilityPriorityLevel.HIGH;
    }

    @Override
    public void launchInputPicker(Launcher.AppLaunchListener listener) {
        // TODO Not supported
    }

    @Override
    public void getExternalInputList(final ExternalInputListListener listener) {
        if(listener == null) {
            return;
        }

        // The response has the same form as the channel list. Keys of the /1/sources object become
        // input ids and each value's name becomes the input name; nothing else is read.
        final String url = "http://" + getServiceDescription().getIpAddress() + ":1925/1/sources";
        ResponseListener<Object> responseListener = new ResponseListener<Object>() {
            
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject((String) response);
                    // An empty object produces an empty list delivered as success.
                    ArrayList<ExternalInputInfo> externalList = new ArrayList<>();
                    @SuppressWarnings("unchecked")         
                    Iterator<String> iterator = jsonObject.keys();

                    // A malformed entry aborts the whole list, and the listener gets the error.
                    while(iterator.hasNext()) {
                        String key = iterator.next();
                        JSONObject object = jsonObject.getJSONObject(key);
    
                        ExternalInputInfo externalInputInfo = new ExternalInputInfo();
                        externalInputInfo.setId(key);
                        externalInputInfo.setName(object.getString("name"));

                        externalList.add(externalInputInfo);
                    }

                    listener.onSuccess(externalList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(new ServiceCommandError(0, e.getMessage(), null));
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                listener.onError(error);
            }
        };  

        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, url, null, responseListener);
        command.setHttpMethod("GET");
        command.send();
    }

    @Override
    public void setExternalInput(ExternalInputInfo input, ResponseListener<Object> listener) {
        // A null input returns without calling the listener.
        if(input == null) {
            return;
        }
        JSONObject payloadJSON = new JSONObject();

        try {
            // Selection sends only the input's id, as {"id": ...}, to /1/sources/current, with the
            // command's default HTTP method.
            payloadJSON.put("id", input.getId());

            String payload = payloadJSON.toString();
            String url = "http://" + getServiceDescription().getIpAddress() + ":1925/1/sources/current";

            ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, url, payload, listener);
            command.send();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
