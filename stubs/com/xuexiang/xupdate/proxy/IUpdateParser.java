// Stand-in for the XUpdate library: turns the update URL's answer into an UpdateEntity.
package com.xuexiang.xupdate.proxy;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;

public interface IUpdateParser {

    /**
     * Synchronous parse, used when isAsyncParser() is false.
     */
    UpdateEntity parseJson(String json) throws Exception;

    boolean isAsyncParser();

    /**
     * Asynchronous parse, used when isAsyncParser() is true; the result goes to the callback.
     */
    void parseJson(String json, IUpdateParseCallback callback) throws Exception;
}
