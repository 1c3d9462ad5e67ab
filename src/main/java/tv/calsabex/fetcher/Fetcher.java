/*
 * Downloads the programme guide for one channel and day as JSON on an AsyncTask worker thread,
 * sending the session id as a cookie. The response body is read line by line into one string and
 * parsed into a JSONObject. On any caught network or parse error, the stack trace is printed and
 * null is returned.
 */
package tv.calsabex.fetcher;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Fetcher extends AsyncTask<Object, String, JSONObject> {

    @Override
    protected JSONObject doInBackground(Object... params) {

        // Arguments must arrive in this order: channel id (Integer), day (any object, sent through
        // toString) and session id (String). A wrong type throws ClassCastException.
        String sessionId = (String) params[2];
        int id = (Integer) params[0];
        Object day = params[1];
        HttpsURLConnection connection= null;
        JSONObject object = null;
        try {
            String url = "https://online.calsabex.tv/api/json/epg?cid="+id+"&day="+day.toString();
            connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            HttpsURLConnection.getDefaultSSLSocketFactory();
            connection.setRequestProperty("Cookie", "MWARE_SSID="+sessionId);
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            StringBuilder jsonString = new StringBuilder();
            String line;
            // Lines are joined without separators, which JSON parsing tolerates because newlines
            // are only whitespace there.
            while ((line = in.readLine()) != null) {
                jsonString.append(line);
            }

            object = new JSONObject(jsonString.toString());
            System.out.println("Fetcher - "+ object);

        } catch (MalformedURLException error){
            error.printStackTrace();
        } catch (ProtocolException error){
            error.printStackTrace();
        } catch (IOException error) {
            error.printStackTrace();
        } catch (JSONException error) {
            error.printStackTrace();
        } finally {
            connection.disconnect();
        }

        return object;
    }

}
