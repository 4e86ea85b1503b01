/*
 * Runs one HTTP GET off the UI thread and parses the body as a JSON object. It returns the string
 * stored under the key given to the constructor. onPostExecute then passes that result to one of
 * three SplashActivity callbacks, chosen by the caller tag. Any IO or JSON failure produces
 * "NORESULT" instead.
 */
package com.melnonia.alliandmax;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

// Fetches a JSON object from the given URL and returns the value of one of its keys

public class SimpleJSONRequestTask extends AsyncTask<String, Void, String> {

    private SplashActivity itsCallerActivity;
    /**
     * Matched exactly in onPostExecute; any tag other than "uid", "gmt" or "splash" means the
     * result is delivered to nobody.
     */
    private String itsCaller;
    private String itsJSONToken;

    public SimpleJSONRequestTask(SplashActivity caller, String who, String JSONToken) {
        itsCallerActivity = caller;
        itsCaller = who;
        itsJSONToken = JSONToken;
    }

    protected void onPostExecute(String result) {
        if (itsCaller.equals("uid")) {
            itsCallerActivity.onUIDTaskFinished(result);
        } else if (itsCaller.equals("gmt")) {
            itsCallerActivity.onGMTTaskFinished(result);
        } else if (itsCaller.equals("splash")) {
            itsCallerActivity.onSplashTaskFinished(result);
        }
    }

    @Override
    protected String doInBackground(String... urls) {

        InputStream inputStream;
        HttpURLConnection urlConnection = null;
        // Returned if connecting, reading or parsing fails, or if the key is absent, since
        // getString then throws JSONException.
        String result = "NORESULT";
        try {
            // Only the first URL is used; any further arguments are ignored.
            URL url = new URL(urls[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(Constants.connectTimeout);
            urlConnection.setReadTimeout(Constants.readTimeout);
            inputStream = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                // readLine drops line breaks, but JSON cannot hold raw newlines inside strings, so
                // parsing is unaffected.
                stringBuilder.append(line);
            }

            JSONObject jsonObject = new JSONObject(stringBuilder.toString());
            // getString coerces values that are not strings, such as numbers, to their string
            // form.
            result = jsonObject.getString(itsJSONToken);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            // Disconnecting also closes the connection's stream, on failure as on success.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }
}
