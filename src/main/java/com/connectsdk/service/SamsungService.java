/*
 * Connects to a TV over two channels: an HTTP pairing exchange on port 8080 for model series that
 * need a PIN, and a socket client that carries key, text and touch input. connect() chooses the
 * path from the model series. Pairing series either ask the TV to show a PIN (step 0) or reuse a
 * stored key, then steps 1, 2 and 3 chain through response listeners. Each request runs in
 * sendCommand on a background thread, and its result is posted back to the listener. Step 3 stores
 * the session data in the config and opens the socket, while other series open the socket at once.
 * The service is also the socket's listener and forwards connect, denial, timeout, close and
 * keyboard events to its own listener on the UI thread, resetting `state` to INITIAL on failure,
 * cancel, disconnect or close.
 */
package com.connectsdk.service;

import android.graphics.Point;
import android.graphics.PointF;
import android.util.Log;

import com.connectsdk.core.TextInputStatusInfo;
import com.connectsdk.core.Util;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.etc.helper.HttpConnection;
import com.connectsdk.service.capability.CapabilityMethods;
import com.connectsdk.service.capability.KeyCode;
import com.connectsdk.service.capability.KeyControl;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MouseControl;
import com.connectsdk.service.capability.PowerControl;
import com.connectsdk.service.capability.TextInputControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.config.SamsungServiceConfig;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.samsung.SamsungBuilderSocketClient;
import com.connectsdk.service.samsung.SamsungDeviceSeries;
import com.connectsdk.service.samsung.SamsungSocketClient;
import com.connectsdk.service.samsung.SamsungSocketClientListener;
import com.connectsdk.service.samsung.SamsungVirtualKeyCodes;
import com.samsung.smartview.service.pairing.api.SecurePairingApi;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each of the five capability getters returns this same object, so one instance serves power, key,
 * text, mouse and media control, and every capability level below reports HIGH.
 */
public class SamsungService extends DeviceService implements PowerControl, KeyControl, TextInputControl, MouseControl, MediaControl, SamsungSocketClientListener {

    /**
     * Serves as the service identifier and is also the first argument of the discovery filter
     * below.
     */
    public static final String ID = "Samsung TV";

    /**
     * Messages wrapped in Error objects for onConnectionFailure: the empty-PIN message comes from
     * sendPairingKey; the failed message from errors in steps 0 and 1; the during-pairing message
     * from steps 2 and 3; the not-authorized and timeout messages from socket callbacks.
     */
    public static final String SAMSUNG_ERROR_CONNECT_EMPTY_PAIRING_PIN = "User has entered empty pairing pin code";
    public static final String SAMSUNG_ERROR_CONNECT_DURING_PAIRING = "Network error occured during pairing";
    public static final String SAMSUNG_ERROR_CONNECT_FAILED = "Network error occured during sending PIN code. Pairing service is not running yet";
    public static final String SAMSUNG_ERROR_CONNECT_NOT_AUTHORIZED = "User has not granted permission to connect";
    public static final String SAMSUNG_ERROR_CONNECT_TIMEOUT = "User has dismissed connect popup by pressing exit button or by any other reason like timeout";

    /**
     * One instance builds the request bodies for pairing steps 1 and 2, derives the session data
     * in step 3, and is handed to the socket layer through getSecurePairingApi.
     */
    private SecurePairingApi securePairingApi = new SecurePairingApi();

    /**
     * Pairs the service ID with the UPnP device type that discovery matches against.
     */
    public static DiscoveryFilter discoveryFilter() {
        return new DiscoveryFilter(ID, "urn:samsung.com:device:RemoteControlReceiver:1");
    }

    /**
     * connect() only proceeds from INITIAL; any other value makes it log and return, so every
     * failure and teardown path sets INITIAL again.
     */
    private enum State {
        NONE, INITIAL, CONNECTING, PAIRING, PAIRED, DISCONNECTING
    }

