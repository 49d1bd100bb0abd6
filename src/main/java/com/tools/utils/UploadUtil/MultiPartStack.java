/*
 * Extends Volley's HurlStack so that requests implementing MultiPartRequest go out through Apache
 * HttpClient with a multipart body, while all other requests use HurlStack unchanged.
 * performRequest picks the path. performMultiPartRequest builds the request in
 * createMultiPartRequest, which calls setMultiPartBody for POST, PUT and PATCH, then adds headers
 * and the socket timeout and runs it on a new DefaultHttpClient.
 */
package com.tools.utils.UploadUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * @Description:上传工具类
 */
public class MultiPartStack extends HurlStack {
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String TAG = MultiPartStack.class.getSimpleName();

    /**
     * setHeader replaces any header of the same name, so when two calls share a key the later one
     * wins.
     */
    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
        for (final String key : headers.keySet()) {
            httpRequest.setHeader(key, headers.get(key));
        }
    }

    /**
     * HEAD, OPTIONS and TRACE reach the default branch and throw.
     */
    static HttpUriRequest createMultiPartRequest(Request<?> request, Map<String, String> additionalHeaders) throws AuthFailureError {
        HttpUriRequest httpRequest;
        switch(request.getMethod()) {
            // This sends the raw byte[] body as a POST when getBody is non-null, and otherwise
            // falls back to a GET.
            case Request.Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getBody();
                if(postBody != null) {
                    HttpPost postRequest = new HttpPost(request.getUrl());
                    if(request.getBodyContentType() != null) {
                        postRequest.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                    }

                    postRequest.setEntity(new ByteArrayEntity(postBody));
                    httpRequest = postRequest;
                } else {
                    httpRequest = new HttpGet(request.getUrl());
                }
                break;
            case Request.Method.GET:
                httpRequest = new HttpGet(request.getUrl());
                break;
            // The body content type is added first, and setMultiPartBody later overwrites
            // Content-Type with the entity's own value, so a MultiPartRequest sends the
            // boundary-bearing type.
            case Request.Method.POST:
                httpRequest = new HttpPost(request.getUrl());
                if(request.getBodyContentType() != null) {
                    httpRequest.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                }

                setMultiPartBody((HttpEntityEnclosingRequestBase)httpRequest, request);
                break;
            case Request.Method.PUT:
                httpRequest = new HttpPut(request.getUrl());
                if(request.getBodyContentType() != null) {
                    httpRequest.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                }

                setMultiPartBody((HttpEntityEnclosingRequestBase)httpRequest, request);
                break;
            case Request.Method.DELETE:
                // GET and DELETE take no body, so no parts are attached even for a
                // MultiPartRequest.
                httpRequest = new HttpDelete(request.getUrl());
                break;
            case Request.Method.PATCH:
                HttpPatch patchRequest = new HttpPatch(request.getUrl());
                if(request.getBodyContentType() != null) {
                    patchRequest.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                }

                // PATCH gets its own typed variable because setMultiPartBody needs an
                // entity-enclosing request; POST and PUT get the same through a cast.
                setMultiPartBody(patchRequest, request);
                httpRequest = patchRequest;
                break;
            default:
                throw new IllegalStateException("Unknown request method.");
        }

        return httpRequest;
    }

    private static void setMultiPartBody(HttpEntityEnclosingRequestBase httpRequest, Request<?> request) throws AuthFailureError {
        // For a request that is not a MultiPartRequest nothing is attached, so the request goes
        // out without a body.
        if(request instanceof MultiPartRequest) {
            MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
            multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            MultiPartRequest multiPartRequest = (MultiPartRequest)request;

            // File parts are added before text parts, each in its map's iteration order.
            for (Map.Entry<String, File> key : multiPartRequest.getFileUploads().entrySet()) {
                FileBody fileBody = new FileBody(key.getValue());
                multipartEntity.addPart(key.getKey(), fileBody);
            }

            // Every text part is sent as text/plain in UTF-8, so non-ASCII values keep their
            // characters.
            ContentType contentType = ContentType.create("text/plain", "UTF-8");

            for (Map.Entry<String, String> key1 : multiPartRequest.getStringUploads().entrySet()) {
                try {
                    StringBody stringBody = new StringBody(key1.getValue(), contentType);
                    multipartEntity.addPart(key1.getKey(), stringBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            httpRequest.setEntity(multipartEntity.build());
            // Copies the entity's generated Content-Type, which holds the multipart boundary, onto
            // the request so the server can split the parts.
            httpRequest.setHeader(httpRequest.getEntity().getContentType());
        }

    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        if(request instanceof MultiPartRequest) {
            return this.performMultiPartRequest(request, additionalHeaders);
        } else {
            return super.performRequest(request, additionalHeaders);
        }
    }

    public HttpResponse performMultiPartRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        HttpUriRequest httpRequest = createMultiPartRequest(request, additionalHeaders);
        // Additional headers go on first and the request's own headers second, so the request's
        // value wins on a shared name, including a Content-Type that would replace the multipart
        // one.
        addHeaders(httpRequest, additionalHeaders);
        addHeaders(httpRequest, request.getHeaders());
        HttpParams httpParams = httpRequest.getParams();
        int timeoutMs = request.getTimeoutMs();
        // A value of -1 skips the call and the client's default applies; otherwise only the socket
        // read timeout is set, so getTimeoutMs 2500 gives a 2.5 s read limit.
        if(timeoutMs != -1) {
            HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
        }

        // A new client is built for each call from the request's params, so the timeout set above
        // applies to it.
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
        return httpClient.execute(httpRequest);
    }
}
