package com.tools.utils.VolleyUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Result callbacks of one VolleyRequest call. Volley's response and error callbacks are routed to
 * onSuccess and onError; onCancel runs when the request is cancelled before it is delivered.
 */
public abstract class VolleyListener<T> implements Response.Listener<T>, Response.ErrorListener {

    public abstract void onSuccess(T data);

    public abstract void onError(VolleyError error);

    public abstract void onCancel();

    @Override
    public void onResponse(T response) {
        onSuccess(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        onError(error);
    }
}
