package com.tools.utils.VolleyUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.tools.utils.UploadUtil.MultiPartRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POST helpers over the queue built by VolleyInit. Replies are read as text in the charset the
 * server names, UTF-8 when it names none. Posts are neither cached nor retried, so a slow server
 * never receives the same submission twice.
 */
public class VolleyRequest {

    /**
     * Posts params as a url-encoded form.
     */
    public static void StringRequestPost(String url, VolleyListener<String> listener, final Map<String, String> params) {
        Request<String> request = new TextRequest(url, listener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        VolleyInit.getInstance().addToRequestQueue(request);
    }

    /**
     * Posts the files as multipart/form-data, each under its map key.
     */
    public static void FileRequestPost(String url, VolleyListener<String> listener, Map<String, File> files) {
        FileRequest request = new FileRequest(url, listener);
        for (Map.Entry<String, File> entry : files.entrySet()) {
            request.addFileUpload(entry.getKey(), entry.getValue());
        }
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        VolleyInit.getInstance().addToRequestQueue(request);
    }

    private static class TextRequest extends Request<String> {
        private final VolleyListener<String> listener;

        TextRequest(String url, VolleyListener<String> listener) {
            super(Method.POST, VolleyInit.rewriteUrl(url), listener);
            this.listener = listener;
            setShouldCache(false);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String text;
            try {
                text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                text = new String(response.data);
            }
            return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(String response) {
            listener.onSuccess(response);
        }

        /**
         * Volley drops a cancelled request silently; the listener hears of it here.
         */
        @Override
        public void cancel() {
            super.cancel();
            listener.onCancel();
        }
    }

    /**
     * MultiPartStack builds the multipart body from the uploads below.
     */
    private static class FileRequest extends TextRequest implements MultiPartRequest {
        private final Map<String, File> fileUploads = new LinkedHashMap<>();
        private final Map<String, String> stringUploads = new HashMap<>();

        FileRequest(String url, VolleyListener<String> listener) {
            super(url, listener);
        }

        /**
         * No explicit type, so the multipart entity sets its own type with the boundary.
         */
        @Override
        public String getBodyContentType() {
            return null;
        }

        @Override
        public void addFileUpload(String param, File file) {
            fileUploads.put(param, file);
        }

        @Override
        public void addStringUpload(String param, String content) {
            stringUploads.put(param, content);
        }

        @Override
        public Map<String, File> getFileUploads() {
            return fileUploads;
        }

        @Override
        public Map<String, String> getStringUploads() {
            return stringUploads;
        }
    }
}
