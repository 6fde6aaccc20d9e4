/*
 * Drives a Roku device over plain HTTP: each remote key becomes a POST to /keypress/<name> at the
 * address and port from the service description, and the power status is a GET of
 * /query/device-info parsed with SAX. The key and power methods all go through sendKeyCode, which
 * maps a KeyCode to its ECP name and builds a ServiceCommand. That command's send() comes back to
 * sendCommand here, which runs the request on a background thread and posts the response string or
 * an error to the command's listener. connect() and disconnect() send no request; they only set
 * the connected flag and report the change.
 */
package com.connectsdk.service;

import com.connectsdk.core.Util;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.etc.helper.HttpConnection;
import com.connectsdk.service.capability.CapabilityMethods;
import com.connectsdk.service.capability.KeyCode;
import com.connectsdk.service.capability.KeyControl;
import com.connectsdk.service.capability.PowerControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.roku.RokuDeviceInfoParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;

import javax.xml.parsers.SAXParserFactory;

/**
 * Roku TVs, over the External Control Protocol on the port that discovery found: keys are POSTs
 * to /keypress/<key>, the power status is read from /query/device-info. No pairing.
 */
public class RokuService extends DeviceService implements KeyControl, PowerControl {
    /**
     * Names this service in its discovery filter.
     */
    public static final String ID = "Roku";