    /**
     * Set to CONNECTING while the PIN is requested, PAIRING during steps 1 to 3, PAIRED once
     * session data is stored, and INITIAL on failure, cancel, disconnect or socket close.
     */
    private State state = State.INITIAL;
    /**
     * Every listener registered through subscribeTextInputStatus gets both keyboard-open and
     * keyboard-close events, always on the UI thread.
     */
    private ArrayList<TextInputStatusListener> keyboardListeners;
    /**
     * Created lazily by establishSocketConnect and set to null by disconnect and by the denial and
     * timeout callbacks; most input methods do nothing while it is null.
     */
    private SamsungSocketClient socket;

    /**
     * Starts in INITIAL with an empty listener list, so the first connect() call is accepted.
     */
    public SamsungService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
        state = State.INITIAL;
        keyboardListeners = new ArrayList<TextInputStatusListener>();
    }

    @Override
    public void setServiceDescription(ServiceDescription serviceDescription) {
        super.setServiceDescription(serviceDescription);
        SamsungDeviceSeries series = SamsungDeviceSeries.series(serviceDescription.getModelName());
        if (SamsungDeviceSeries.isLegacy(series)) {
            serviceDescription.setPort(55000);
            pairingType = PairingType.FIRST_SCREEN;
        } else if (SamsungDeviceSeries.isTizen(series)) {
            serviceDescription.setPort(8001);
            pairingType = PairingType.FIRST_SCREEN;
        } else if (SamsungDeviceSeries.requiresPairing(series)) {
            serviceDescription.setPort(8000);
            pairingType = PairingType.PIN_CODE;
        } else {
            Log.d(Util.T, "Check service description setter in Samsung series. Unable detect series.");
        }
    }

    private String URLForStep(String step) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://").append(getServiceDescription().getIpAddress()).append(":8080");
        sb.append("/ws/pairing?step=").append(step).append("&app_id=").append(
                "YOUR_APP_ID").append("&device_id=").append(Util.uniqueID());
        return sb.toString();
    }

    @Override
    public void sendPairingKey(final String pairingKey) {
        if (pairingKey == null || pairingKey.length() == 0) {
            if (listener != null) {
                Error error = new Error(SAMSUNG_ERROR_CONNECT_EMPTY_PAIRING_PIN);
                listener.onConnectionFailure(this, error);
            }
            cancelPairing();
            return;
        }

        // Marks pairing as in progress so a second connect() call is refused while the steps run.
        state = State.PAIRING;

        // This local name hides the service's listener field, which is why the callbacks below
        // reach it through SamsungService.this.listener.
        ResponseListener<Object> listener = new ResponseListener<Object>() {

            @Override
            public void onError(ServiceCommandError error) {
                if (SamsungService.this.listener != null) {
                    Error connectionError = new Error(SAMSUNG_ERROR_CONNECT_FAILED);
                    SamsungService.this.listener.onConnectionFailure(SamsungService.this, connectionError);
                }
                cancelPairing();
            }

            @Override
            public void onSuccess(Object response) {
                // The response is cast to String because sendCommand delivers the HTTP body as a
                // String on success.
                pairingStep2((String) response, pairingKey);
            }

        };

        // The body comes from clientstep1 and is non-null, which sendCommand requires before it
        // sets the POST method and the JSON headers.
        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, URLForStep("1"), securePairingApi.clientstep1(pairingKey), listener);
        command.setHttpMethod("POST");
        command.send();
    }

    /**
     * Sends the second pairing step, built from the TV's first response, to the TV.
     */
    private void pairingStep2(String result, final String pairingKey) {

        if (result == null || result.length() == 0) {
            if (listener != null) {
                Error connectionError = new Error(SAMSUNG_ERROR_CONNECT_DURING_PAIRING);
                listener.onConnectionFailure(this, connectionError);
            }
            cancelPairing();
            return;
        }
        state = State.PAIRING;

        ResponseListener<Object> step2Listener = new ResponseListener<Object>() {

            @Override
            public void onError(ServiceCommandError error) {
                // No local variable named listener exists in this method, so this refers to the
                // service's listener field.
                if (listener != null) {
                    Error connectionError = new Error(SAMSUNG_ERROR_CONNECT_DURING_PAIRING);
                    listener.onConnectionFailure(SamsungService.this, connectionError);
                }
                cancelPairing();
            }

            @Override
            public void onSuccess(Object response) {
                pairingStep3((String) response, pairingKey);
            }
        };

        // Removes every backslash from the reply before it reaches clientstep2. For example,
        // {\"k\":1} becomes {"k":1}.
        String payload = result.replace("\\", "");

        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, URLForStep("2"), securePairingApi.clientstep2(payload, pairingKey),
                step2Listener);
        command.setHttpMethod("POST");
        command.send();
    }

    /**
     * Final pairing step, which makes no further request to the pairing endpoint: it derives the
     * session locally from the step-2 reply, stores it, and then opens the socket.
     */
    private void pairingStep3(String result, String pairingKey) {

        if (result == null || result.length() == 0) {
            if (listener != null) {
                Error connectionError = new Error(SAMSUNG_ERROR_CONNECT_DURING_PAIRING);
                listener.onConnectionFailure(this, connectionError);
            }
            cancelPairing();
            return;
        }

        state = State.PAIRING;
        // The DELETE that hides the PIN page is sent before parsing, so the PIN disappears whether
        // or not the session data below can be read.
        removePairingKeyOnTV();

        String payload = result.replace("\\", "");

        // clientstep3 returns a JSON string, and a missing session_key or session_id makes
        // getString throw, which lands in the catch below.
        String clientStep3 = securePairingApi.clientstep3(payload);
        try {
            JSONObject responseDictionary = new JSONObject(clientStep3);
            String sessionKey = responseDictionary.getString("session_key");
            String sessionID = responseDictionary.getString("session_id");

            // The cast holds when connect() ran first, because connect() replaces any other config
            // type with a SamsungServiceConfig.
            SamsungServiceConfig config = (SamsungServiceConfig) serviceConfig;
            config.setSessionID(sessionID);
            config.setSessionKey(sessionKey);
            // Saving the PIN lets a later connect() skip step 0 and resend this key directly.
            config.setPairingKey(pairingKey);
            state = State.PAIRED;

            // in the end we should also do socket connection
            establishSocketConnect();

        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                Error connectionError = new Error(SAMSUNG_ERROR_CONNECT_DURING_PAIRING);
                listener.onConnectionFailure(this, connectionError);
            }
            // Unlike cancelPairing, this path resets only the state and leaves the config values
            // as they were.
            state = State.INITIAL;
        }
    }

    /**
     * Sends a GET for step 0 with no body. On success it asks the app for the PIN through
     * onPairingRequired, and the PIN comes back later through sendPairingKey.
     */
    private void showPairingKeyOnTV() {
        state = State.CONNECTING;

        ResponseListener<Object> listener = new ResponseListener<Object>() {

            @Override
            public void onError(ServiceCommandError error) {
                if (SamsungService.this.listener != null) {
                    Error connectionError = new Error(SAMSUNG_ERROR_CONNECT_FAILED);
                    SamsungService.this.listener.onConnectionFailure(SamsungService.this, connectionError);
                }
                cancelPairing();
            }

            @Override
            public void onSuccess(Object response) {
                if (SamsungService.this.listener != null) {
                    SamsungService.this.listener.onPairingRequired(SamsungService.this, pairingType, null);
                }
            }
        };

        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, URLForStep("0"), null, listener);
        command.setHttpMethod("GET");
        command.send();
    }

    @Override
    public void cancelPairing() {

        removePairingKeyOnTV();
        SamsungServiceConfig config = (SamsungServiceConfig) serviceConfig;
        config.setSessionID("");
        config.setSessionKey("");
        config.setPairingKey("");

        state = State.INITIAL;
    }

    /**
     * This method makes DELETE request, so PIN is no longer displayed on TV.
     */
    private void removePairingKeyOnTV() {
        StringBuilder sb = new StringBuilder();
        sb.append("http://").append(getServiceDescription().getIpAddress()).append(":8080");
        sb.append("/ws/apps/CloudPINPage/run");
        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, sb.toString(), null, null);
        command.setHttpMethod("DELETE");
        command.send();
    }

    @Override
    public void connect() {
        if (state != State.INITIAL) {
            Log.w(Util.T, "already connecting; not trying to connect again: " + state);
            return;
        }

        // Swaps in a SamsungServiceConfig with the same UUID and listener, because the pairing
        // steps cast serviceConfig to that type and store session data in it.
        if (!(serviceConfig instanceof SamsungServiceConfig)) {
            ServiceConfig.ServiceConfigListener myListener = serviceConfig.getListener();
            serviceConfig = new SamsungServiceConfig(serviceConfig.getServiceUUID());
            serviceConfig.setListener(myListener);
        }

        SamsungDeviceSeries series = SamsungDeviceSeries.series(this.getServiceDescription().getModelName());
        // For series that need pairing, a stored PIN goes straight to step 1; without one, the TV
        // is first asked to show a PIN.
        if (SamsungDeviceSeries.requiresPairing(series)) {

            final SamsungServiceConfig config = (SamsungServiceConfig) serviceConfig;
            String pairingKey = config.getPairingKey();
            if (pairingKey == null || pairingKey.length() == 0) {
                showPairingKeyOnTV();
            } else {
                sendPairingKey(pairingKey);
            }

        } else {
            // Series that need no PIN open the input socket directly.
            establishSocketConnect();
        }
    }

    /**
     * Builds the transport once through the builder singleton and registers this service as its
     * listener. A socket that is already connected is left alone, while an existing socket that is
     * not connected is told to connect again.
     */
    private void establishSocketConnect() {

        if (socket == null) {
            socket = SamsungBuilderSocketClient.getInstance().makeTransport(this);
            socket.setListener(this);
        } else if (socket.isConnected()) {
            return;
        }
        socket.connect();
    }

    @Override
    public CapabilityPriorityLevel getPriorityLevel(Class<? extends CapabilityMethods> clazz) {
        if (clazz.equals(MouseControl.class)) {
            return getMouseControlCapabilityLevel();
        }
        if (clazz.equals(TextInputControl.class)) {
            return getTextInputControlCapabilityLevel();
        }
        if (clazz.equals(PowerControl.class)) {
            return getPowerControlCapabilityLevel();
        }
        if (clazz.equals(KeyControl.class)) {
            return getKeyControlCapabilityLevel();
        }
        if (clazz.equals(MediaControl.class)) {
            return getMediaControlCapabilityLevel();
        }
        return CapabilityPriorityLevel.NOT_SUPPORTED;
    }

    @Override
    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    @Override
    public void disconnect() {
        if (socket != null) {
            Log.d(Util.T, "attempting to disconnect to " + serviceDescription.getIpAddress());
            socket.disconnect();
            socket = null;
        }

        if (listener != null) {
            listener.onDisconnect(this, null);
        }

        state = State.INITIAL;
    }

    @Override
    public TextInputControl getTextInputControl() {
        return this;
    }

    @Override
    public MouseControl getMouseControl() {
        return this;
    }

    @Override
    public PowerControl getPowerControl() {
        return this;
    }

    @Override
    public KeyControl getKeyControl() {
        return this;
    }

    @Override
    public MediaControl getMediaControl() {
        return this;
    }

    @Override
    public boolean isConnectable() {
        return true;
    }

    @Override
    public CapabilityPriorityLevel getTextInputControlCapabilityLevel() {
        return CapabilityPriorityLevel.HIGH;
    }

    @Override
    public ServiceSubscription<TextInputStatusListener> subscribeTextInputStatus(TextInputStatusListener listener) {
        if (listener != null)
            keyboardListeners.add(listener);
        return null;
    }

    @Override
    public void sendText(final String input) {
        if (socket != null) {
            Object message = socket.getMessageBuilder().sendStringData(input);
            socket.sendData(message);
        }
    }

    @Override
    public void sendEnter() {
        if (socket != null) {
            Object message = socket.getMessageBuilder().endInputData();
            socket.sendData(message);
        }
    }

    @Override
    public void sendDelete() {
        sendText("");
    }

    @Override
    public CapabilityPriorityLevel getKeyControlCapabilityLevel() {
        return CapabilityPriorityLevel.HIGH;
    }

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
        sendKeyCode(KeyCode.ENTER, listener);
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
    public void volumeUp(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.VOLUME_UP, listener);
    }

    @Override
    public void volumeDown(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.VOLUME_DOWN, listener);
    }

    @Override
    public void volumeMute(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.MUTE, listener);
    }

    @Override
    public CapabilityPriorityLevel getPowerControlCapabilityLevel() {
        return CapabilityPriorityLevel.HIGH;
    }

    @Override
    public void powerOff(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.POWER, listener);
    }

    @Override
    public void powerOn(ResponseListener<Object> listener) {
        if (listener != null) {
            listener.onError(null);
        }
    }

    @Override
    public void powerStatus(ResponseListener<PowerStatus> listener) {
        if (listener != null) {
            listener.onError(ServiceCommandError.notSupported());
        }
    }

    @Override
    public void channelDown(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.CHANNEL_DOWN, listener);
    }

    @Override
    public void channelUp(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.CHANNEL_UP, listener);
    }

    @Override
    public void sendKeyCode(KeyCode keyCode, ResponseListener<Object> listener) {
        switch (keyCode) {
            case NUM_0:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.NUMBER_0.getCode(), listener);
                break;
            case NUM_1:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.NUMBER_1.getCode(), listener);
                break;
            case NUM_2:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.NUMBER_2.getCode(), listener);
                break;
            case NUM_3:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.NUMBER_3.getCode(), listener);
                break;
            case NUM_4:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.NUMBER_4.getCode(), listener);
                break;
            case NUM_5:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.NUMBER_5.getCode(), listener);
                break;
            case NUM_6:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.NUMBER_6.getCode(), listener);
                break;
            case NUM_7:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.NUMBER_7.getCode(), listener);
                break;
            case NUM_8:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.NUMBER_8.getCode(), listener);
                break;
            case NUM_9:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.NUMBER_9.getCode(), listener);
                break;
            case ENTER:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.OK.getCode(), listener);
                break;
            case KEY_LEFT:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.KEY_LEFT.getCode(), listener);
                break;
            case KEY_RIGHT:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.KEY_RIGHT.getCode(), listener);
                break;
            case KEY_UP:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.KEY_UP.getCode(), listener);
                break;
            case KEY_DOWN:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.KEY_DOWN.getCode(), listener);
                break;
            case MENU:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.MENU.getCode(), listener);
                break;
            case HOME:
                // For example, a Tizen model sends HOME, while any other series sends HOME_2015.
                boolean isTizenModel = SamsungDeviceSeries.isTizen(SamsungDeviceSeries.series(getServiceDescription().getModelName()));
                String code = isTizenModel ? SamsungVirtualKeyCodes.HOME.getCode() : SamsungVirtualKeyCodes.HOME_2015.getCode();
                sendVirtualKeyCode(code, listener);
                break;
            case KEY_HDMI:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.KEY_HDMI.getCode(), listener);
                break;
            case TOOLS:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.TOOLS.getCode(), listener);
                break;
            case BACK:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.BACK.getCode(), listener);
                break;
            case GUIDE:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.GUIDE.getCode(), listener);
                break;
            case EXIT:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.EXIT.getCode(), listener);
                break;
            case PREVIOUS_CHANNEL:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.PREVIOUS_CHANNEL.getCode(), listener);
                break;
            case SOURCE:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.SOURCE.getCode(), listener);
                break;
            case SEARCH:
                boolean isTizenSeries = SamsungDeviceSeries.isTizen(SamsungDeviceSeries.series(getServiceDescription().getModelName()));
                String searchCode = isTizenSeries ? SamsungVirtualKeyCodes.SEARCH.getCode() : SamsungVirtualKeyCodes.SEARCH_2015.getCode();
                sendVirtualKeyCode(searchCode, listener);
                break;
            case STATUS:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.STATUS.getCode(), listener);
                break;
            case POWER:
                SamsungDeviceSeries series = SamsungDeviceSeries.series(serviceDescription.getModelName());
                // H_SERIES and legacy models use POWER_2014, and every other series uses POWER.
                if (series == SamsungDeviceSeries.H_SERIES || SamsungDeviceSeries.isLegacy(series)) {
                    sendVirtualKeyCode(SamsungVirtualKeyCodes.POWER_2014.getCode(), listener);
                } else {
                    sendVirtualKeyCode(SamsungVirtualKeyCodes.POWER.getCode(), listener);
                }
                // After the power key the service disconnects, which notifies the listener and
                // resets the state so that connect() can run again.
                disconnect();
                break;
            case MANUAL:
                // Reuses the variable declared in the POWER case, because switch cases share one
                // scope; it has to be assigned here since the POWER branch did not run on this
                // path.
                series = SamsungDeviceSeries.series(serviceDescription.getModelName());
                // Tizen and J_SERIES models use MANUAL, and the others use MANUAL_2014.
                String manualCode = (SamsungDeviceSeries.isTizen(series) || series == SamsungDeviceSeries.J_SERIES) ? SamsungVirtualKeyCodes.MANUAL.getCode()
                        : SamsungVirtualKeyCodes.MANUAL_2014.getCode();
                sendVirtualKeyCode(manualCode, listener);
                break;
            case INFO:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.INFO.getCode(), listener);
                break;
            case WWW:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.WWW.getCode(), listener);
                break;
            case THREED:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.THREED.getCode(), listener);
                break;
            case SUBTITLE:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.SUBTITLE.getCode(), listener);
                break;
            case TTX_MIX:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.TTX_MIX.getCode(), listener);
                break;
            case PICTURE_SIZE:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.PICTURE_SIZE.getCode(), listener);
                break;
            case CH_LIST:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.CH_LIST.getCode(), listener);
                break;
            case ANTENA:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.ANTENA.getCode(), listener);
                break;
            case RED:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.RED.getCode(), listener);
                break;
            case GREEN:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.GREEN.getCode(), listener);
                break;
            case YELLOW:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.YELLOW.getCode(), listener);
                break;
            case BLUE:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.BLUE.getCode(), listener);
                break;
            case PLAY:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.PLAY.getCode(), listener);
                break;
            case PAUSE:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.PAUSE.getCode(), listener);
                break;
            case STOP:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.STOP.getCode(), listener);
                break;
            case FAST_FORWARD:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.FAST_FORWARD.getCode(), listener);
                break;
            case REWIND:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.REWIND.getCode(), listener);
                break;
            case SKIP_FORWARD:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.SKIP_FORWARD.getCode(), listener);
                break;
            case SKIP_BACKWARD:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.SKIP_BACKWARD.getCode(), listener);
                break;
            case RECORD:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.RECORD.getCode(), listener);
                break;
            case REPEAT:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.REPEAT.getCode(), listener);
                break;
            case CHANNEL_DOWN:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.CHANNEL_DOWN.getCode(), listener);
                break;
            case CHANNEL_UP:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.CHANNEL_UP.getCode(), listener);
                break;
            case VOLUME_DOWN:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.VOLUME_DOWN.getCode(), listener);
                break;
            case VOLUME_UP:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.VOLUME_UP.getCode(), listener);
                break;
            case MUTE:
                sendVirtualKeyCode(SamsungVirtualKeyCodes.MUTE.getCode(), listener);
                break;
            default:
                break;
        }
    }

    @Override
    public void sendReleaseKeyCode(KeyCode keyCode, ResponseListener<Object> listener) {
        if (socket == null)
            return;

        Object message = null;
        switch (keyCode) {
            case KEY_LEFT:
                message = socket.getMessageBuilder().releaseKeyCodeData(SamsungVirtualKeyCodes.KEY_LEFT.getCode());
                break;
            case KEY_RIGHT:
                message = socket.getMessageBuilder().releaseKeyCodeData(SamsungVirtualKeyCodes.KEY_RIGHT.getCode());
                break;
            case KEY_UP:
                message = socket.getMessageBuilder().releaseKeyCodeData(SamsungVirtualKeyCodes.KEY_UP.getCode());
                break;
            case KEY_DOWN:
                message = socket.getMessageBuilder().releaseKeyCodeData(SamsungVirtualKeyCodes.KEY_DOWN.getCode());
                break;
            default:
                break;
        }
        socket.sendData(message);
    }

    /**
     * Every key press from sendKeyCode ends here, wrapped by the socket's message builder as a
     * remote key message.
     */
    private void sendVirtualKeyCode(String keyCode, ResponseListener<Object> listener) {
        if (socket == null)
            return;

        Object message = socket.getMessageBuilder().remoteKeyCodeData(keyCode);
        socket.sendData(message);
    }

    @Override
    public CapabilityPriorityLevel getMouseControlCapabilityLevel() {
        return CapabilityPriorityLevel.HIGH;
    }

    /**
     * Touch messages use the shared input socket, so there is nothing separate to open or close
     * here.
     */
    @Override
    public void connectMouse() {
    }

    @Override
    public void disconnectMouse() {
    }

    @Override
    public boolean touchEnabled() {
        return socket.touchEnabled();
    }

    @Override
    public void click() {
        sendKeyCode(KeyCode.ENTER, null);
    }

    @Override
    public void move(double dx, double dy) {
        if (socket != null) {
            Object message = socket.getMessageBuilder().touchMoveData(new Point((int) dx, (int) dy), new Point(0, 0));
            socket.sendData(message);
        }
    }

    @Override
    public void move(KeyCode keyCode) {
        if (keyCode == null) {
            return;
        }
        String code = null;
        switch (keyCode) {
            case KEY_LEFT:
                code = SamsungVirtualKeyCodes.KEY_LEFT.getCode();
                break;
            case KEY_RIGHT:
                code = SamsungVirtualKeyCodes.KEY_RIGHT.getCode();
                break;
            case KEY_UP:
                code = SamsungVirtualKeyCodes.KEY_UP.getCode();
                break;
            case KEY_DOWN:
                code = SamsungVirtualKeyCodes.KEY_DOWN.getCode();
                break;
            default:
                break;
        }
        if (code != null) {
            if (socket != null) {
                Object message = socket.getMessageBuilder().moveKeyCodeData(code);
                socket.sendData(message);
            }
        }
    }

    @Override
    public void move(PointF delta) {
        if (socket != null) {
            Object message = socket.getMessageBuilder().touchMoveData(new Point((int) delta.x, (int) delta.y), new Point(0, 0));
            socket.sendData(message);
        }
    }

    @Override
    public void scroll(double dx, double dy) {
    }

    @Override
    public void scroll(PointF delta) {
    }

    @Override
    public void release(double dx, double dy) {

        if (socket != null) {
            Object message = socket.getMessageBuilder().touchReleaseData(new Point((int) dx, (int) dy));
            socket.sendData(message);
        }
    }

    @Override
    public void release(KeyCode keyCode) {
        if (keyCode == null) {
            return;
        }
        String code = null;
        switch (keyCode) {
            case KEY_LEFT:
                code = SamsungVirtualKeyCodes.KEY_LEFT.getCode();
                break;
            case KEY_RIGHT:
                code = SamsungVirtualKeyCodes.KEY_RIGHT.getCode();
                break;
            case KEY_UP:
                code = SamsungVirtualKeyCodes.KEY_UP.getCode();
                break;
            case KEY_DOWN:
                code = SamsungVirtualKeyCodes.KEY_DOWN.getCode();
                break;

            default:
                break;
        }
        if (code != null) {
            if (socket != null) {
                Object message = socket.getMessageBuilder().releaseKeyCodeData(code);
                socket.sendData(message);
            }
        }
    }

    @Override
    public CapabilityPriorityLevel getMediaControlCapabilityLevel() {
        return CapabilityPriorityLevel.HIGH;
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
    public void next(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.SKIP_FORWARD, listener);
    }

    @Override
    public void previous(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.SKIP_BACKWARD, listener);
    }

    @Override
    public void instantReplay(ResponseListener<Object> listener) {
    }

    @Override
    public void seek(long position, ResponseListener<Object> listener) {
    }

    @Override
    public void getDuration(DurationListener listener) {
    }

    @Override
    public void getPosition(PositionListener listener) {
    }

    @Override
    public void getPlayState(PlayStateListener listener) {
    }

    @Override
    public ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener) {
        return null;
    }

    @Override
    public void onConnectSucceded() {
        reportConnected(true);
    }

    @Override
    public void onConnectDenied() {
        Util.runOnUI(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    Error connectionError = new Error(SAMSUNG_ERROR_CONNECT_NOT_AUTHORIZED);
                    listener.onConnectionFailure(SamsungService.this, connectionError);
                }
                if (socket != null) {
                    socket.setListener(null);
                    socket = null;
                }
            }
        });
        state = State.INITIAL;
    }

    @Override
    public void onConnectTimeout() {
        Util.runOnUI(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    Error connectionError = new Error(SAMSUNG_ERROR_CONNECT_TIMEOUT);
                    listener.onConnectionFailure(SamsungService.this, connectionError);
                }
                if (socket != null) {
                    socket.setListener(null);
                    socket = null;
                }
            }
        });

        state = State.INITIAL;
    }

    @Override
    public void onError(Exception ex) {
    }

    @Override
    public void onClose() {
        Util.runOnUI(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onDisconnect(SamsungService.this, null);
                }
            }
        });

        state = State.INITIAL;
    }

    @Override
    public void onCloseKeyboard(final TextInputStatusInfo statusInfo) {
        Util.runOnUI(new Runnable() {

            @Override
            public void run() {
                for (TextInputStatusListener listener : keyboardListeners) {
                    listener.onSuccess(statusInfo);
                }
            }
        });
    }

    @Override
    public void onOpenKeyboard(final TextInputStatusInfo statusInfo) {
        Util.runOnUI(new Runnable() {

            @Override
            public void run() {
                for (TextInputStatusListener listener : keyboardListeners) {
                    listener.onSuccess(statusInfo);
                }
            }
        });
    }

    @Override
    public void onPairingRequired() {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPairingRequired(SamsungService.this, pairingType, null);
                }
            }
        });
    }

    @Override
    public SecurePairingApi getSecurePairingApi() {
        return securePairingApi;
    }

    @Override
    public void sendCommand(final ServiceCommand<?> command) {
        Util.runInBackground(new Runnable() {

            @Override
            public void run() {
                Object payload = command.getPayload();
                try {
                    HttpConnection connection = HttpConnection.newInstance(URI.create(command.getTarget()));
                    if (payload != null && command.getHttpMethod().equalsIgnoreCase("POST")) {
                        connection.setPayload(payload.toString());
                        connection.setMethod(HttpConnection.Method.POST);
                        connection.setHeader("Content-Type", "application/json");
                        // Content-Length is taken from the payload string's length.
                        connection.setHeader("Content-Length", String.valueOf(payload.toString().length()));
                    } else if (command.getHttpMethod().equalsIgnoreCase("DELETE")) {
                        connection.setMethod(HttpConnection.Method.DELETE);
                    } else if (command.getHttpMethod().equalsIgnoreCase("GET")) {
                        connection.setMethod(HttpConnection.Method.GET);
                    } else if (command.getHttpMethod().equalsIgnoreCase("PUT")) {
                        connection.setMethod(HttpConnection.Method.PUT);
                    }

                    connection.execute();

                    int responseCode = connection.getResponseCode();
                    // Only status 200 counts as success, and the body is posted as a String. Any
                    // other code is turned into an error by ServiceCommandError.getError, and an
                    // IOException is posted as an error with code 0 and the exception message.
                    if (responseCode == 200) {
                        Util.postSuccess(command.getResponseListener(), connection.getResponseString());
                    } else {
                        Util.postError(command.getResponseListener(), ServiceCommandError.getError(responseCode));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Util.postError(command.getResponseListener(), new ServiceCommandError(0, e.getMessage(), null));
                }
            }
        });
    }

}
