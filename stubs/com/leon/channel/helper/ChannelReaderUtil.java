// Stand-in for the VasDolly channel reader: this build writes no channel into the package, so
// there is none to read and getChannel answers null (the app then uses its default channel);
// a test may call setChannel to stand for a package the channel packer has marked.
package com.leon.channel.helper;

import android.content.Context;

public class ChannelReaderUtil {

    private static String channel;

    /**
     * For tests: the channel later reads answer, as written into the package (null: none).
     */
    public static void setChannel(String packedChannel) {
        channel = packedChannel;
    }

    public static String getChannel(Context context) {
        return channel;
    }
}