    public RokuService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }

    /**
     * Returns the filter that ties ID to the roku:ecp string.
     */
    public static DiscoveryFilter discoveryFilter() {
        return new DiscoveryFilter(ID, "roku:ecp");
    }

    @Override
    public boolean isConnectable() {
        return true;
    }

    @Override
    public void connect() {
        // No handshake happens, so the service counts as connected at once and a command may be
        // sent right after this returns.
        connected = true;
        reportConnected(true);
    }

    @Override
    public void disconnect() {
        connected = false;
        // The listener is read and null-checked inside the posted task, so a listener cleared
        // before the task runs is not called; the error argument is always null.
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDisconnect(RokuService.this, null);
                }
            }
        });
    }

    @Override
    public CapabilityPriorityLevel getPriorityLevel(Class<? extends CapabilityMethods> clazz) {
        // Only KeyControl and PowerControl are claimed; any other class, e.g. MediaControl.class,
        // gets NOT_SUPPORTED.
        if (clazz.equals(KeyControl.class) || clazz.equals(PowerControl.class)) {
            return CapabilityPriorityLevel.HIGH;
        }
        return CapabilityPriorityLevel.NOT_SUPPORTED;
    }

    private String requestURL(String path) {
        return "http://" + serviceDescription.getIpAddress() + ":" + serviceDescription.getPort() + path;
    }

    private void keypress(String key, ResponseListener<Object> listener) {
        // Keeps ServiceCommand's default POST and sends no payload; the key name is put into the
        // path as given, and the names chosen in sendKeyCode are plain letters.
        new ServiceCommand<ResponseListener<Object>>(this, requestURL("/keypress/" + key), null, listener).send();
    }

    @Override
    public KeyControl getKeyControl() {
        return this;
    }

    @Override
    public CapabilityPriorityLevel getKeyControlCapabilityLevel() {
        return CapabilityPriorityLevel.HIGH;
    }

    @Override
    public void up(ResponseListener<Object> listener) {
        // Each of these navigation and channel methods only delegates to sendKeyCode, so the ECP
        // name for a key is chosen in one place.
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
    public void channelUp(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.CHANNEL_UP, listener);
    }

    @Override
    public void channelDown(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.CHANNEL_DOWN, listener);
    }

    /**
     * Sends the key under its ECP name; a key that Roku remotes lack is reported as not supported.
     */
    @Override
    public void sendKeyCode(KeyCode keyCode, ResponseListener<Object> listener) {
        String key;
        // key is assigned on every path that reaches keypress, because the default branch returns
        // first.
        switch (keyCode) {
            case KEY_UP: key = "Up"; break;
            case KEY_DOWN: key = "Down"; break;
            case KEY_LEFT: key = "Left"; break;
            case KEY_RIGHT: key = "Right"; break;
            case CONFIRM: key = "Select"; break;
            case ENTER: key = "Enter"; break;
            case BACK: key = "Back"; break;
            case HOME: key = "Home"; break;
            case INFO: key = "Info"; break;
            case SEARCH: key = "Search"; break;
            // PLAY and PAUSE share the Play name, so a pause sends the same request as a play.
            case PLAY:
            case PAUSE: key = "Play"; break;
            case REWIND: key = "Rev"; break;
            case FAST_FORWARD: key = "Fwd"; break;
            case VOLUME_UP: key = "VolumeUp"; break;
            case VOLUME_DOWN: key = "VolumeDown"; break;
            case MUTE: key = "VolumeMute"; break;
            case CHANNEL_UP: key = "ChannelUp"; break;
            case CHANNEL_DOWN: key = "ChannelDown"; break;
            // POWER is sent as PowerOff, the same request that powerOff makes.
            case POWER: key = "PowerOff"; break;
            case POWER_ON: key = "PowerOn"; break;
            default:
                // A key not listed above gets the 503 not-supported error and no request is made.
                Util.postError(listener, ServiceCommandError.notSupported());
                return;
        }
        keypress(key, listener);
    }

    @Override
    public PowerControl getPowerControl() {
        return this;
    }

    @Override
    public CapabilityPriorityLevel getPowerControlCapabilityLevel() {
        return CapabilityPriorityLevel.HIGH;
    }

    @Override
    public void powerOff(ResponseListener<Object> listener) {
        // Goes through POWER, which sendKeyCode maps to PowerOff.
        sendKeyCode(KeyCode.POWER, listener);
    }

    @Override
    public void powerOn(ResponseListener<Object> listener) {
        sendKeyCode(KeyCode.POWER_ON, listener);
    }

    /**
     * Reads power-mode from the device info: PowerOn is on, any other mode is off.
     */
    @Override
    public void powerStatus(final ResponseListener<PowerStatus> listener) {
        // Adapts the raw body from sendCommand into a PowerStatus for the caller's listener.
        ResponseListener<Object> infoListener = new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object response) {
                try {
                    RokuDeviceInfoParser parser = new RokuDeviceInfoParser();
                    // The response is the body string that sendCommand posted; it is turned back
                    // into UTF-8 bytes for the SAX parser, and a failed cast or parse goes to the
                    // catch below.
                    SAXParserFactory.newInstance().newSAXParser()
                            .parse(new ByteArrayInputStream(((String) response).getBytes("UTF-8")), parser);
                    // Only the exact string PowerOn counts as on; any other value, null included,
                    // gives OffPowerStatus, so StandByPowerStatus is never reported here.
                    listener.onSuccess("PowerOn".equals(parser.getPowerStatus())
                            ? PowerStatus.ActivePowerStatus : PowerStatus.OffPowerStatus);
                } catch (Exception e) {
                    // A parse failure becomes code 0 with the raw response kept as payload.
                    listener.onError(new ServiceCommandError(0, e.getMessage(), response));
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                // HTTP and network errors are handed on unchanged.
                listener.onError(error);
            }
        };
        ServiceCommand<ResponseListener<Object>> command =
                new ServiceCommand<ResponseListener<Object>>(this, requestURL("/query/device-info"), null, infoListener);
        // Overrides ServiceCommand's POST default; it has to be set before send(), because
        // sendCommand reads the method when its task runs.
        command.setHttpMethod("GET");
        command.send();
    }

    @Override
    public void sendCommand(final ServiceCommand<?> command) {
        // The request runs off the calling thread, and results reach the listener only through
        // Util.postSuccess and Util.postError.
        Util.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpConnection connection = HttpConnection.newInstance(URI.create(command.getTarget()));
                    // The stored method is upper-cased and looked up by name in
                    // HttpConnection.Method, so it has to match one of that enum's constants, e.g.
                    // get becomes GET.
                    connection.setMethod(HttpConnection.Method.valueOf(command.getHttpMethod().toUpperCase()));
                    connection.execute();
                    // Only 200 counts as success; e.g. 202 or 404 becomes getError with that code.
                    if (connection.getResponseCode() == 200) {
                        Util.postSuccess(command.getResponseListener(), connection.getResponseString());
                    } else {
                        Util.postError(command.getResponseListener(), ServiceCommandError.getError(connection.getResponseCode()));
                    }
                } catch (IOException e) {
                    // Network failures use code 0 and carry no payload.
                    Util.postError(command.getResponseListener(), new ServiceCommandError(0, e.getMessage(), null));
                }
            }
        });
    }
}
