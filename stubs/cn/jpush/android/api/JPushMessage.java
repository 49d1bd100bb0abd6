// Stand-in for the JPush SDK: the result of an alias or tag operation, handed to
// JPushMessageReceiver.onAliasOperatorResult / onTagOperatorResult.
package cn.jpush.android.api;

import java.util.Set;

/**
 * Keeps the sequence, error code, alias and tags passed to the constructor and returns each
 * unchanged.
 */
public class JPushMessage {

    private int sequence;
    private int errorCode;
    private String alias;
    private Set<String> tags;

    public JPushMessage(int sequence, int errorCode, String alias, Set<String> tags) {
        this.sequence = sequence;
        this.errorCode = errorCode;
        this.alias = alias;
        this.tags = tags;
    }

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAlias() {
        return alias;
    }

    public Set<String> getTags() {
        return tags;
    }

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", errorCode=" + errorCode + ", alias='" + alias + "', tags=" + tags + "}";
    }
}
