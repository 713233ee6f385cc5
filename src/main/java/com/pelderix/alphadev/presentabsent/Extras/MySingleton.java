/*
 * Builds one Volley RequestQueue on first use and hands every later caller that same queue, so all
 * requests share its threads. A context passed after the first call is ignored.
 */
package com.pelderix.alphadev.presentabsent.Extras;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

// The app's one Volley RequestQueue
public class MySingleton
{

    private static MySingleton mInstance;
    private RequestQueue requestQueue;

    private MySingleton(Context context)
    {
        // The application context outlives any activity that calls this, so the queue holds no
        // screen alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized MySingleton getInstance(Context context)
    {
        if(mInstance == null)
        {
            mInstance = new MySingleton(context);
        }
        return mInstance;
    }

    public <T> void addRequestQue(Request<T> request)
    {
        requestQueue.add(request);
    }
}
