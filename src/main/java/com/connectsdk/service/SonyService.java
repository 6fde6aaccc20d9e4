/*
 * Controls a Sony TV over plain HTTP at its local IP address. It pairs through
 * /sony/accessControl, makes JSON-RPC calls to /sony/system and /sony/appControl, sends SOAP IRCC
 * key presses to /sony/IRCC, and lists and launches apps through DIAL. sendCommand carries out
 * each ServiceCommand's HTTP exchange in the background, attaches cookies stored for the host, and
 * hands the raw body or a status-based error to the command's listener. Connection moves through
 * State: connect tries a PIN-less registration, a 401 asks for a PIN, and sendPairingKey retries
 * with Basic authorization. Success triggers fetchLookupInfo, which fills registeredKeys, needed
 * by every key-based method, and registeredApps, which the named-app launchers search.
 */
package com.connectsdk.service;

import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.connectsdk.core.AppInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.TextInputStatusInfo;
import com.connectsdk.core.Util;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.etc.helper.HttpConnection;
import com.connectsdk.service.capability.CapabilityMethods;
import com.connectsdk.service.capability.KeyCode;
import com.connectsdk.service.capability.KeyControl;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.MouseControl;
import com.connectsdk.service.capability.PowerControl;
import com.connectsdk.service.capability.TextInputControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.sessions.LaunchSession;
import com.connectsdk.service.sony.SonyApplicationListParser;
import com.connectsdk.service.sony.SonyConnectionListener;
import com.connectsdk.service.sony.SonyVirtualKeyCodes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class SonyService extends DeviceService implements Launcher, MediaPlayer, MediaControl, KeyControl, MouseControl, TextInputControl, PowerControl, SonyConnectionListener {

	/**
	 * INITIAL means not connected, and connect only starts from there. Connection failures,
	 * onClose, disconnect and cancelPairing all return the state to INITIAL.
	 */
	private State state;

	/**
	 * A successful connection goes INITIAL, CONNECTING, then PAIRED, either directly or through
	 * PAIRING when the TV answers the first attempt with 401.
	 */
	private enum State {
		INITIAL, CONNECTING, PAIRING, PAIRED 
	}

	/**
	 * One static manager is shared by every SonyService instance. A cookie is kept under the host
	 * that set it and sent only with later requests to that host.
	 */
	private static CookieManager cookieManager = new CookieManager();

	public final static String ID = "Sony";

	public final static String SONY_ERROR_CONNECT_DURING_PAIRING = "Network error occured during pairing. Probably incorrect PIN code";

	public final static String SONY_ERROR_CONNECT_FAILED = "Network error occured during sending PIN code. Probably TV is off";

	public final static String SONY_ERROR_CONNECT_EMPTY_PAIRING_PIN = "User has entered empty pairing pin code";

	/**
	 * Replaced as a whole by each successful getAppList parse. hasApp searches only this list, so
	 * the named-app launchers find nothing until the list has arrived.
	 */
	private List<AppInfo> registeredApps;

	/**
	 * Maps upper-cased key names from getRemoteControllerInfo to IRCC codes. sendKeyCode looks up
	 * SonyVirtualKeyCodes code strings here, so a lookup succeeds only when the code string equals
	 * the upper-cased name.
	 */
	private HashMap<String, String> registeredKeys;

	/**
	 * Both onOpenKeyboard and onCloseKeyboard deliver to these listeners through onSuccess.
	 */
	private ArrayList<TextInputStatusListener> keyboardListeners;

	public SonyService(ServiceConfig serviceConfig) {
		super(serviceConfig);
		// A new service starts unconnected with empty app, key and listener collections. This
		// constructor leaves pairingType to the superclass.
		state = State.INITIAL;
		registeredApps = new ArrayList<AppInfo>();
		keyboardListeners = new ArrayList<TextInputStatusListener>();
		registeredKeys = new HashMap<String, String>();
	}

	public SonyService(ServiceDescription serviceDescription,
			ServiceConfig serviceConfig) {
		super(serviceDescription, serviceConfig);
		state = State.INITIAL;
		registeredApps = new ArrayList<AppInfo>();
		registeredKeys = new HashMap<String, String>();
		keyboardListeners = new ArrayList<TextInputStatusListener>();
	}

	/**
	 * Devices are matched by the IRCC service type, the same service that sendKeyCode posts its
	 * SOAP action to.
	 */
	public static DiscoveryFilter discoveryFilter() {
		return new DiscoveryFilter(ID, "urn:schemas-sony-com:service:IRCC:1");
	}

	@Override
	public void setServiceDescription(ServiceDescription serviceDescription) {
		super.setServiceDescription(serviceDescription);
		// PIN_CODE is the type that onPairingRequired reports. Resetting the state and the key
		// table means a new description needs a fresh connect and lookup before key commands work.
		// registeredApps is kept.
		pairingType = PairingType.PIN_CODE;
		state = State.INITIAL;
		keyboardListeners = new ArrayList<TextInputStatusListener>();
		registeredKeys = new HashMap<String, String>();
	}

	/*****************************
	 * SonyConnectionListener Impl *
	 *****************************/
	@Override
	public void onConnectSucceded() {
		// reportConnected runs before the lookup requests are sent, so connection listeners can
		// act before registeredKeys and registeredApps are filled.
		reportConnected(true);
		fetchLookupInfo();	

	}

	@Override
	public void onConnectFail(final String msg) {
		// The failure message, one of the SONY_ERROR strings, is wrapped in an Error for the
		// listener. The state returns to INITIAL, so connect can be tried again.
		Util.runOnUI(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					Error e = new Error(msg);
					listener.onConnectionFailure(SonyService.this, e);
				}
			}
		});
		state  = State.INITIAL;
	}

	@Override
	public void onClose() {
		// The disconnect is reported with a null error, and the state goes back to INITIAL.
		Util.runOnUI(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onDisconnect(SonyService.this, null);
				}
			}
		});
		state  = State.INITIAL;

	}

	@Override
	public void onCloseKeyboard(final TextInputStatusInfo statusInfo) {
		// Open and close both arrive as onSuccess, so listeners can tell them apart only through
		// statusInfo.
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
		// The extra argument is null. The application is expected to answer with sendPairingKey
		// while the state is PAIRING.
		Util.runOnUI(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onPairingRequired(SonyService.this, pairingType,
							null);
				}
			}
		});

	}

	@Override
	public void cancelPairing() {
		// Only the local state changes. Nothing is sent to the TV and no listener is called from
		// here.
		state= State.INITIAL;
		
	}

	/*********************
	 * Over-ridden methods *
	 *********************/

	@Override
	public boolean isConnected() {
		// Any state past INITIAL counts, so a service that is still CONNECTING or waiting for a
		// PIN already reports true.
		return state == State.INITIAL ? false : true;
	}

	@Override
	public void disconnect() {
		// Only the local state changes. Nothing is sent to the TV and, unlike onClose, no
		// onDisconnect is posted.
		if (state == State.INITIAL) {
			return;
		}
		if (isConnected()) {
			Log.d(Util.T, "attempting to disconnect to "
					+ serviceDescription.getIpAddress());
		}

		state = State.INITIAL;
	}

	@Override
	public void connect() {
		// A repeated connect while CONNECTING, PAIRING or PAIRED is ignored with a warning.
		// disconnect or cancelPairing must run first before a retry.
		if (state != State.INITIAL) {
			Log.w(Util.T,
					"already connecting; not trying to connect again: " + state);
			return;
		}
		showPairingKeyOnTV();
	}

	/**
	 * Starts pairing with the TV without a PIN. Succeeds right away if the
	 * device is already paired, otherwise asks for the PIN.
	 */
	private void showPairingKeyOnTV() {
		// Setting CONNECTING before the request goes out makes any further connect call return
		// early while this attempt is in flight.
		state = State.CONNECTING;
		// The "0000" key never leaves the device, because prepareAuthHeaders is false and no
		// Authorization header is added. Only a 401 moves to PAIRING and asks for a PIN. Any other
		// error, including an IOException reported as code 0, is reported as a connection failure
		// and returns the state to INITIAL.
		buildCommand("0000", new ResponseListener<Object>() {

			@Override
			public void onSuccess(Object object) {
	                // A 200 or 201 answer without credentials means the TV already accepts this
	                // client, so PIN entry is skipped.
	                state = State.PAIRED;
	                onConnectSucceded();

			}

			@Override
			public void onError(ServiceCommandError error) {
				if (error.getCode() == 401) {
					state = State.PAIRING;
					onPairingRequired();
				} else {
					onConnectFail(SONY_ERROR_CONNECT_FAILED);
				}
			}
		}, false).send();
	}

	/**
	 * This method actually sends the pin to the TV
	 */
	@Override
	public void sendPairingKey(final String pairingKey) {

		// An empty or null PIN fails without any request: the failure message is posted and the
		// state returns to INITIAL.
		if (pairingKey == null || pairingKey.length() == 0) {
            onConnectFail(SONY_ERROR_CONNECT_EMPTY_PAIRING_PIN);
            cancelPairing();
            return;
		}

			// PAIRING keeps connect blocked while the PIN request is in flight.
			state = State.PAIRING;

			// The same actRegister request as the first attempt, now built with prepareAuthHeaders
			// true, so the PIN travels in a Basic Authorization header.
			ServiceCommand<?> registerDeviceCommand = buildCommand(pairingKey,
					new ResponseListener<Object>() {

						@Override
						public void onSuccess(Object response) {
							state = State.PAIRED;
							onConnectSucceded();
							fetchLookupInfo();
						}

						@Override
						public void onError(ServiceCommandError error) {
							// Any error, including a 401 from a wrong PIN, ends pairing. A new
							// connect is needed to get a fresh PIN prompt.
							onConnectFail(SONY_ERROR_CONNECT_DURING_PAIRING);
							cancelPairing();
						}
					}, true);

			registerDeviceCommand.send();
	
	}

	/**
	 * Query the TV for the list of apps available and IR lookup table.
	 */
	private void fetchLookupInfo() {
		// Both requests run independently and neither waits for the other. getAppList gets no
		// listener, so its outcome is only visible through registeredApps.
		getRemoteControllerCommands();
		getAppList(null);
	}

	/**
	 * Fetches the IR codes from the TV and stores them by key name
	 */
	private void getRemoteControllerCommands() {
		// A parameterless JSON-RPC call. Its result array is read with the command list as the
		// second element.
		String json = buildJSONPayload("getRemoteControllerInfo");
		String uri = "http://" + getServiceDescription().getIpAddress()
				+ "/sony/system";
		ResponseListener<Object> listener = new ResponseListener<Object>() {
			
			@Override
			public void onSuccess(Object jsonCmdCodes) {
				try {
					JSONObject jsonObject = new JSONObject((String) jsonCmdCodes);
					JSONArray results = jsonObject.getJSONArray("result");
					// For a body {"result":[{...},[{"name":"Confirm","value":"<code>"}]]}, index 1
					// is the command list, and the entry is stored as CONFIRM mapped to <code>. If
					// the result array has fewer than two entries, get(1) throws JSONException and
					// nothing is stored.
					JSONArray commandCodeArray = (JSONArray) results.get(1);
					for (int i = 0; i < commandCodeArray.length(); i++) {
						JSONObject commandCode = commandCodeArray
								.getJSONObject(i);
						String keyName = commandCode.getString("name");
						String key = commandCode.getString("value");
						if (keyName != null &&  key != null){
							// Names are upper-cased to match the SonyVirtualKeyCodes strings. A
							// repeated name overwrites the earlier code, and entries stored before
							// a failing entry stay in the map.
							registeredKeys.put(keyName.toUpperCase(), key);
						}
					}
				} catch (JSONException e) {
						e.printStackTrace();
				}
			}
	
			@Override
			public void onError(ServiceCommandError error) {
			}
		};
		ServiceCommand<ResponseListener<Object>> serviceCommand = new ServiceCommand<ResponseListener<Object>>(
				this, uri, json, listener);
		serviceCommand.setHttpMethod("POST");
		serviceCommand.send();
	}

	/**
	 * Build JSON payload to be sent to the TV
	 */
	private String buildPairingPayload() {
		
		try {
			JSONObject deviceInfo = new JSONObject();
			// deviceInfo is the first params element. It names this client by Util.uniqueID and a
			// fixed nickname, at private level.
			deviceInfo.put("clientid", Util.uniqueID());
			deviceInfo.put("nickname", "Sonyfy");
			deviceInfo.put("level", "private");

			// The second params element is a one-entry function list requesting WOL with value
			// yes.
			JSONObject function = new JSONObject();
			function.put("value","yes");
			function.put("function", "WOL");
			JSONArray functions =  new JSONArray();
			functions.put(function);
			
			JSONArray params = new JSONArray();
			params.put(deviceInfo);
			params.put(functions);
			
			// The request carries method actRegister, params [deviceInfo,
			// [{"value":"yes","function":"WOL"}]], id 1 and version 1.0.
			return buildJSONPayload("actRegister", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private String buildJSONPayload(String methodName) {
		return buildJSONPayload(methodName, null);
	}
	
	/**
	 * Build JSON payload to be sent to the TV
	 */
	private String buildJSONPayload(String methodName, JSONArray params) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("method", methodName);
			// A null params becomes an empty array, so the TV always receives a params field. For
			// example, getPowerStatus is sent with params [].
			if (params == null) {
				params = new JSONArray();
			}
			jsonObj.put("params", params);
			// id is fixed at 1 and version at 1.0 for every call built here.
			jsonObj.put("id", 1);
			jsonObj.put("version", "1.0");
			// The bytes are encoded as UTF-8 and decoded with the platform default charset. On
			// Android that default is UTF-8, so the text comes back unchanged.
			return new String(jsonObj.toString().getBytes(Charset.forName("UTF-8")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;		
	}

	/**
	 * Creates basic service command for pairing with the TV
	 */
	private ServiceCommand<ResponseListener<Object>> buildCommand(
			String pairingKey, ResponseListener<Object> listener,
			boolean prepareAuthHeaders) {
		// step 1:create json of the deviceInfo
		String json =  buildPairingPayload();

		// step 2: build the URL
		String uri = "http://" + getServiceDescription().getIpAddress()
				+ "/sony/accessControl";

		// step 3: create basic Service command
		ServiceCommand<ResponseListener<Object>> serviceCommand = new ServiceCommand<ResponseListener<Object>>(
				this, uri, json, listener);
		// The pairing request always goes to /sony/accessControl as a POST carrying the
		// actRegister payload, whether or not it includes a PIN.
		serviceCommand.setHttpMethod("POST");

		if (prepareAuthHeaders) {
			// The Basic credential has an empty user name. For PIN 1234 the string ":1234" is
			// encoded as OjEyMzQ=, giving the header value "Basic OjEyMzQ=". NO_WRAP keeps a line
			// break out of the header.
			String key = ":" + pairingKey;
			// Step : prepare auth token
			String base64Key = Base64.encodeToString(
					key.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
			String authToken = "Basic " + base64Key;
			serviceCommand.setHeader("Authorization", authToken);
			serviceCommand.setHeader("Connection", "keep-alive");
		}
		return serviceCommand;
	}

	@Override
	public CapabilityPriorityLevel getPriorityLevel(
			Class<? extends CapabilityMethods> clazz) {
		// Dispatch compares the exact interface class. Any other class, including a subtype of one
		// of these, gets NOT_SUPPORTED.
		if (clazz.equals(MouseControl.class)) {
			return getMouseControlCapabilityLevel();

		} else if (clazz.equals(TextInputControl.class)) {
			return getTextInputControlCapabilityLevel();

		} else if (clazz.equals(PowerControl.class)) {
			return getPowerControlCapabilityLevel();

		} else if (clazz.equals(KeyControl.class)) {
			return getKeyControlCapabilityLevel();

		} else if (clazz.equals(MediaControl.class)) {
			return getMediaControlCapabilityLevel();

		} else if (clazz.equals(MediaPlayer.class)) {
			return getMediaPlayerCapabilityLevel();

		} else if (clazz.equals(Launcher.class)) {
			return getLauncherCapabilityLevel();

		}

		return CapabilityPriorityLevel.NOT_SUPPORTED;
	}

	/*********************
	 * Sony KeyControl *
	 *********************/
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
		// ok sends CONFIRM, while click sends DPAD_CENTER.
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
		// INFO is translated to the DISPLAY virtual key in sendKeyCode.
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

	// Method not supported
	@Override
	public void sendDelete() {
		
	}

	// Method not supported
	@Override
	public void sendEnter() {
		
	}

	// Method not supported
	@Override
	public void release(KeyCode code) {
		
	}

	/**
	 * Translation happens in two steps: KeyCode to a SonyVirtualKeyCodes name, then that name to
	 * the IRCC code fetched from the TV. If either step finds nothing, the method returns without
	 * calling the listener, so the caller gets neither success nor error. Every key command does
	 * this until getRemoteControllerCommands has filled registeredKeys.
	 */
	@Override
	public void sendKeyCode(KeyCode keyCode,
			ResponseListener<Object> listener) {
		String code = null;

		// Most KeyCode constants map to the SonyVirtualKeyCodes entry of the same name. The
		// exceptions are NUM_n to NUMBER_n, INFO to DISPLAY, and PREVIOUS_CHANNEL to JUMP.
		switch (keyCode) {
		case POWER:
			code = SonyVirtualKeyCodes.POWER.getCode();
			break;
		case POWER_ON:
			code = SonyVirtualKeyCodes.POWER_ON.getCode();
			break;
		case BACK:
			code = SonyVirtualKeyCodes.BACK.getCode();
			break;
		case VOLUME_UP:
			code = SonyVirtualKeyCodes.VOLUME_UP.getCode();
			break;
		case VOLUME_DOWN:
			code = SonyVirtualKeyCodes.VOLUME_DOWN.getCode();
			break;
		case MUTE:
			code = SonyVirtualKeyCodes.MUTE.getCode();
			break;
		case CHANNEL_UP:
			code = SonyVirtualKeyCodes.CHANNEL_UP.getCode();
			break;
		case CHANNEL_DOWN:
			code = SonyVirtualKeyCodes.CHANNEL_DOWN.getCode();
			break;
		case KEY_UP:
			code = SonyVirtualKeyCodes.KEY_UP.getCode();
			break;
		case KEY_DOWN:
			code = SonyVirtualKeyCodes.KEY_DOWN.getCode();
			break;
		case KEY_LEFT:
			code = SonyVirtualKeyCodes.KEY_LEFT.getCode();
			break;
		case KEY_RIGHT:
			code = SonyVirtualKeyCodes.KEY_RIGHT.getCode();
			break;
		case HOME:
			code = SonyVirtualKeyCodes.HOME.getCode();
			break;
		case FAST_FORWARD:
			code = SonyVirtualKeyCodes.FAST_FORWARD.getCode();
			break;
		case REWIND:
			code = SonyVirtualKeyCodes.REWIND.getCode();
			break;
		case PLAY:
			code = SonyVirtualKeyCodes.PLAY.getCode();
			break;
		case PAUSE:
			code = SonyVirtualKeyCodes.PAUSE.getCode();
			break;
		case STOP:
			code = SonyVirtualKeyCodes.STOP.getCode();
			break;
		case NUM_1:
			code = SonyVirtualKeyCodes.NUMBER_1.getCode();
			break;
		case NUM_2:
			code = SonyVirtualKeyCodes.NUMBER_2.getCode();
			break;
		case NUM_3:
			code = SonyVirtualKeyCodes.NUMBER_3.getCode();
			break;
		case NUM_4:
			code = SonyVirtualKeyCodes.NUMBER_4.getCode();
			break;
		case NUM_5:
			code = SonyVirtualKeyCodes.NUMBER_5.getCode();
			break;
		case NUM_6:
			code = SonyVirtualKeyCodes.NUMBER_6.getCode();
			break;
		case NUM_7:
			code = SonyVirtualKeyCodes.NUMBER_7.getCode();
			break;
		case NUM_8:
			code = SonyVirtualKeyCodes.NUMBER_8.getCode();
			break;
		case NUM_9:
			code = SonyVirtualKeyCodes.NUMBER_9.getCode();
			break;
		case NUM_0:
			code = SonyVirtualKeyCodes.NUMBER_0.getCode();
			break;
		case INFO:
			code = SonyVirtualKeyCodes.DISPLAY.getCode();
			break;
		case GUIDE:
			code = SonyVirtualKeyCodes.GUIDE.getCode();
			break;
		case RED:
			code = SonyVirtualKeyCodes.RED.getCode();
			break;
		case GREEN:
			code = SonyVirtualKeyCodes.GREEN.getCode();
			break;
		case YELLOW:
			code = SonyVirtualKeyCodes.YELLOW.getCode();
			break;
		case BLUE:
			code = SonyVirtualKeyCodes.BLUE.getCode();
			break;
		case DPAD_CENTER:
			code = SonyVirtualKeyCodes.DPAD_CENTER.getCode();
			break;
		case ENTER:
			code = SonyVirtualKeyCodes.ENTER.getCode();
			break;
		case HDMI1:
			code = SonyVirtualKeyCodes.HDMI1.getCode();
			break;
		case HDMI2:
			code = SonyVirtualKeyCodes.HDMI2.getCode();
			break;
		case HDMI3:
			code = SonyVirtualKeyCodes.HDMI3.getCode();
			break;
		case HDMI4:
			code = SonyVirtualKeyCodes.HDMI4.getCode();
			break;
		case TV_INPUT:
			code = SonyVirtualKeyCodes.TV_INPUT.getCode();
			break;
		case TV:
			code = SonyVirtualKeyCodes.TV.getCode();
			break;
		case SUBTITLE:
			code = SonyVirtualKeyCodes.SUBTITLE.getCode();
			break;
		case KEY_CURSOR_DOWN:
			code = SonyVirtualKeyCodes.KEY_CURSOR_DOWN.getCode();
			break;
		case KEY_CURSOR_UP:
			code = SonyVirtualKeyCodes.KEY_CURSOR_UP.getCode();
			break;
		case KEY_CURSOR_LEFT:
			code = SonyVirtualKeyCodes.KEY_CURSOR_LEFT.getCode();
			break;
		case KEY_CURSOR_RIGHT:
			code = SonyVirtualKeyCodes.KEY_CURSOR_RIGHT.getCode();
			break;
		case TV_RADIO:
			code = SonyVirtualKeyCodes.TV_RADIO.getCode();
			break;
		case OPTIONS:
			code = SonyVirtualKeyCodes.OPTIONS.getCode();
			break;
		case EXIT:
			code = SonyVirtualKeyCodes.EXIT.getCode();
			break;
		case SOURCE:
			code = SonyVirtualKeyCodes.SOURCE.getCode();
			break;
		case HELP:
			code = SonyVirtualKeyCodes.HELP.getCode();
			break;
		case NUMBER_11:
			code = SonyVirtualKeyCodes.NUMBER_11.getCode();
			break;
		case NUMBER_12:
			code = SonyVirtualKeyCodes.NUMBER_12.getCode();
			break;
		case CONFIRM:
			code = SonyVirtualKeyCodes.CONFIRM.getCode();
			break;
		case ONETOUCHVIEW:
			code = SonyVirtualKeyCodes.ONETOUCHVIEW.getCode();
			break;
		case PREVIOUS_CHANNEL:
			code = SonyVirtualKeyCodes.JUMP.getCode();
			break;
		case WIDE:
			code = SonyVirtualKeyCodes.WIDE.getCode();
			break;
		case DIGITALTOGGLE:
			code = SonyVirtualKeyCodes.DIGITALTOGGLE.getCode();
			break;
		case THREED:
			code = SonyVirtualKeyCodes.THREED.getCode();
			break;
		case TOP_MENU:
			code = SonyVirtualKeyCodes.TOP_MENU.getCode();
			break;
		case SYNC_MENU:
			code = SonyVirtualKeyCodes.SYNC_MENU.getCode();
			break;
		case ACTIONMENU:
			code = SonyVirtualKeyCodes.ACTIONMENU.getCode();
			break;
		case SKIP_FORWARD:
			code = SonyVirtualKeyCodes.SKIP_FORWARD.getCode();
			break;
		case SKIP_BACKWARD:
			code = SonyVirtualKeyCodes.SKIP_BACKWARD.getCode();
			break;
		case RECORD:
			code = SonyVirtualKeyCodes.RECORD.getCode();
			break;
		case DIGITAL:
			code = SonyVirtualKeyCodes.DIGITAL.getCode();
			break;
		case CLOSED_CAPTION:
			code = SonyVirtualKeyCodes.CLOSED_CAPTION.getCode();
			break;
		case NETFLIX:
			code = SonyVirtualKeyCodes.NETFLIX.getCode();
			break;
		case DUX:
			code = SonyVirtualKeyCodes.DUX.getCode();
			break;
		case AUDIO:
			code = SonyVirtualKeyCodes.AUDIO.getCode();
			break;

		// A KeyCode without a case leaves code null, so the method returns at the check below.
		default:
			break;
		}

		if (code == null) {
			return;
		}

		// The virtual key's code string is the map key here, and the map holds the upper-cased
		// names received from the TV.
		String ircc = registeredKeys.get(code);

		if (ircc == null) {
			return;
		}

		// The IRCC code is placed unchanged inside the IRCCCode element of an X_SendIRCC envelope.
		String cmd = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:X_SendIRCC xmlns:u=\"urn:schemas-sony-com:service:IRCC:1\"><IRCCCode>"+ ircc + "</IRCCCode></u:X_SendIRCC></s:Body></s:Envelope>";

		String body = new String(cmd.getBytes(Charset.forName("UTF-8")));

		String uri = "http://" + getServiceDescription().getIpAddress()
				+ "/sony/IRCC";

		ServiceCommand<ResponseListener<Object>> serviceCommand = new ServiceCommand<ResponseListener<Object>>(
				this, uri, body, listener);

		serviceCommand.setHttpMethod("POST");
		// The quoted SOAPACTION value names the same service type and action as the u:X_SendIRCC
		// element in the body.
		serviceCommand.setHeader("SOAPACTION",
				"\"urn:schemas-sony-com:service:IRCC:1#X_SendIRCC\"");
		serviceCommand.send();
	}

	@Override
	public void sendReleaseKeyCode(KeyCode code,
			ResponseListener<Object> listener) {

	}

	/*********************
	 * Sony PowerControl *
	 *********************/
	@Override
	public CapabilityPriorityLevel getPowerControlCapabilityLevel() {
		return CapabilityPriorityLevel.HIGH;
	}

	@Override
	public void powerOff(ResponseListener<Object> listener) {
		// Power off is just the POWER key press, with no JSON-RPC call involved.
		sendKeyCode(KeyCode.POWER, listener);
	}
	
	@Override
	public void powerOn(ResponseListener<Object> listener) {
		sendKeyCode(KeyCode.POWER_ON, listener);
	}

	@Override
	public void powerStatus(final ResponseListener<PowerStatus> listener) {
		ResponseListener<Object> powerListener = new ResponseListener<Object>() {

			@Override
			public void onSuccess(Object object) {
				try {
					// The status is read from result[0].status. For
					// {"result":[{"status":"standby"}]} the listener receives StandByPowerStatus.
					JSONObject jsonObject = new JSONObject((String) object);
					JSONArray results = jsonObject.getJSONArray("result");
					JSONObject result = results.optJSONObject(0);
					String statusString = (String) result.get("status");

					if (statusString != null) {
						// The match ignores case. A status other than active, off or standby
						// leaves the listener uncalled.
						if (statusString.equalsIgnoreCase("active")) {
							Util.postSuccess(listener,
									PowerStatus.ActivePowerStatus);
						} else if (statusString.equalsIgnoreCase("off")) {
							Util.postSuccess(listener,
									PowerStatus.OffPowerStatus);
						} else if (statusString.equalsIgnoreCase("standby")) {
							Util.postSuccess(listener,
									PowerStatus.StandByPowerStatus);
						}
					} else {
						Util.postError(listener, null);
					}

				} catch (JSONException e) {
					// A parse failure is reported as an error with a null error object.
					Util.postError(listener, null);
					e.printStackTrace();
				}
			}

			@Override
			public void onError(ServiceCommandError error) {
				Util.postError(listener, error);
			}
		};

		String json = buildJSONPayload("getPowerStatus");
		String uri = "http://" + getServiceDescription().getIpAddress()
				+ "/sony/system";

		ServiceCommand<ResponseListener<Object>> serviceCommand = new ServiceCommand<ResponseListener<Object>>(
				this, uri, json, powerListener);
		serviceCommand.setHttpMethod("POST");
		serviceCommand.send();

	}

	@Override
	public void channelDown(ResponseListener<Object> listener) {
		sendKeyCode(KeyCode.CHANNEL_DOWN, listener);
	}

	@Override
	public void channelUp(ResponseListener<Object> listener) {
		sendKeyCode(KeyCode.CHANNEL_UP, listener);
	}
	
	/******************
	 * Sony Launcher *
	 ******************/
	@Override
	public CapabilityPriorityLevel getLauncherCapabilityLevel() {
		return CapabilityPriorityLevel.HIGH;
	}

	@Override
	public void launchAppWithInfo(AppInfo appInfo, AppLaunchListener listener) {
		// A null AppInfo returns without calling the listener. The named-app launchers reach this
		// when hasApp finds no match.
		if (appInfo == null) {
			return;
		}

		String appId = appInfo.getId();
		launchApp(appId, listener);
	}

	@Override
	public void launchAppWithInfo(AppInfo appInfo, Object params,
			AppLaunchListener listener) {
		// params are ignored, and only the app id from appInfo is used.
		launchAppWithInfo(appInfo, listener);
	}

	@Override
	public void launchApp(String appId, final AppLaunchListener listener) {
		if (appId == null) {
			return;
		}

		// The id is appended to the path without URL-encoding, so it must already be a valid path
		// segment.
		String uri = "http://" + getServiceDescription().getIpAddress()
				+ "/DIAL/apps/" + appId;

		// The DIAL launch is a bodyless POST. Its result reaches the AppLaunchListener passed in.
		ServiceCommand<ResponseListener<Object>> serviceCommand = new ServiceCommand<ResponseListener<Object>>(
				this, uri, null, new ResponseListener<Object>() {

					@Override
					public void onSuccess(Object response) {
						// The posted LaunchSession is new and empty and carries nothing from the
						// TV's reply. closeApp does not read it.
						Util.postSuccess(listener, new LaunchSession());
					}

					@Override
					public void onError(ServiceCommandError error) {
						Util.postError(listener, error);
					}
				});
		serviceCommand.setHttpMethod("POST");
		serviceCommand.send();
	}

	@Override
	public void closeApp(LaunchSession launchSession,
			ResponseListener<Object> listener) {
		// The session is ignored, and the EXIT key is sent instead.
		sendKeyCode(KeyCode.EXIT, listener);
	}

	/**
	 * Asynchronous request to get the list of installed apps on the TV.
	 * 
	 * @param listener
	 *            the listener who is interested in the command output.
	 */
	@Override
	public void getAppList(final AppListListener listener) {
		ResponseListener<Object> responseListener = new ResponseListener<Object>() {
			@Override
			public void onSuccess(Object object) {
				String responsePayload = (String) object;
				// An empty body returns here without calling the listener, and registeredApps
				// keeps its old contents.
				if (TextUtils.isEmpty(responsePayload)){
					return;
				}
				 SAXParserFactory factory = SAXParserFactory.newInstance();
				// Do not resolve external entities in the TV response
				try {
					// Each setFeature is attempted separately. If the parser factory rejects one,
					// the exception is printed and parsing still goes ahead.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				}
				   SAXParser parser;
				try {
				       ByteArrayInputStream stream = new ByteArrayInputStream(responsePayload.getBytes("UTF-8"));
				       parser = factory.newSAXParser();
				       SonyApplicationListParser saxParser = new SonyApplicationListParser();
				       parser.parse(stream, saxParser);
				       List<AppInfo> applications = saxParser.getApplicationList();
				       // Assignment replaces the list, so hasApp searches only the latest
				       // successful parse.
				       registeredApps = applications;
				       // Parse and encoding failures below reach the listener as error code 0.
				       Util.postSuccess(listener, applications);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Util.postError(listener, new ServiceCommandError(0, e.getMessage(), null));
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					Util.postError(listener, new ServiceCommandError(0, e.getMessage(), null));
				} catch (SAXException e) {
					e.printStackTrace();
					Util.postError(listener, new ServiceCommandError(0, e.getMessage(), null));
				} catch (IOException e) {
					e.printStackTrace();
					Util.postError(listener, new ServiceCommandError(0, e.getMessage(), null));
				}
			}

			@Override
			public void onError(ServiceCommandError error) {
				Util.postError(listener, error);
			}
		};
		// A bodyless GET whose response is XML, parsed above, unlike the JSON-RPC endpoints.
		String uri = "http://" + getServiceDescription().getIpAddress()
				+ "/DIAL/sony/applist";
		ServiceCommand<ResponseListener<Object>> serviceCommand = new ServiceCommand<ResponseListener<Object>>(
				this, uri, null, responseListener);
		serviceCommand.setHttpMethod("GET");
		serviceCommand.send();
	}

	@Override
	public void launchBrowser(String target, AppLaunchListener listener) {
		// With no matching app, launchAppWithInfo receives null and the listener is never called.
		AppInfo appInfo = hasApp(
				"com.sony.dtv.com.opera.sdk.example.com.opera.sdk.example.SonyBrowserUiActivity",
				"Internet Browser");
		launchAppWithInfo(appInfo, listener);
	}

	@Override
	public void launchYouTube(String contentId, AppLaunchListener listener) {
		// contentId is dropped here. The three-argument form also ignores contentId and startTime,
		// so both forms only open the app.
		launchYouTube(null, 0, listener);
	}

	@Override
	public void launchYouTube(String contentId, float startTime,
			AppLaunchListener listener) {
		AppInfo appInfo = hasApp(
				"com.sony.dtv.com.google.android.youtube.tv.com.google.android.apps.youtube.tv.activity.TvGuideActivity",
				"YouTube");
		launchAppWithInfo(appInfo, listener);
	}

	@Override
	public void launchNetflix(String appId, AppLaunchListener listener) {
		AppInfo appInfo = hasApp(
				"com.sony.dtv.com.netflix.ninja.com.netflix.ninja.MainActivity",
				"Netflix");
		// With no listed Netflix app, the NETFLIX key is sent with no listener, so the caller's
		// listener never hears back.
		if (appInfo != null) {
			launchAppWithInfo(appInfo, listener);

		} else {
			sendKeyCode(KeyCode.NETFLIX, null);

		}
	}

	@Override
	public void launchHulu(String contentId, AppLaunchListener listener) {
		// Matched by name only, since the id argument is null.
		AppInfo appInfo = hasApp(null, "Hulu");
		launchAppWithInfo(appInfo, listener);
	}

	@Override
	public void launchAppStore(String appId, AppLaunchListener listener) {
		AppInfo appInfo = hasApp(
				"com.sony.dtv.com.android.vending.com.google.android.finsky.activities.TvMainActivity",
				"Play Store");
		launchAppWithInfo(appInfo, listener);
	}

	@Override
	public void getAppState(LaunchSession launchSession,
			AppStateListener listener) {
	}

	@Override
	public void getRunningApp(AppInfoListener listener) {
	}

	@Override
	public ServiceSubscription<AppStateListener> subscribeAppState(
			LaunchSession launchSession, AppStateListener listener) {
		return null;
	}

	@Override
	public ServiceSubscription<AppInfoListener> subscribeRunningApp(
			AppInfoListener listener) {
		return null;
	}

	/**
	 * Returns the first entry in list order whose id equals appId or, failing that, whose name
	 * equals appName, ignoring case. For a list [A named "YouTube", B with the wanted id], a call
	 * with B's id and "YouTube" returns A. An empty list gives null.
	 */
	private AppInfo hasApp(String appId, String appName) {
		Iterator<AppInfo> iter = registeredApps.iterator();	 
		AppInfo appInfo = null;
		while (iter.hasNext()) {
	        AppInfo tempInfo = iter.next();
	        if (appId != null && tempInfo.getId().equalsIgnoreCase(appId)) {
				appInfo = tempInfo;
				break;
			} else if (appName != null && tempInfo.getName().equalsIgnoreCase(appName)) {
				appInfo = tempInfo;
				break;
			}
		}
		
		return appInfo;
	}

	@Override
	public Launcher getLauncher() {
		return this;
	}

	/**********************
	 * Sony MediaControl *
	 **********************/
	@Override
	public CapabilityPriorityLevel getMediaControlCapabilityLevel() {
		return CapabilityPriorityLevel.HIGH;
	}

	/**
	 * Method will play the media.
	 * 
	 * @param listener
	 *            the listener who is interested in the command output.
	 */
	@Override
	public void play(ResponseListener<Object> listener) {
		// Playback commands are IRCC key presses, so they act through the remote-control channel
		// rather than on a tracked media session.
		sendKeyCode(KeyCode.PLAY, listener);

	}

	/**
	 * Method will send pause command to media
	 * 
	 * @param listener
	 *            the listener who is interested in the command output.
	 */
	@Override
	public void pause(ResponseListener<Object> listener) {
		sendKeyCode(KeyCode.PAUSE, listener);
	}

	/**
	 * Method will send stop command to media
	 * 
	 * @param listener
	 *            the listener who is interested in the command output.
	 */
	@Override
	public void stop(ResponseListener<Object> listener) {
		sendKeyCode(KeyCode.STOP, listener);
	}

	/**
	 * Method will send rewind command to media.
	 * 
	 * @param listener
	 *            the listener who is interested in the command output.
	 */
	@Override
	public void rewind(ResponseListener<Object> listener) {
		sendKeyCode(KeyCode.REWIND, listener);
	}

	/**
	 * Method will send fast-forward command to media.
	 * 
	 * @param listener
	 *            the listener who is interested in the command output.
	 */
	@Override
	public void fastForward(ResponseListener<Object> listener) {
		sendKeyCode(KeyCode.FAST_FORWARD, listener);
	}

	@Override
	public void seek(long position, ResponseListener<Object> listener) {
	}

	@Override
	public void getPosition(PositionListener listener) {
	}

	@Override
	public void getDuration(DurationListener listener) {
	}

	/**
	 * Method will send skip-backward command to media.
	 * 
	 * @param listener
	 *            the listener who is interested in the command output.
	 */
	@Override
	public void previous(ResponseListener<Object> listener) {
		// previous and next send SKIP_BACKWARD and SKIP_FORWARD, not REWIND and FAST_FORWARD.
		sendKeyCode(KeyCode.SKIP_BACKWARD, listener);
	}

	/**
	 * Method will send skip-forward command to media.
	 * 
	 * @param listener
	 *            the listener who is interested in the command output.
	 */
	@Override
	public void next(ResponseListener<Object> listener) {
		sendKeyCode(KeyCode.SKIP_FORWARD, listener);
	}

	@Override
	public ServiceSubscription<PlayStateListener> subscribePlayState(
			PlayStateListener listener) {
		return null;
	}

	@Override
	public void getPlayState(PlayStateListener listener) {
	}

	@Override
	public void getMediaInfo(MediaInfoListener listener) {
	}

	@Override
	public ServiceSubscription<MediaInfoListener> subscribeMediaInfo(
			MediaInfoListener listener) {
		return null;
	}

	@Override
	public MediaControl getMediaControl() {
		return this;
	}

	/***********************
	 * Sony MouseControl *
	 ***********************/
	@Override
	public CapabilityPriorityLevel getMouseControlCapabilityLevel() {
		return CapabilityPriorityLevel.HIGH;
	}

	@Override
	public void connectMouse() {
	}

	@Override
	public void disconnectMouse() {
	}

	@Override
	public void click() {
		// A click is a DPAD_CENTER key press with a null listener, so its outcome is not reported.
		sendKeyCode(KeyCode.DPAD_CENTER, null);
	}

	@Override
	public void move(double dx, double dy) {
	}

	/**
	 * Sends a given keycode to move the cursor.
	 * 
	 * @param code
	 *            keycode to be sent.
	 */
	@Override
	public void move(KeyCode code) {
		// Any KeyCode is passed through unchanged. With a null listener, neither success nor
		// failure is reported.
		sendKeyCode(code, null);
	}

	/**
	 * Method is not supported here.
	 */
	@Override
	public void scroll(double dx, double dy) {
	}

	@Override
	public void move(PointF vector) {
	}

	@Override
	public void scroll(PointF vector) {
	}

	@Override
	public void release(double dx, double dy) {
	}

	@Override
	public KeyControl getKeyControl() {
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
	public TextInputControl getTextInputControl() {
		return this;
	}

	/**************************
	 * Sony TextInputControl *
	 **************************/

	@Override
	public CapabilityPriorityLevel getTextInputControlCapabilityLevel() {
		return CapabilityPriorityLevel.HIGH;
	}

	@Override
	public ServiceSubscription<TextInputStatusListener> subscribeTextInputStatus(
			TextInputStatusListener listener) {
		return null;
	}

	@Override
	public void sendText(String input) {
		if (input == null) {
			return;
		}

		// The text is the only params element. For example, sendText("hi") posts setTextForm with
		// params ["hi"] to /sony/appControl.
		JSONArray params = new JSONArray();
		params.put(input);
		String json = buildJSONPayload("setTextForm", params);
		String uri = "http://" + getServiceDescription().getIpAddress()
				+ "/sony/appControl";

		// The command has a null listener, so the TV's reply is not reported to anyone.
		ServiceCommand<ResponseListener<Object>> serviceCommand = new ServiceCommand<ResponseListener<Object>>(
				this, uri, json, null);
		serviceCommand.setHttpMethod("POST");
		serviceCommand.send();
	}

	@Override
	public void sendCommand(final ServiceCommand<?> command) {
		// The exchange runs off the calling thread. Results come back later through
		// Util.postSuccess or Util.postError.
		Util.runInBackground(new Runnable() {
			public void run() {

				HttpConnection connection;
				Object payload = command.getPayload();

				try {
					connection = HttpConnection.newInstance(URI
							.create(command.getTarget()));
					// Only POST attaches the payload, with Content-Length counted in UTF-8 bytes:
					// "é" is one character but two bytes. A method other than these four leaves
					// the connection's default method in place.
					if (command.getHttpMethod().equalsIgnoreCase("POST")) {
						if (payload != null) {
							connection.setHeader("Content-Length",String.valueOf(payload.toString().getBytes(Charset.forName("UTF-8")).length));
							connection.setPayload(payload.toString());
						}
						connection.setMethod(HttpConnection.Method.POST);
					} else if (command.getHttpMethod().equalsIgnoreCase(
							"DELETE")) {
						connection.setMethod(HttpConnection.Method.DELETE);

					} else if (command.getHttpMethod().equalsIgnoreCase(
							"GET")) {
						connection.setMethod(HttpConnection.Method.GET);

					} else if (command.getHttpMethod().equalsIgnoreCase(
							"PUT")) {
						connection.setMethod(HttpConnection.Method.PUT);
					}

					// Headers set by the builders, such as Authorization and SOAPACTION, are
					// copied onto the connection here.
					HashMap<String, String> httpHeaders = command
							.getHeaders();
					if (!httpHeaders.isEmpty()) {
						for (String key : httpHeaders.keySet()) {
							connection.setHeader(key, httpHeaders.get(key));
						}
					}
					
					// The cookies stored for the target host are joined with ";" into one Cookie header.
					if (cookieManager.getCookieStore().get(URI.create(command.getTarget())).size() > 0) {
			            connection.setHeader("Cookie", TextUtils.join(";", cookieManager.getCookieStore().get(URI.create(command.getTarget()))));
			        }
					
					connection.execute();

					// The Set-Cookie value is read only after execute. The cookie stored here is
					// sent with later requests to the same host.
					int code = connection.getResponseCode();
					String cookieString = connection.getResponseHeader("Set-Cookie");
	                if (cookieString != null) {
	                    // Only the first cookie parsed from the Set-Cookie header is kept. It is
	                    // stored under the target, so it is tied to the host that set it.
	                    cookieManager.getCookieStore().add(URI.create(command.getTarget()), HttpCookie.parse(cookieString).get(0));
	                }
					// Only 200, and the 201 with which a DIAL launch answers, count as success, and the
					// body string is passed on unparsed. Every other status goes through
					// ServiceCommandError.getError. showPairingKeyOnTV relies on this to see a 401.
					if (code == 200 || code == 201) {
						Util.postSuccess(command.getResponseListener(),
								connection.getResponseString());
					} else {
						Util.postError(command.getResponseListener(),
								ServiceCommandError.getError(code));
					}
				} catch (IOException e) {
					e.printStackTrace();
					Util.postError(command.getResponseListener(), new ServiceCommandError(0, e.getMessage(), null));
				}
			}
		});
	}

	@Override
	public boolean isConnectable() {
		// Always true, which lets connect drive the pairing flow.
		return true;
	}

	@Override
	public void onError(Exception e) {

	}

	@Override
	public CapabilityPriorityLevel getMediaPlayerCapabilityLevel() {
		return null;
	}

	@Override
	public MediaPlayer getMediaPlayer() {
		// MediaPlayer is not offered through this getter. The playMedia and displayImage methods
		// below have empty bodies.
		return null;
	}

	@Override
	public void playMedia(String url, String mimeType, String title,
			String description, String iconSrc, boolean shouldLoop,
			LaunchListener listener) {
	}

	@Override
	public void closeMedia(LaunchSession launchSession,
			ResponseListener<Object> listener) {
	}

	@Override
	public void playMedia(MediaInfo mediaInfo, boolean shouldLoop,
			LaunchListener listener) {
	}

	@Override
	public void displayImage(String url, String mimeType, String title,
			String description, String iconSrc, LaunchListener listener) {
	}

	@Override
	public void displayImage(MediaInfo mediaInfo, LaunchListener listener) {
	}

	@Override
	public boolean touchEnabled() {
		// Always true.
		return true;
	}

	@Override
	public void instantReplay(ResponseListener<Object> listener) {
	}
}
