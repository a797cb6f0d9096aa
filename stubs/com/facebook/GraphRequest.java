// Stand-in for the Facebook SDK's GraphRequest: executeAsync completes on the main looper; without
// an access token (or path) the response carries an error, otherwise its JSON echoes the request.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a graph request without any network call, unlike the Facebook SDK, which sends it to the
 * Graph API. On the main looper, the callback gets an error when the token is null or the path is
 * empty or null, and otherwise gets JSON echoing the path, method and parameters.
 */
public class GraphRequest
{
    public interface Callback
    {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken m_AccessToken;
    private final String m_GraphPath;
    private final String m_Method;
    private final JSONObject m_Parameters;
    private Callback m_Callback;

    private GraphRequest(AccessToken accessToken, String graphPath, String method, JSONObject parameters, Callback callback)
    {
        m_AccessToken = accessToken;
        m_GraphPath = graphPath;
        m_Method = method;
        m_Parameters = parameters != null ? parameters : new JSONObject();
        m_Callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback)
    {
        return new GraphRequest(accessToken, graphPath, "GET", null, callback);
    }

    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject, Callback callback)
    {
        return new GraphRequest(accessToken, graphPath, "POST", graphObject, callback);
    }

    public static GraphRequest newDeleteObjectRequest(AccessToken accessToken, String id, Callback callback)
    {
        return new GraphRequest(accessToken, id, "DELETE", null, callback);
    }

    public void setCallback(Callback callback)
    {
        m_Callback = callback;
    }

    /** The response is made and handed to the callback on the main looper. */
    public GraphRequestAsyncTask executeAsync()
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            GraphResponse response = respond();
            Callback callback = m_Callback;
            if (callback != null)
                callback.onCompleted(response);
        });
        return new GraphRequestAsyncTask(this);
    }

    private GraphResponse respond()
    {
        if (m_AccessToken == null)
            return new GraphResponse(null, new FacebookException("An access token is required for " + m_Method + " " + m_GraphPath));
        if (m_GraphPath == null || m_GraphPath.isEmpty())
            return new GraphResponse(null, new FacebookException("A graph path is required"));
        try
        {
            JSONObject json = new JSONObject();
            json.put("path", m_GraphPath);
            json.put("method", m_Method);
            json.put("parameters", new JSONObject(m_Parameters.toString()));
            return new GraphResponse(json, null);
        }
        catch (JSONException e)
        {
            return new GraphResponse(null, new FacebookException(e.toString()));
        }
    }

    @Override
    public String toString()
    {
        return "GraphRequest{" + m_Method + " " + m_GraphPath + "}";
    }
}
