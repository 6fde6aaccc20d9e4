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

public class PanasonicService extends DeviceService implements KeyControl, PowerControl, MediaControl {
	
	public static final String ID = "Panasonic";
	
	/**
	 * The service starts out disconnected until connect() is called, and it needs no pairing step.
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
	 * The URN is the same one used as the SOAP namespace and action in sendKeyCode.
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
	 * Disconnecting only clears the local flag and sends nothing to the device. If the service is
	 * not connected, the call has no effect.
	 */
	@Override
	public void disconnect() {
		if (!connected)
			return;
		
		Log.d(Util.T, "attempting to disconnect to " + serviceDescription.getIpAddress());
		
		connected = false;
	}

	/**
	 * Connecting opens no socket and does no handshake. It only marks the service connected and
	 * reports it.
	 */
	@Override
	public void connect() {
		if (connected) {
			Log.w(Util.T, "already connecting; not trying to connect again.");
			return;
		}
		
		// The listener is read before the config is replaced. The new config keeps only the UUID
		// and this listener, so any other state in the old config is dropped.
		ServiceConfig.ServiceConfigListener listener = serviceConfig.getListener();
		
		serviceConfig = new ServiceConfig(serviceConfig.getServiceUUID());
		serviceConfig.setListener(listener);
		
		// The flag is set before reportConnected, so anything it notifies already sees
		// isConnected() return true.
		connected = true;
		reportConnected(true);
	}

	@Override
	public CapabilityPriorityLevel getPriorityLevel(Class<? extends CapabilityMethods> clazz) {
		// The class must match exactly with equals(). A subinterface or any other capability gets
		// NOT_SUPPORTED.
		if (clazz.equals(PowerControl.class)) {
			return getPowerControlCapabilityLevel();
		} else if (clazz.equals(KeyControl.class)) {
			return getKeyControlCapabilityLevel();
		} else if (clazz.equals(MediaControl.class)) {
			return getMediaControlCapabilityLevel();
		}
		
		return CapabilityPriorityLevel.NOT_SUPPORTED;
	}
	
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
	public void sendKeyCode(KeyCode keyCode, ResponseListener<Object> listener) {
		PanasonicVirtualKeyCodes keyCodes = null;
		String mbCode = null;
		// Every public control method in this class ends up here. A new KeyCode needs its own case
		// before it will send anything.
		switch (keyCode) {
			case POWER:
                keyCodes = PanasonicVirtualKeyCodes.POWER;
                break;                     
			case NUM_0:
		       	       keyCodes = PanasonicVirtualKeyCodes.NUMBER_0;
		                break;
			case NUM_1:
                keyCodes = PanasonicVirtualKeyCodes.NUMBER_1;
                break;     
			case NUM_2:
                keyCodes = PanasonicVirtualKeyCodes.NUMBER_2;
                break;    
			case NUM_3:
                keyCodes = PanasonicVirtualKeyCodes.NUMBER_3;
                break;     
			case NUM_4:
                keyCodes = PanasonicVirtualKeyCodes.NUMBER_4;
                break;    
			case NUM_5:
                keyCodes = PanasonicVirtualKeyCodes.NUMBER_5;
                break;    
			case NUM_6:
		                keyCodes = PanasonicVirtualKeyCodes.NUMBER_6;
		                break;    
			case NUM_7:
				       keyCodes = PanasonicVirtualKeyCodes.NUMBER_7;
				       break;
			case NUM_8:
	                keyCodes = PanasonicVirtualKeyCodes.NUMBER_8;
	                break;         
			case NUM_9:
                keyCodes = PanasonicVirtualKeyCodes.NUMBER_9;
                break;
			case KEY_LEFT:
                keyCodes = PanasonicVirtualKeyCodes.KEY_LEFT;
                break;    
			case KEY_RIGHT:
                keyCodes = PanasonicVirtualKeyCodes.KEY_RIGHT;
                break;    
			case KEY_UP:
                keyCodes = PanasonicVirtualKeyCodes.KEY_UP;
                break;    
			case KEY_DOWN:
                keyCodes = PanasonicVirtualKeyCodes.KEY_DOWN;
                break;    
			case HOME:
                keyCodes = PanasonicVirtualKeyCodes.HOME;
                break;    
			case BACK:
                keyCodes = PanasonicVirtualKeyCodes.BACK;
                break;          
			case ENTER:
	                keyCodes = PanasonicVirtualKeyCodes.ENTER;
	                break;          
			case GUIDE:
	                keyCodes = PanasonicVirtualKeyCodes.GUIDE;
	                break;           
			case EXIT:
                keyCodes = PanasonicVirtualKeyCodes.EXIT;
                break;           
			case SOURCE:
	                keyCodes = PanasonicVirtualKeyCodes.SOURCE;
	                break;          
			case THREED:
	                keyCodes = PanasonicVirtualKeyCodes.THREED;
	                break;
			case PLAY:
                keyCodes = PanasonicVirtualKeyCodes.PLAY;
                break;
			case PAUSE:
                keyCodes = PanasonicVirtualKeyCodes.PAUSE;
                break;
			case STOP:
                keyCodes = PanasonicVirtualKeyCodes.STOP;
                break;
			case FAST_FORWARD:
                keyCodes = PanasonicVirtualKeyCodes.FAST_FORWARD;
                break;
			case REWIND:
                keyCodes = PanasonicVirtualKeyCodes.REWIND;
                break;
			case SKIP_FORWARD:
                keyCodes = PanasonicVirtualKeyCodes.SKIP_FORWARD;
                break;
			case SKIP_BACKWARD:
                keyCodes = PanasonicVirtualKeyCodes.SKIP_BACKWARD;
                break;
			case RECORD:
                keyCodes = PanasonicVirtualKeyCodes.RECORD;
                break;
			case VOLUME_UP:
                keyCodes = PanasonicVirtualKeyCodes.VOLUME_UP;
                break;
			case VOLUME_DOWN:
                keyCodes = PanasonicVirtualKeyCodes.VOLUME_DOWN;
                break;
			case MUTE:
                keyCodes = PanasonicVirtualKeyCodes.MUTE;
                break;
			case CHANNEL_UP:
                keyCodes = PanasonicVirtualKeyCodes.CHANNEL_UP;
                break;
			case CHANNEL_DOWN:
                keyCodes = PanasonicVirtualKeyCodes.CHANNEL_DOWN;
                break;
			case BLUE:
                keyCodes = PanasonicVirtualKeyCodes.BLUE;
                break;
			case GREEN:
                keyCodes = PanasonicVirtualKeyCodes.GREEN;
                break;
			case RED:
                keyCodes = PanasonicVirtualKeyCodes.RED;
                break;
			case YELLOW:
                keyCodes = PanasonicVirtualKeyCodes.YELLOW;
                break;
			case HELP:
                keyCodes = PanasonicVirtualKeyCodes.HELP;
                break;
			case OPTIONS:
                keyCodes = PanasonicVirtualKeyCodes.OPTIONS;
                break;
			case INFO:
                keyCodes = PanasonicVirtualKeyCodes.INFO;
                break;
			case LASTVIEW:
                keyCodes = PanasonicVirtualKeyCodes.LASTVIEW;
                break;
			case MENU:
                keyCodes = PanasonicVirtualKeyCodes.MENU;
                break;
			case MY_APPS:
                keyCodes = PanasonicVirtualKeyCodes.MY_APPS;
                break;
			case APSECT_RATIO:
                keyCodes = PanasonicVirtualKeyCodes.APSECT_RATIO;
                break;
            default:
            	break;
		}
		
		// A KeyCode with no case above falls through to here. Nothing is sent and the listener is
		// never called, neither with success nor with an error.
		if (keyCodes == null)
		{
			return;
		}
		mbCode = keyCodes.getCode();
		// A mapped key with no code is also dropped silently, with no callback.
		if (mbCode == null)
		{
			return;
		}
		// The X_SendKey action and service URN in this envelope must match the SOAPACTION header
		// below and the URN in discoveryFilter(). mbCode is placed inside X_KeyEvent exactly as
		// getCode() returns it.
		String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:X_SendKey xmlns:u=\"urn:panasonic-com:service:p00NetworkControl:1\"><X_KeyEvent>"
        + mbCode + "</X_KeyEvent></u:X_SendKey></s:Body></s:Envelope>";
		// The host is the device IP from the service description, and the port and control path
		// are fixed, so the device must accept requests on port 55000.
		String url = "http://" + this.getServiceDescription().getIpAddress() + ":55000/nrc/control_0";
		ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, url, body, listener);
		// The SOAPACTION value keeps its inner double quotes, as SOAP 1.1 writes it, and names the
		// same action as the body.
		command.setHeader("SOAPACTION", "\"urn:panasonic-com:service:p00NetworkControl:1#X_SendKey\"");
		command.setHeader("Content-Type", "text/xml; charset=\"utf-8\"");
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
	 * Powering off sends the POWER key, and the request is the same whatever the device's current
	 * power state.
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
	 * Previous and next map to the skip keys, not to rewind or fast forward.
	 */
	@Override
	public void previous(ResponseListener<Object> listener) {
		sendKeyCode(KeyCode.SKIP_BACKWARD, listener);
	}

