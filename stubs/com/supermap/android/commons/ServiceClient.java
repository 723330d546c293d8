package com.supermap.android.commons;

import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Part of the SuperMap stand-in: how every service calls its server. The parameters go as JSON in
 * a POST to the service address on a worker thread of their own (never the main looper, which the
 * callers may block waiting); the JSON reply becomes the result object, handed to the listener
 * with PROCESS_COMPLETE, or null with PROCESS_FAILED when the call fails.
 */
public final class ServiceClient {
    private static final Gson GSON = new Gson();

    private ServiceClient() {
    }

    public static void process(final String address, final Object parameters, final Class<?> resultType,
            final ServiceListener listener) {
        new Thread("supermap-service") {
            @Override
            public void run() {
                Object result = null;
                try {
                    result = GSON.fromJson(post(address, GSON.toJson(parameters)), resultType);
                } catch (Exception e) {
                    Log.w("supermap", address + ": " + e);
                }
                listener.report(result, result != null ? EventStatus.PROCESS_COMPLETE : EventStatus.PROCESS_FAILED);
            }
        }.start();
    }

    private static String post(String address, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + connection.getResponseCode());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return body.toString("UTF-8");
    }
}
