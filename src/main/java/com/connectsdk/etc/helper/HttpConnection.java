/*
 * Wraps one HttpURLConnection for each execute(). The setters store the method, headers, body and
 * TLS settings. execute() then opens the connection, applies them, sends the body for POST and
 * PUT, and reads the whole response into memory before disconnecting. The status and body stay in
 * fields afterwards.
 */
package com.connectsdk.etc.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * One HTTP request over HttpURLConnection (HTTPS for https URIs, with the default socket factory
 * and hostname verifier unless setSSL gives this request others). execute() sends it; the status,
 * body and headers are read afterwards.
 */
public class HttpConnection {
    public enum Method {
        GET,
        POST,
        PUT,
        DELETE
    }

    private final URI uri;
    private Method method = Method.GET;
    /**
     * Insertion order is kept; setting a name again replaces its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private String payload;
    private HttpURLConnection connection;
    private int responseCode;
    private String response;
    private SSLSocketFactory sslSocketFactory;
    private HostnameVerifier hostnameVerifier;

    private HttpConnection(URI uri) {
        this.uri = uri;
    }

    public static HttpConnection newInstance(URI uri) throws IOException {
        return new HttpConnection(uri);
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setSSL(SSLSocketFactory sslSocketFactory, HostnameVerifier hostnameVerifier) {
        this.sslSocketFactory = sslSocketFactory;
        this.hostnameVerifier = hostnameVerifier;
    }

    public void execute() throws IOException {
        connection = (HttpURLConnection) uri.toURL().openConnection();
        // Applied only to https connections and only when a socket factory was given; the verifier
        // is set along with it.
        if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
            ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
        }
        try {
            connection.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Only POST and PUT send a body. They send an empty one when no payload was set, and
            // the payload as UTF-8 otherwise.
            if (method == Method.POST || method == Method.PUT) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                if (payload != null) {
                    out.write(payload.getBytes("UTF-8"));
                }
                out.close();
            }
            // getResponseCode sends the request if it has not been sent yet, and waits for the
            // status.
            responseCode = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream, which may be null, and then
            // the body is null. For example, a 404 reads the error page and a 302 reads the normal
            // stream.
            InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            response = in == null ? null : read(in);
        } finally {
            // Runs even when reading throws, so the connection is released; a status already read
            // stays in responseCode.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // The whole body is decoded as UTF-8, whatever charset the response declares.
        return bytes.toString("UTF-8");
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseString() {
        return response;
    }

    public String getResponseHeader(String name) {
        // null before execute() has been called.
        return connection == null ? null : connection.getHeaderField(name);
    }
}