	@Override
	public void next(ResponseListener<Object> listener) {
		sendKeyCode(KeyCode.SKIP_FORWARD, listener);

	}
	
	@Override
	public void sendCommand(final ServiceCommand<?> commandParam) {
        	// The HTTP request runs off the calling thread. The result reaches the caller only
        	// through the command's response listener.
        	Util.runInBackground(new Runnable() {
	            public void run() {

	            	// The command is copied into a local variable only so that the anonymous
	            	// Runnable can read it.
	            	ServiceCommand<?> command = commandParam;
	            	
	            	Object payload = command.getPayload();
	
	                HttpConnection connection;
	                
	    			try {
	    				connection = HttpConnection.newInstance(URI.create(command.getTarget()));
	    				// The method name is matched without regard to case. Only POST attaches
	    				// the payload, and only when it is not null.
	    				if(command.getHttpMethod().equalsIgnoreCase("POST")){
		    				if (payload != null) {
		                        // Content-Length is the character count of payload.toString(), and
		                        // it is set before the command's own headers are copied.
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
	    				HashMap<String, String> headers = command.getHeaders();
	    				if (!headers.isEmpty()) {
	    					Set<String> keys = headers.keySet();
	    					for(String key : keys) {
	    						connection.setHeader(key, headers.get(key));
	    					}					
	    				}
	    				
	    				connection.execute();
	    				
	    				int code = connection.getResponseCode();
	    				
	    				// Only an exact 200 counts as success. Any other status, including other
	    				// 2xx codes, goes to the listener as an error built from that code.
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
