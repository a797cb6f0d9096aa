// Stand-in for the Facebook SDK's GraphRequestAsyncTask: the handle of a started graph request.
package com.facebook;

public class GraphRequestAsyncTask
{
    private final GraphRequest m_Request;

    GraphRequestAsyncTask(GraphRequest request)
    {
        m_Request = request;
    }

    @Override
    public String toString()
    {
        return "GraphRequestAsyncTask{" + m_Request + "}";
    }
}
