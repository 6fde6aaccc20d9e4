/*
 * Drives a networked TV over its local HTTP control service by turning generic key presses into
 * SOAP X_SendKey requests. Being connected is only a local flag: connect() rebuilds the service
 * config and reports success without contacting the device. Key, power, channel and media methods
 * all go through sendKeyCode, which maps a KeyCode to a PanasonicVirtualKeyCodes value, wraps its
 * code in a SOAP envelope and sends a POST ServiceCommand. sendCommand executes any ServiceCommand
 * on a background thread and posts the HTTP outcome to that command's listener.
 */
package com.connectsdk.service;

import android.util.Log;

import com.connectsdk.core.Util;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.etc.helper.HttpConnection;
import com.connectsdk.service.capability.CapabilityMethods;
import com.connectsdk.service.capability.KeyCode;
import com.connectsdk.service.capability.KeyControl;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.PowerControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.panasonic.PanasonicVirtualKeyCodes;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Set;

/**
 * One object serves as its own key, power and media controller, so each capability getter returns
 * this and all of them share the same connection flag and service description.
 */
public class PanasonicService extends DeviceService implements KeyControl, PowerControl, MediaControl {
	
	/**
	 * Used as the service ID in discoveryFilter(), pairing it with the control service URN.
	 */
	public static final String ID = "Panasonic";
	
	/**
	 * Starts disconnected; isConnected() stays false until connect() is called.
	 */
	public PanasonicService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
		super(serviceDescription, serviceConfig);
		
