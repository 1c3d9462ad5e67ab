/*
 * Runs one HTTP request on a background thread with OkHttp and hands the outcome to an
 * OnTaskCompleted listener as a JSONObject, together with the request type and bundle given at
 * construction. onPreExecute reads the device serial for a request header. doInBackground sends a
 * POST when a JSON body was given and a GET otherwise, turns an HTTP 400 into an error object with
 * code 108, and returns null on any other failure. onPostExecute then turns a null result into an
 * error object with code 101 before calling the listener. As an AsyncTask, each instance can be
 * executed only once.
 */
package tv.calsabex.models;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.calsabex.R;
import tv.calsabex.interfaces.OnTaskCompleted;
import tv.calsabex.presenter.IpTvPlayer;
import tv.calsabex.presenter.Presenter;

public class HttpPost extends AsyncTask<String, Void, String> {

    private static final MediaType MEDIA_TYPE_MARKDOWN
            = MediaType.parse("text/x-markdown; charset=utf-8");

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    Context context = IpTvPlayer.getAppContext();

    private OkHttpClient client = null;

    private RequestBody body;

    private OnTaskCompleted listener;
    private RequestTypes requestType;
    private Bundle bundle;

    /**
     * Replaced by Build.SERIAL in onPreExecute, which runs before doInBackground reads it for the
     * STB_SERIAL header.
     */
    private String HWSERIAL = "000";
    private String username = "";
    private String password = "";
    private String jsonBody = null;
    /**
     * Ten seconds in milliseconds, used for the read, connect and write timeouts unless the
     * five-argument constructor supplies another value.
     */
    private int timeout = 10_000;

    public HttpPost(OnTaskCompleted listener, RequestTypes requestType) {
        this.requestType = requestType;
        this.listener = listener;
    }

    public HttpPost(OnTaskCompleted listener, int timeout, RequestTypes requestType, String jsonBody, Bundle bundle) {
        this.requestType = requestType;
        this.timeout = timeout;
        this.listener = listener;
        this.jsonBody = jsonBody;
        this.bundle = bundle;
    }

    public HttpPost(OnTaskCompleted listener, RequestTypes requestType, Bundle bundle) {
        this.requestType = requestType;
        this.listener = listener;
        this.bundle = bundle;
    }


    /**
     * Replaces the listener that onPostExecute will call, so it must be set before the task
     * finishes.
     */
    public void onTaskCompleted(OnTaskCompleted listener) {
        this.listener = listener;
    }

    /**
     * Reports true whenever the system has an active network, without checking that the network is
     * actually connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        HWSERIAL = Build.SERIAL;

    }

    @Override
    protected String doInBackground(String... urls) {
        String result = null;
        int cacheSize = 10 * 1024 * 1024; // 10 MiB
        // Responses are cached on disk under the app cache directory, up to 10 × 1024 × 1024
        // bytes.
        Cache cache = new Cache(IpTvPlayer.getAppContext().getCacheDir(), cacheSize);
        Presenter.debugOut("+++++++++Request Code : " + urls[0]);
        client = new OkHttpClient.Builder()
                .cache(cache)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();

        // When offline no request is made, and the null result later becomes the network error
        // object.
        if (isNetworkConnected()) {
            try {
                Request request;
                // A non-null JSON body makes the request a POST; without one, the builder's
                // default GET is sent.
                if (jsonBody != null) {
                    body = RequestBody.create(JSON, jsonBody);
                    request = new Request.Builder()
                            .url(urls[0])
                            .header("Content-Encoding", "gzip")
                            .header("STB_SERIAL", HWSERIAL)
                            .post(body)
                            .build();
                } else {
                    request = new Request.Builder()
                            .url(urls[0])
                            .header("Content-Encoding", "gzip")
                            .header("STB_SERIAL", HWSERIAL)
                            .build();
                }
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    // For 400, the body must be a JSON object with an "error" string, which is
                    // wrapped as {"error":{"code":108,"message":...}}. If the body does not fit
                    // that shape, the JSONException is printed and the result stays null.
                    if (response.code() == 400) {
                        JSONObject jsonErr = new JSONObject();
                        JSONObject jsonError = new JSONObject();
                        try {
                            assert response.body() != null;
                            jsonErr.put("code", 108).put("message", new JSONObject(response.body().string()).getString("error"));
                            jsonError.put("error", jsonErr);
                            result = jsonError.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        throw new IOException("Unexpected code " + response);
                } else {
                    result = response.body().string();
                    // A body that is not JSON is left as null, so it is reported as a failed read.
                    if (!isJSONValid(result))
                        result = null;
                }

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (RuntimeException e) {  //for unhandled exeptions in async task
                e.printStackTrace();
            }
            Presenter.debugOut("+++++++++Response Code : " + result);
            return result;
        } else {
            return null;
        }
    }

    /**
     * Accepts text that parses as either a JSON object or a JSON array: "[1,2]" and "{}" pass,
     * "ok" fails.
     */
    public boolean isJSONValid(String jsonInString) {
        try {
            new JSONObject(jsonInString);
        } catch (JSONException ex) {
            try {
                new JSONArray(jsonInString);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        JSONObject obj = null;
        try {
            // For getServiceProtocol, the listener receives an empty JSONObject whatever the
            // response held.
            if (requestType == RequestTypes.getServiceProtocol) {
                JSONObject jjObj;
                if (result == null) {
                    jjObj = new JSONObject();
                } else {
                    if (result.isEmpty())
                        jjObj = new JSONObject();
                    else
                        jjObj = new JSONObject();
                }
                obj = jjObj;
            } else {
                if (result != null) {
                    // A JSON array body throws JSONException here, and the listener is not called.
                    obj = new JSONObject(result);
                } else {
                    // Every null result, whether offline, timeout, I/O failure or a body that is not
                    // JSON, becomes {"error":{"code":101,...}} with the network-error string.
                    if (result == null || result.equals("not act")) {
                        JSONObject jErr = new JSONObject();
                        jErr.put("code", 101).put("message", context.getResources().getString(R.string.message_network_error));
                        obj = new JSONObject().put("error", jErr);
                    }
                }
            }
            // Runs on the main thread. A JSONException thrown by the listener is caught and
            // printed here.
            listener.onTaskCompleted(obj, requestType, bundle);
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }
}
