// Stand-in for the Facebook SDK's GraphResponse: a graph request's JSON answer, or its error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse
{
    private final JSONObject m_Json;
    private final FacebookException m_Error;

    GraphResponse(JSONObject json, FacebookException error)
    {
        m_Json = json;
        m_Error = error;
    }

    // Readable by tests.
    /** The answer (null on error): {"path", "method", "parameters"} echoed from the request. */
    public JSONObject getJSONObject()
    {
        return m_Json;
    }

    /** Null on success. */
    public FacebookException getError()
    {
        return m_Error;
    }

    @Override
    public String toString()
    {
        return m_Error != null ? "GraphResponse{error " + m_Error.getMessage() + "}" : "GraphResponse{" + m_Json + "}";
    }
}
