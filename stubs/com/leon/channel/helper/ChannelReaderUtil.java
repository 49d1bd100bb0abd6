// Stand-in for the VasDolly channel reader: this build writes no channel into the package, so
// there is none to read and getChannel answers null (the app then uses its default channel).
package com.leon.channel.helper;

import android.content.Context;

public class ChannelReaderUtil {

    public static String getChannel(Context context) {
        return null;
    }
}
