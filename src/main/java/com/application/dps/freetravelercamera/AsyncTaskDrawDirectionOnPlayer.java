/*
 * Fetches a route from the directions web service on a background thread and turns it into points
 * for the video player. The constructor reads the service URL on the thread that creates the task.
 * doInBackground builds the query from the first map's origin, destination and mode entries, reads
 * the whole reply, and collects the start of each step of each leg of the first route, then the
 * end of the last step. onPostExecute runs on the main thread and hands the list to the player
 * only when the background step did not fail.
 */
package com.application.dps.freetravelercamera;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

/**
 * Asks the directions web service (string resource directions_url) for the route between the two
 * points of the map it is given, and hands the first route's step points to the player.
 */
public class AsyncTaskDrawDirectionOnPlayer extends AsyncTask<Map<String, String>, Object, ArrayList<LatLng>> {
    private final VideoPlayer activity;
    private final String directionsUrl;

    public AsyncTaskDrawDirectionOnPlayer(VideoPlayer activity) {
        this.activity = activity;
        this.directionsUrl = activity.getResources().getString(R.string.directions_url);
    }

    @Override
    protected ArrayList<LatLng> doInBackground(Map<String, String>... params) {
        // Only the first map is read; an execute call with no map throws here, outside the try, so
        // it is not turned into a null result.
        Map<String, String> map = params[0];
        // Each point is sent as "lat,lng"; appendQueryParameter percent-encodes the values, and a
        // missing key is sent as the text null.
        String url = Uri.parse(directionsUrl).buildUpon()
                .appendQueryParameter("origin", map.get("user_current_lat") + "," + map.get("user_current_long"))
                .appendQueryParameter("destination", map.get("destination_lat") + "," + map.get("destination_long"))
                .appendQueryParameter("mode", map.get("directions_mode"))
                .build().toString();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // If the server answers with an error status, getInputStream throws and the catch
            // below returns null; the finally disconnects whether the read succeeds or fails.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            // The points are each step's start, then the last step's end.
            JSONArray legs = new JSONObject(body.toString("UTF-8"))
                    .getJSONArray("routes").getJSONObject(0).getJSONArray("legs");
            ArrayList<LatLng> points = new ArrayList<LatLng>();
            // Holds the last step seen across all legs, so after the loops it is the route's final
            // step; with no steps it stays null and the list stays empty.
            JSONObject step = null;
            // Example: two legs with 2 and 3 steps give 5 start points plus one end point, 6 in
            // all.
            for (int i = 0; i < legs.length(); i++) {
                JSONArray steps = legs.getJSONObject(i).getJSONArray("steps");
                for (int j = 0; j < steps.length(); j++) {
                    step = steps.getJSONObject(j);
                    points.add(toLatLng(step.getJSONObject("start_location")));
                }
            }
            if (step != null) {
                points.add(toLatLng(step.getJSONObject("end_location")));
            }
            return points;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static LatLng toLatLng(JSONObject location) throws Exception {
        return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
    }

    @Override
    protected void onPostExecute(ArrayList<LatLng> points) {
        // Only null, the failure result, is dropped; an empty list is still passed on.
        if (points != null) {
            activity.handleGetDirectionsResult(points);
        }
    }
}