		connected = false;
	}

	public PanasonicService(ServiceConfig serviceConfig) {
		super(serviceConfig);
		
		connected = false;
	}
	
	/**
	 * The URN here has to match the service URN in the SOAP body and SOAPACTION header built in
	 * sendKeyCode, because both refer to the same control service.
	 */
	public static DiscoveryFilter discoveryFilter() {
		return new DiscoveryFilter(ID, "urn:panasonic-com:service:p00NetworkControl:1");
	}
	
	@Override public boolean isConnectable() { return true; }
	
	@Override
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Clears the flag only; no request goes to the device. Calling it while already disconnected
	 * returns at once and logs nothing.
	 */
	@Override
	public void disconnect() {
		if (!connected)
			return;
		
		Log.d(Util.T, "attempting to disconnect to " + serviceDescription.getIpAddress());
		
		connected = false;
	}

	/**
	 * The early return stops a second connect() from replacing the config again and reporting
	 * connected twice.
	 */
	@Override
	public void connect() {
		if (connected) {
			Log.w(Util.T, "already connecting; not trying to connect again.");
			return;
		}
		
		// The listener is read first because the new ServiceConfig is built from the UUID alone
		// and would otherwise have no listener to report to.
		ServiceConfig.ServiceConfigListener listener = serviceConfig.getListener();
		
		// Every stored config value except the UUID is dropped here, and the saved listener is
		// reattached on the next line.
		serviceConfig = new ServiceConfig(serviceConfig.getServiceUUID());
		serviceConfig.setListener(listener);
		
		connected = true;
		// Reports success synchronously inside connect(), since there is no handshake to wait for.
		reportConnected(true);
	}

	/**
	 * Uses exact Class equality, so only PowerControl, KeyControl and MediaControl themselves
	 * match; for example, asking with any other capability interface falls through to
	 * NOT_SUPPORTED.
	 */
	@Override
	public CapabilityPriorityLevel getPriorityLevel(Class<? extends CapabilityMethods> clazz) {
		if (clazz.equals(PowerControl.class)) {
			return getPowerControlCapabilityLevel();
		} else if (clazz.equals(KeyControl.class)) {
			return getKeyControlCapabilityLevel();
		} else if (clazz.equals(MediaControl.class)) {
			return getMediaControlCapabilityLevel();
		}
		
		return CapabilityPriorityLevel.NOT_SUPPORTED;
	}
	
	/**
	 * Sets pairingType after the superclass call, so every new description leaves the service
	 * needing no pairing.
	 */
	@Override
	public void setServiceDescription(ServiceDescription serviceDescription) {
		super.setServiceDescription(serviceDescription);
		
		pairingType = PairingType.NONE;
	}
	
        @Override
        public CapabilityPriorityLevel getKeyControlCapabilityLevel() {
		return CapabilityPriorityLevel.HIGH;
	}

	@Override
	public KeyControl getKeyControl() {
		return this;
	}

	/**
	 * The navigation methods pass generic KeyCodes; the device-specific mapping happens only in
	 * sendKeyCode.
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

	/**
	 * The OK action is sent as the ENTER key.
	 */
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

	/**
	 * Volume and mute go through the same key path, so their results reach the listener exactly as
	 * any other key press would.
	 */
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
	public void sendKeyCode(KeyCode keyCode, ResponseListener<Object> listener) {
		PanasonicVirtualKeyCodes virtualKeyCode = null;
		String code = null;
		switch (keyCode) {
			case POWER:
                virtualKeyCode = PanasonicVirtualKeyCodes.POWER;
                break;                     
			case NUM_0:
		       	       virtualKeyCode = PanasonicVirtualKeyCodes.NUMBER_0;
		                break;
			case NUM_1:
                virtualKeyCode = PanasonicVirtualKeyCodes.NUMBER_1;
                break;     
			case NUM_2:
                virtualKeyCode = PanasonicVirtualKeyCodes.NUMBER_2;
                break;    
			case NUM_3:
                virtualKeyCode = PanasonicVirtualKeyCodes.NUMBER_3;
                break;     
			case NUM_4:
                virtualKeyCode = PanasonicVirtualKeyCodes.NUMBER_4;
                break;    
			case NUM_5:
                virtualKeyCode = PanasonicVirtualKeyCodes.NUMBER_5;
                break;    
			case NUM_6:
		                virtualKeyCode = PanasonicVirtualKeyCodes.NUMBER_6;
		                break;    
			case NUM_7:
				       virtualKeyCode = PanasonicVirtualKeyCodes.NUMBER_7;
				       break;
			case NUM_8:
	                virtualKeyCode = PanasonicVirtualKeyCodes.NUMBER_8;
	                break;         
			case NUM_9:
                virtualKeyCode = PanasonicVirtualKeyCodes.NUMBER_9;
                break;
			case KEY_LEFT:
                virtualKeyCode = PanasonicVirtualKeyCodes.KEY_LEFT;
                break;    
			case KEY_RIGHT:
                virtualKeyCode = PanasonicVirtualKeyCodes.KEY_RIGHT;
                break;    
			case KEY_UP:
                virtualKeyCode = PanasonicVirtualKeyCodes.KEY_UP;
                break;    
			case KEY_DOWN:
                virtualKeyCode = PanasonicVirtualKeyCodes.KEY_DOWN;
                break;    
			case HOME:
                virtualKeyCode = PanasonicVirtualKeyCodes.HOME;
                break;    
			case BACK:
                virtualKeyCode = PanasonicVirtualKeyCodes.BACK;
                break;          
			case ENTER:
	                virtualKeyCode = PanasonicVirtualKeyCodes.ENTER;
	                break;          
			case GUIDE:
	                virtualKeyCode = PanasonicVirtualKeyCodes.GUIDE;
	                break;           
			case EXIT:
                virtualKeyCode = PanasonicVirtualKeyCodes.EXIT;
                break;           
			case SOURCE:
	                virtualKeyCode = PanasonicVirtualKeyCodes.SOURCE;
	                break;          
			case THREED:
	                virtualKeyCode = PanasonicVirtualKeyCodes.THREED;
	                break;
			case PLAY:
                virtualKeyCode = PanasonicVirtualKeyCodes.PLAY;
                break;
			case PAUSE:
                virtualKeyCode = PanasonicVirtualKeyCodes.PAUSE;
                break;
			case STOP:
                virtualKeyCode = PanasonicVirtualKeyCodes.STOP;
                break;
			case FAST_FORWARD:
                virtualKeyCode = PanasonicVirtualKeyCodes.FAST_FORWARD;
                break;
			case REWIND:
                virtualKeyCode = PanasonicVirtualKeyCodes.REWIND;
                break;
			case SKIP_FORWARD:
                virtualKeyCode = PanasonicVirtualKeyCodes.SKIP_FORWARD;
                break;
			case SKIP_BACKWARD:
                virtualKeyCode = PanasonicVirtualKeyCodes.SKIP_BACKWARD;
                break;
			case RECORD:
                virtualKeyCode = PanasonicVirtualKeyCodes.RECORD;
                break;
			case VOLUME_UP:
                virtualKeyCode = PanasonicVirtualKeyCodes.VOLUME_UP;
                break;
			case VOLUME_DOWN:
                virtualKeyCode = PanasonicVirtualKeyCodes.VOLUME_DOWN;
                break;
			case MUTE:
                virtualKeyCode = PanasonicVirtualKeyCodes.MUTE;
                break;
			case CHANNEL_UP:
                virtualKeyCode = PanasonicVirtualKeyCodes.CHANNEL_UP;
                break;
			case CHANNEL_DOWN:
                virtualKeyCode = PanasonicVirtualKeyCodes.CHANNEL_DOWN;
                break;
			case BLUE:
                virtualKeyCode = PanasonicVirtualKeyCodes.BLUE;
                break;
			case GREEN:
                virtualKeyCode = PanasonicVirtualKeyCodes.GREEN;
                break;
			case RED:
                virtualKeyCode = PanasonicVirtualKeyCodes.RED;
                break;
			case YELLOW:
                virtualKeyCode = PanasonicVirtualKeyCodes.YELLOW;
                break;
			case HELP:
                virtualKeyCode = PanasonicVirtualKeyCodes.HELP;
                break;
			case OPTIONS:
                virtualKeyCode = PanasonicVirtualKeyCodes.OPTIONS;
                break;
			case INFO:
                virtualKeyCode = PanasonicVirtualKeyCodes.INFO;
                break;
			case LASTVIEW:
                virtualKeyCode = PanasonicVirtualKeyCodes.LASTVIEW;
                break;
			case MENU:
                virtualKeyCode = PanasonicVirtualKeyCodes.MENU;
                break;
			case MY_APPS:
                virtualKeyCode = PanasonicVirtualKeyCodes.MY_APPS;
                break;
			case APSECT_RATIO:
                virtualKeyCode = PanasonicVirtualKeyCodes.APSECT_RATIO;
                break;
            // Any KeyCode not listed above leaves virtualKeyCode null.
            default:
            	break;
		}
		
		// With no mapping, or with a mapping whose code is null, the method returns without
		// sending anything and without calling the listener.
		if (virtualKeyCode == null)
		{
			return;
		}
		code = virtualKeyCode.getCode();
		if (code == null)
		{
			return;
		}
		// The X_SendKey action and service URN in this envelope must match the SOAPACTION header
		// below and the URN in discoveryFilter(). The code is placed inside X_KeyEvent exactly as
		// getCode() returns it.
		String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:X_SendKey xmlns:u=\"urn:panasonic-com:service:p00NetworkControl:1\"><X_KeyEvent>"
        + code + "</X_KeyEvent></u:X_SendKey></s:Body></s:Envelope>";
		// The address is read from the current service description on each call, so a replaced
		// description is used from the next key press on.
		String url = "http://" + this.getServiceDescription().getIpAddress() + ":55000/nrc/control_0";
		// The listener travels inside the command, and it is the command's executor that later
		// reports success or error to it.
		ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, url, body, listener);
		// The header value keeps its surrounding double quotes, and its action name matches the
		// X_SendKey element in the body.
		command.setHeader("SOAPACTION", "\"urn:panasonic-com:service:p00NetworkControl:1#X_SendKey\"");
		command.setHeader("Content-Type", "text/xml; charset=\"utf-8\"");
		// sendCommand chooses its HTTP method from this string, and only POST commands get their
		// payload attached.
		command.setHttpMethod("POST");
		
		command.send();
	}

        @Override public void sendReleaseKeyCode(KeyCode keyCode, ResponseListener<Object> listener) { }

	@Override
	public PowerControl getPowerControl() {
		return this;
	}

        @Override
	public CapabilityPriorityLevel getPowerControlCapabilityLevel() {
		return CapabilityPriorityLevel.HIGH;
	}

	/**
	 * Power off is sent as the POWER virtual key through the same key path as every other button.
	 */
	@Override
	public void powerOff(ResponseListener<Object> listener) {
		sendKeyCode(KeyCode.POWER, listener);
	}
	
	@Override
	public void powerOn(ResponseListener<Object> listener) {

	}
	
	@Override
	public void powerStatus(ResponseListener<PowerStatus> listener) {
		
	}

	/**
	 * Channel stepping is sent as plain key presses.
	 */
	@Override
	public void channelDown(ResponseListener<Object> listener) {
		 sendKeyCode(KeyCode.CHANNEL_DOWN, listener);

	}

	@Override
	public void channelUp(ResponseListener<Object> listener) {
		 sendKeyCode(KeyCode.CHANNEL_UP, listener);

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
	 * Each transport control maps to a single key: play, pause and stop to their own keys, and
	 * rewind and fastForward likewise.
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

	/**
	 * previous is sent as SKIP_BACKWARD and next as SKIP_FORWARD.
	 */
	@Override
	public void previous(ResponseListener<Object> listener) {
		sendKeyCode(KeyCode.SKIP_BACKWARD, listener);
	}

	@Override
	public void next(ResponseListener<Object> listener) {
		sendKeyCode(KeyCode.SKIP_FORWARD, listener);

	}
	
	/**
	 * The request runs in a Runnable passed to Util.runInBackground, so the blocking network call
	 * stays off the calling thread, and the result comes back only through Util.postSuccess or
	 * Util.postError.
	 */
	@Override
	public void sendCommand(final ServiceCommand<?> command) {
        	Util.runInBackground(new Runnable() {
	            public void run() {

	            	// Read once; toString() of this object is both the body sent and the basis for
	            	// the Content-Length value.
	            	Object payload = command.getPayload();
	
	                HttpConnection connection;
	                
	    			try {
	    				connection = HttpConnection.newInstance(URI.create(command.getTarget()));
	    				// Method names match case-insensitively. Only POST attaches a payload, and
	    				// a name that matches none of the four branches leaves the connection's
	    				// method unset here.
	    				if(command.getHttpMethod().equalsIgnoreCase("POST")){
		    				if (payload != null) {
		                        // Content-Length is set from the length of the payload string,
		                        // before the command's own headers are copied in.
		                        connection.setHeader("Content-Length", String.valueOf(payload.toString().length()));
		    					connection.setPayload(payload.toString());
		    				}
	    					connection.setMethod(HttpConnection.Method.POST);
	                        }else if(command.getHttpMethod().equalsIgnoreCase("DELETE")) {
	                            connection.setMethod(HttpConnection.Method.DELETE);
	                        }else if(command.getHttpMethod().equalsIgnoreCase("GET")) {
	                                connection.setMethod(HttpConnection.Method.GET);
	                        }else if(command.getHttpMethod().equalsIgnoreCase("PUT")) {
	                                connection.setMethod(HttpConnection.Method.PUT);
	                        }
	    				// The command's headers are applied after the method and body; for key
	    				// presses these are SOAPACTION and Content-Type.
	    				HashMap<String, String> headers = command.getHeaders();
	    				if (!headers.isEmpty()) {
	    					Set<String> keys = headers.keySet();
	    					for(String key : keys) {
	    						connection.setHeader(key, headers.get(key));
	    					}					
	    				}
	    				
	    				// Blocks this background thread until the request completes or throws.
	    				connection.execute();
	    				
	    				int code = connection.getResponseCode();
	    				
	    				// Only status 200 counts as success, and the raw response body is handed
	    				// to the listener. Any other code, even another 2xx, goes to postError
	    				// with ServiceCommandError.getError(code).
	    				if (code == 200) {
	    					Util.postSuccess(command.getResponseListener(), connection.getResponseString());
	    				}
	    				else {
	    				        Util.postError(command.getResponseListener(), ServiceCommandError.getError(code));
	    				}
	    			} catch (IOException e) {
	    				e.printStackTrace();
                                        Util.postError(command.getResponseListener(), new ServiceCommandError(0, e.getMessage(), null));
	    			}
	            }
        	});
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
	public ServiceSubscription<PlayStateListener> subscribePlayState(
			PlayStateListener listener) {
		return null;
	}
	
	@Override
	public void instantReplay(ResponseListener<Object> listener) {

	}
}
