/*
 * Drives a Philips Android TV over its HTTPS JSON API on port 1926: it pairs with the TV by PIN,
 * then sends remote-control key presses for navigation, media, power, volume and channel control.
 * Pairing is a two-step exchange. showPairingKeyOnTV posts a pair request and keeps the reply in
 * pairingInfo, and sendPairingKey then signs the user's PIN with that reply's timestamp and posts
 * the grant. Every request goes through buildCommand and then sendCommand, which answers HTTP
 * Digest challenges using the generated username and the TV's auth key. The state field, the
 * credentials and the digest nonce and realm are shared across these calls, and disconnect or
 * cancelPairing wipes them.
 */
package com.connectsdk.service;

import android.text.TextUtils;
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
import com.connectsdk.service.config.PhilipsServiceConfig;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.philips.PhilipsVirtualKeyCodes;
import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Random;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 1. Initial state. Pairing has not started.
// 2. Trying to pair or pair when user specifies pairing pin.
// 3. We can send key signals to paired tv.

public class PhilipsAndroidService extends DeviceService implements MediaControl,
    KeyControl, PowerControl {

  @Override
  public CapabilityPriorityLevel getMediaControlCapabilityLevel() {
    return CapabilityPriorityLevel.HIGH;
  }

  @Override
  public boolean isConnectable() {
    return true;
  }

  @Override
  public PowerControl getPowerControl() {
    return this;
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
   * Realm and nonce come from the TV's WWW-Authenticate challenge after a 401 in sendCommand. Once
   * both are set, later requests carry a Digest header on their first attempt.
   */
  private String realm;
  private String nonce;
  /**
   * Reply to the pair request. sendPairingKey reads timestamp and auth_key from it, so it is only
   * usable after showPairingKeyOnTV has succeeded.
   */
  private JSONObject pairingInfo;
  /**
   * Digest username. It is generated fresh for each pairing request and stored in the config once
   * the grant succeeds.
   */
  private String username;
  /**
   * Digest password, taken from the TV's pair reply and stored in the config so a later connect
   * can skip pairing.
   */
  private String authKey;

  /**
   * Moves from INITIAL to CONNECTING while the pair request is in flight, to PAIRING while waiting
   * for or sending the PIN, and to PAIRED once credentials exist. Any failure or disconnect sends
   * it back to INITIAL.
   */
  private enum State {
    INITIAL,
    CONNECTING,
    PAIRING,
    PAIRED,
  }

  private State state = State.INITIAL;

  public static final String ID = "PhilipsAndroid";

  public PhilipsAndroidService(ServiceConfig serviceConfig) {
    super(serviceConfig);
    state = State.INITIAL;
  }

  public PhilipsAndroidService(ServiceDescription serviceDescription,
      ServiceConfig serviceConfig) {
    super(serviceDescription, serviceConfig);
    state = State.INITIAL;
  }

  public static DiscoveryFilter discoveryFilter() {
    // Matches TVs that advertise this mDNS service type.
    return new DiscoveryFilter(ID, "_philipstv_s_rpc._tcp.local.");
  }

  @Override
  public void setServiceDescription(ServiceDescription serviceDescription) {
    super.setServiceDescription(serviceDescription);
    // Pairing here is always by PIN. A new description resets the state but keeps any credentials
    // stored in the config.
    pairingType = PairingType.PIN_CODE;
    state = State.INITIAL;
  }

  /**
   * Wipes both the in-memory and the persisted credentials, so the next connect must pair again
   * from scratch.
   */
  @Override
  public void cancelPairing() {
    state = State.INITIAL;
    connected = false;
    nonce = null;
    realm = null;
    pairingInfo = null;
    username = null;
    authKey = null;

    PhilipsServiceConfig config = (PhilipsServiceConfig) this.serviceConfig;
    if (config != null) {
      config.setAuthKey(null);
      config.setUsername(null);
    }
  }

  @Override
  public boolean isConnected() {
    // CONNECTING and PAIRING count as connected too; only INITIAL is reported as disconnected.
    return state != State.INITIAL;
  }

  @Override
  public void disconnect() {
    disconnect(true);
  }

  /**
   * With notify true it does nothing if already INITIAL; with notify false it always clears.
   * Either way it erases the stored auth key and username, so the next connect starts a new PIN
   * pairing.
   */
  private void disconnect(boolean notify) {
    if (notify) {
      if (state == State.INITIAL) {
        // Device is not connected.
        return;
      }

      if (isConnected()) {
        Log.d(Util.T, "attempting to disconnect to " + serviceDescription.getIpAddress());
      }
    }

    PhilipsServiceConfig config = (PhilipsServiceConfig) this.serviceConfig;

    if (config != null) {
      config.setAuthKey(null);
      config.setUsername(null);
    }

    nonce = null;
    realm = null;
    pairingInfo = null;
    username = null;
    authKey = null;
    connected = false;
    state = State.INITIAL;
  }

  @Override
  public void connect() {
    // Guards against a second connect while pairing is under way or after it has finished.
    if (state != State.INITIAL) {
      Log.w(Util.T, "already connecting; not trying to connect again: " + state);
      return;
    }

    // Swaps a generic config for a PhilipsServiceConfig that keeps the same UUID and listener, so
    // credentials can be stored. The new config holds no credentials, so this path always leads to
    // pairing.
    if (!(this.serviceConfig instanceof PhilipsServiceConfig)) {
      ServiceConfig.ServiceConfigListener listener = serviceConfig.getListener();
      this.serviceConfig = new PhilipsServiceConfig(this.serviceConfig.getServiceUUID());
      serviceConfig.setListener(listener);
    }

    PhilipsServiceConfig config = (PhilipsServiceConfig) this.serviceConfig;
    authKey = config.getAuthKey();
    username = config.getUsername();

    // Pairing is needed when either the auth key or the username is missing or empty. Only when
    // both are present does it report connected without contacting the TV.
    if (authKey == null || authKey.length() == 0) {
      showPairingKeyOnTV();
    } else if (username == null || username.length() == 0) {
      showPairingKeyOnTV();
    } else {
      connected = true;
      state = State.PAIRED;
      reportConnected(true);
    }
  }

  /**
   * Asks the TV to display a PIN. The reply is kept in pairingInfo and the UI is asked for the
   * PIN, which must then come back through sendPairingKey.
   */
  private void showPairingKeyOnTV() {
    state = State.CONNECTING;
    ResponseListener<Object> pairingListener = new ResponseListener<Object>() {
      @Override
      public void onSuccess(Object object) {
        try {
          pairingInfo = new JSONObject((String) object);
          // getString throws if the reply has no error_id, which lands in the catch below as a
          // pairing failure. Any error_id other than CONCURRENT_PAIRING, compared
          // case-insensitively, lets pairing proceed.
          if (pairingInfo.getString("error_id").toUpperCase().equals("CONCURRENT_PAIRING")) {
            cancelPairing();
            if (listener != null) {
              Error e = new Error(PHILIPS_ERROR_CONNECT_CONCURENT_PAIRING);
              listener.onPairingFailed(PhilipsAndroidService.this, e);
            }
          } else {
            // Moving to PAIRING before notifying lets the listener call sendPairingKey straight
            // away.
            state = State.PAIRING;
            if (listener != null) {
              listener.onPairingRequired(PhilipsAndroidService.this,
                  pairingType, null);
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
          cancelPairing();
          if (listener != null) {
            Error phillipsError = new Error(e);
            listener.onPairingFailed(PhilipsAndroidService.this, phillipsError);
          }
        }
      }

      @Override
      public void onError(ServiceCommandError error) {
        cancelPairing();
        if (listener != null) {
          Error phillipsError = new Error(error);
          listener.onPairingFailed(PhilipsAndroidService.this, phillipsError);
        }
      }
    };

    // The same username goes into this request's device id, the later grant body and every digest
    // header, so it must not change until pairing ends.
    username = getRandomHexString(10);
    JSONObject body = new JSONObject();
    try {
      JSONArray scopes = new JSONArray();
      scopes.put("read");
      scopes.put("write");
      scopes.put("control");
      body.put("scope", scopes);
      body.put("device", buildPairingPayload(username));
      // The path starts with the port, so the URL becomes https, then the TV's IP, then
      // :1926/6/pair/request.
      ServiceCommand<ResponseListener<Object>> command = buildCommand(":1926/6/pair/request", "POST",
          pairingListener, body);
      command.send();
    } catch (JSONException e) {
      if (listener != null) {
        Error error = new Error(e);
        listener.onConnectionFailure(PhilipsAndroidService.this, error);
      }
      cancelPairing();
    }
  }


  public static final String PHILIPS_ERROR_CONNECT_EMPTY_PAIRING_PIN =
      "User has entered empty pairing pin code";
  public static final String PHILIPS_ERROR_CONNECT_DURING_PAIRING =
      "Network error occured during pairing. Probably incorrect PIN code";
  public static final String PHILIPS_ERROR_CONNECT_CONCURENT_PAIRING =
      "PIN code already displayed on TV";

  @Override
  public void sendPairingKey(String pin) {
    if (pin == null || pin.length() == 0) {
      if (listener != null) {
        Error error = new Error(PHILIPS_ERROR_CONNECT_EMPTY_PAIRING_PIN);
        listener.onConnectionFailure(PhilipsAndroidService.this, error);
      }
      cancelPairing();
    } else {
      state = State.PAIRING;
      ResponseListener<Object> pairingListener = new ResponseListener<Object>() {
        @Override
        public void onSuccess(Object object) {
          try {
            PhilipsServiceConfig config = (PhilipsServiceConfig) serviceConfig;
            // authKey and username are persisted only here, after the TV accepts the grant. If
            // auth_key cannot be read, the error is only logged and the service still reports
            // connected.
            authKey = (String) pairingInfo.get("auth_key");
            config.setAuthKey(authKey);
            config.setUsername(username);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          connected = true;
          state = State.PAIRED;
          reportConnected(true);
        }

        @Override
        public void onError(ServiceCommandError error) {
          // A rejected grant clears everything, including the generated username, so the user must
          // restart pairing and enter a newly displayed PIN.
          if (listener != null) {
            Error phillipsError = new Error(PHILIPS_ERROR_CONNECT_DURING_PAIRING);
            listener.onConnectionFailure(PhilipsAndroidService.this, phillipsError);
          }
          cancelPairing();
        }
      };

      try {
        // The timestamp is kept as whatever JSON type the TV sent, so the auth_timestamp field
        // echoes it unchanged.
        Object timestamp = pairingInfo.get("timestamp");
        // authKey is set before the grant is sent, so that a 401 on the grant can be answered by
        // sendCommand with a digest that uses it as the password.
        authKey = pairingInfo.getString("auth_key");
        // The signature input is the timestamp text followed directly by the PIN. For example,
        // timestamp 12345 and PIN 6789 give "123456789", whose MD5 digest is hex-encoded in
        // lowercase.
        String signatureBaseString = timestamp.toString() + pin;
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.reset();
        md5.update(signatureBaseString.getBytes("ISO-8859-1"));
        String signatureString = bytesToHexString(md5.digest());

        JSONObject signature = new JSONObject();
        signature.put("auth_AppId", "1");
        signature.put("pin", pin);
        signature.put("auth_timestamp", timestamp);
        signature.put("auth_signature", signatureString);

        JSONObject body = new JSONObject();
        body.put("auth", signature);
        body.put("device", buildPairingPayload(username));

        ServiceCommand<ResponseListener<Object>> command = buildCommand(":1926/6/pair/grant", "POST",
            pairingListener, body);
        command.send();
      } catch (JSONException | NoSuchAlgorithmException | UnsupportedEncodingException e) {
        cancelPairing();
        if (listener != null) {
          Error error = new Error(PHILIPS_ERROR_CONNECT_DURING_PAIRING);
          listener.onConnectionFailure(PhilipsAndroidService.this, error);
        }
      }
    }
  }

  /**
   * Every field except id is a fixed value. The id carries the generated username, tying the pair
   * and grant requests to the same client.
   */
  private JSONObject buildPairingPayload(String id) {
    JSONObject deviceInfo = new JSONObject();
    try {
      deviceInfo.put("device_name", "heliotrope");
      deviceInfo.put("device_os", "Android");
      deviceInfo.put("app_name", "ApplicationName");
      deviceInfo.put("type", "native");
      deviceInfo.put("app_id", "app.id");
      deviceInfo.put("id", id);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return deviceInfo;
  }

  /**
   * Joins https, the TV's current IP and the path, which carries its own port. The command is sent
   * later through sendCommand.
   */
  private ServiceCommand<ResponseListener<Object>> buildCommand(
      String path, String method,
      ResponseListener<Object> listener, JSONObject payload ) {
    String uri = "https://" + getServiceDescription().getIpAddress() + path;
    ServiceCommand<ResponseListener<Object>> command =
        new ServiceCommand<ResponseListener<Object>>(
            PhilipsAndroidService.this, uri,
            payload.toString(), listener);
    command.setHttpMethod(method);
    return command;
  }
  
  @Override
  public CapabilityPriorityLevel getPriorityLevel(
      Class<? extends CapabilityMethods> clazz) {
    // Only power, key and media control are recognised; every other capability class is
    // NOT_SUPPORTED.
    if (clazz.equals(PowerControl.class)) {
      return getPowerControlCapabilityLevel();
    } else if (clazz.equals(KeyControl.class)) {
      return getKeyControlCapabilityLevel();
    } else if (clazz.equals(MediaControl.class)) {
      return getMediaControlCapabilityLevel();
    } else {
      return CapabilityPriorityLevel.NOT_SUPPORTED;
    }
  }

  /**
   * The navigation shortcuts map to KeyCode values that the switch in sendKeyCode translates.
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

  /**
   * Translates a KeyCode into the TV's key name via PhilipsVirtualKeyCodes and posts it as {"key":
   * code} to the input/key endpoint.
   */
  @Override
  public void sendKeyCode(KeyCode keyCode, ResponseListener<Object> listener) {
    String code = null;
    
    switch (keyCode) {
      case POWER:
        code = PhilipsVirtualKeyCodes.POWER.getCode();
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
      case NUM_0:
        code = PhilipsVirtualKeyCodes.NUMBER_0.getCode();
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

    // Any KeyCode without a case above lands here, and the listener gets a not-supported error
    // with no request sent.
    if (code == null) {
      Util.postError(listener, ServiceCommandError.notSupported());
      return;
    }
    String route = ":1926/6/input/key";
    JSONObject  body = new JSONObject();
    try {
      body.put("key", code);
      ServiceCommand<ResponseListener<Object>> command = buildCommand(route, "POST",
          listener, body);
      command.send();
    } catch (JSONException e) {
      // If the body cannot be built, nothing is sent and the listener is not called.
      e.printStackTrace();
    }
  }

  /**
   * Runs each command on a background thread and reports to the command's listener through
   * Util.postSuccess and Util.postError. The request method is always POST, whatever the command
   * holds.
   */
  @Override
  public void sendCommand(final ServiceCommand<?> command) {
    Util.runInBackground(new Runnable() {
      @Override
      public void run()  {
        try {
          TrustManager[] certs =  new TrustManager[] {new X509TrustManager() {
            public X509Certificate[] getAcceptedIssuers() {
              return new X509Certificate[0];
            }
            @Override
            public void checkClientTrusted(
                X509Certificate[] certs,
                String authType) throws CertificateException {
            }
            @Override
            public void checkServerTrusted(
                X509Certificate[] certs,
                String authType) throws CertificateException {
            }
          }};

          HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
              return !TextUtils.isEmpty(hostname) && hostname.equalsIgnoreCase("philips");
            }
          };

          SSLContext context = SSLContext.getInstance("SSL");
          context.init(null, certs, new SecureRandom());
          SSLSocketFactory sslSocketFactory = context.getSocketFactory();


          // The payload must be a String, which holds for every command made by buildCommand.
          String payload = (String) command.getPayload();

          HttpConnection conn = HttpConnection.newInstance(URI.create(command.getTarget()));
          conn.setSSL(sslSocketFactory, hostnameVerifier);

          conn.setMethod(HttpConnection.Method.POST);
          conn.setHeader("Content-Type", "application/json");
          conn.setHeader("Content-Length",
              String.valueOf(payload.length()));
          conn.setPayload(payload);

          // Once a challenge has been seen, the digest header is sent up front, which avoids a 401
          // round trip on later requests.
          if (nonce != null && realm != null) {
            String digestAuthenticationHeader = buildDigestAuthenticationHeader(
                realm, nonce, "00000001", username,
                authKey, command);
            conn.setHeader("Authorization", digestAuthenticationHeader);
          }

          conn.execute();
          int statusCode = conn.getResponseCode();

          // A 200 posts the raw response body to the command's listener as a String.
          if (statusCode == 200) {
            Util.postSuccess(command.getResponseListener(), conn.getResponseString());
          } else if (statusCode == 401) {
            // make digest authentication
            nonce = getDigestHeader(conn, "nonce");
            realm = getDigestHeader(conn, "realm");
            String authenticationHeader = buildDigestAuthenticationHeader(
                    realm, nonce, "00000001", username,
                    authKey, command);

            // send request with authorization header
            HttpConnection authConn = HttpConnection.newInstance(URI.create(command.getTarget()));
            authConn.setSSL(sslSocketFactory, hostnameVerifier);
            authConn.setMethod(HttpConnection.Method.POST);
            authConn.setHeader("Authorization", authenticationHeader);
            authConn.setHeader("Content-Length",
                    String.valueOf(payload.length()));
            authConn.setHeader("Content-Type", "application/json");
            authConn.setPayload(payload);
            authConn.execute();
            int authStatusCode = authConn.getResponseCode();

            if (authStatusCode == 200) {
              Util.postSuccess(command.getResponseListener(), authConn.getResponseString());
            } else {
              Util.postError(command.getResponseListener(),
                  ServiceCommandError.getError(authStatusCode));
            }
          } else if (statusCode == 403) {
            // disconnect and report error
            Util.postError(command.getResponseListener(),
                ServiceCommandError.getError(statusCode));
            // disconnect also erases the stored credentials, so after a 403 the user must pair
            // again.
            disconnect();
            if (listener != null) {
              listener.onDisconnect(PhilipsAndroidService.this,
                  ServiceCommandError.getError(statusCode));
            }
          } else {
            Util.postError(command.getResponseListener(),
                ServiceCommandError.getError(statusCode));
          }
        } catch (IOException e) {
          e.printStackTrace();
          // Network failures are reported with code 0 and the exception message.
          Util.postError(command.getResponseListener(),
              new ServiceCommandError(0, e.getMessage(), null));
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Appends the hex form of random ints (each one to eight characters) until at least length
   * characters exist, then truncates. For length 10, "3fa9c01b" plus "7d2" gives "3fa9c01b7d2",
   * which is cut to "3fa9c01b7d".
   */
  private static String getRandomHexString(int length) {
    Random random = new Random();
    StringBuffer sb = new StringBuffer();
    while (sb.length() < length) {
      sb.append(Integer.toHexString(random.nextInt()));
    }
    return sb.toString().substring(0, length);
  }

  /**
   * Returns one parameter from a WWW-Authenticate header that starts with "Digest ". The substring
   * after those seven characters is parsed by splitAuthFields. A missing header or another scheme
   * gives null.
   */
  private static String getDigestHeader(HttpConnection conn, String headerName) {
    if (conn == null) {
      return null;
    }

    if (headerName == null) {
      return null;
    }

    String wwwAuthHeader = conn.getResponseHeader("WWW-Authenticate");
    if (wwwAuthHeader != null && wwwAuthHeader.startsWith("Digest ")) {
      HashMap<String, String> authFields = splitAuthFields(
          wwwAuthHeader.substring(7));
      return authFields.get(headerName);
    } else {
      return null;
    }
  }

  /**
   * Builds a Digest header with qop auth and MD5: HA1 is MD5 of username:realm:authKey, HA2 is MD5
   * of method:path, and the response is MD5 of HA1:nonce:nc:cnonce:auth:HA2. Guava's Joiner throws
   * on null parts, so realm, nonce, username and authKey must all be set.
   */
  private static String buildDigestAuthenticationHeader(
      String realm, String nonce, String serverNonceCount, String username,
      String authKey, ServiceCommand<?> command) {
    MessageDigest md5;
    try {
      md5 = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      return null;
    }
    String ha1;
    String ha2;
    String cnonce;
    String response;

    Joiner joiner = Joiner.on(':');

    try {
      md5.reset();
      md5.update(joiner.join(username, realm, authKey).getBytes("ISO-8859-1"));
      ha1 = bytesToHexString(md5.digest());
    } catch (UnsupportedEncodingException e) {
      return null;
    }

    // Only the URI path goes into HA2 and the uri field, so the port and any query are excluded.
    URI commandUri = URI.create(command.getTarget());
    String uri = commandUri.getPath();

    try {
      md5.reset();
      // The method comes from the command, which buildCommand sets to POST, matching what
      // sendCommand sends.
      md5.update(joiner.join(command.getHttpMethod(), uri).getBytes("ISO-8859-1"));
      ha2 = bytesToHexString(md5.digest());
    } catch (UnsupportedEncodingException e) {
      return null;
    }

    // A fresh 8-character client nonce is made for every header, while nc stays at the value the
    // caller passes.
    cnonce = getRandomHexString(8);
    try {
      md5.reset();
      md5.update(
          joiner.join(ha1, nonce, serverNonceCount, cnonce, "auth", ha2).getBytes("ISO-8859-1"));
      response = bytesToHexString(md5.digest());
    } catch (UnsupportedEncodingException e) {
      return null;
    }

    return "Digest username=\""+username+"\", " +
        "realm=\""+realm+"\", " +
        "nonce=\""+nonce+"\", " +
        "cnonce=\""+cnonce+"\", " +
        "nc="+serverNonceCount+", " +
        "uri=\""+uri+"\", " +
        "response=\""+response+"\", " +
        "qop=\"auth\", " +
        "algorithm=\"MD5\"";
  }

  /**
   * Splits challenge parameters on commas, then each one on its first '=' only, so values may
   * contain '='. Quotes, tabs and spaces are trimmed from both ends of keys and values. For
   * example, realm="TV", nonce="ab=c" gives realm mapped to TV and nonce mapped to ab=c.
   */
  private static HashMap<String, String> splitAuthFields(String authHeader) {
    HashMap<String, String> result = Maps.newHashMap();

    CharMatcher charMatcher = CharMatcher.anyOf("\"\t ");
    Iterable<String> keyValuePairs =
        Splitter.on(',').trimResults().omitEmptyStrings().split(authHeader);
    Splitter keyValueSplitter =
        Splitter.on('=').trimResults(charMatcher).limit(2);
    for (String keyValuePair : keyValuePairs) {
      String[] split = Iterables.toArray(keyValueSplitter.split(keyValuePair), String.class);
      result.put(split[0], split[1]);
    }
    return result;
  }

  private static final String HEX_LOOKUP = "0123456789abcdef";
  private static String bytesToHexString(byte[] bytes) {
    StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (int i = 0; i < bytes.length; i++) {
      // Masking before shifting keeps Java's signed bytes in range 0 to 15. For example, byte -93
      // gives 160 shifted to 10, so 'a', and then 3, so '3', which makes "a3".
      sb.append(HEX_LOOKUP.charAt((bytes[i] & 0xF0) >> 4)); // 0xF0 = 1111 0000
      sb.append(HEX_LOOKUP.charAt((bytes[i] & 0x0F) >> 0)); // 0x0F = 0000 1111
    }
    return sb.toString();
  }


  @Override
  public void sendReleaseKeyCode(KeyCode keyCode,
                                 ResponseListener<Object> listener) {
  }

  @Override
  public MediaControl getMediaControl() {
    return this;
  }

  /**
   * Media transport is emulated with remote keys; previous and next map to the skip keys.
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

  /**
   * Power off sends the POWER key through sendKeyCode.
   */
  @Override
  public void powerOff(ResponseListener<Object> listener) {
    sendKeyCode(KeyCode.POWER, listener);
  }

  @Override
  public void powerOn(ResponseListener<Object> listener) {
    sendKeyCode(KeyCode.POWER_ON, listener);
  }

  /**
   * Channel and volume changes are single key presses, with no level or channel number reported
   * back.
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
  public void info(ResponseListener<Object> listener) {
    sendKeyCode(KeyCode.INFO, listener);
  }

  @Override
  public CapabilityPriorityLevel getPowerControlCapabilityLevel() {
    return CapabilityPriorityLevel.HIGH;
  }

  @Override
  public void powerStatus(ResponseListener<PowerStatus> listener) {

  }

  @Override
  public void instantReplay(ResponseListener<Object> listener) {

  }
}
