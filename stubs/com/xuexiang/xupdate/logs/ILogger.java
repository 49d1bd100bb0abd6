// Stand-in for the XUpdate library: where the library's debug log goes.
package com.xuexiang.xupdate.logs;

public interface ILogger {

    void log(int priority, String tag, String msg, Throwable tr);
}
