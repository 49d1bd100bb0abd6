/*
 * Queues JPush tag and alias operations and tracks their results. The public setters check their
 * input and post a message to mHandler. handleMessage then calls the matching JPushInterface
 * method with the current sequence number and caches a TagAliasBean under that number. When
 * JPushMessageReceiver forwards a result, the bean is found by sequence: success removes it, while
 * a timeout (6002) or busy server (6014) with a network present re-posts the same action after 60
 * seconds. Init must run first, since getInstance returns null before it.
 */
package com.tools.utils.JPushUtil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import com.tools.utils.JPushLog;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class JPushSetUtil {
    private static JPushSetUtil instance;
    /**
     * Static, so one listener is shared by all callers; setOnRefreshListener replaces any earlier
     * one.
     */
    private static OnJPushListener mListener;

    private static final int MSG_CLS_TAGS = 10002;
    private static final int MSG_DEL_ALIAS = 20002;

    /**
     * Shared by all operations: each handled message uses the current value and then increments
     * it, so each result maps back to exactly one cached bean.
     */
    private static int sequence = 1;
    private static final int MSG_SET_TAGS = 10001;
    private static final int MSG_SET_ALIAS = 20001;

    /**
     * Keyed by sequence. Entries are removed only on success, so failed requests stay here even
     * after a retry adds a new entry.
     */
    private SparseArray<TagAliasBean> setActionCache = new SparseArray<>();
    private Context context;

    private JPushSetUtil(Context context) {
        this.context = context;
    }

    public static void refreshListener(Context context, Object object) {
        if (mListener != null) {
            mListener.onRefresh(context, object);
        }
    }

    /**
     * Debug mode and JPush init run on every call, but the instance is created only once and keeps
     * the first context.
     */
    public static void Init(Context context) {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(context);
        if (instance == null) {
            instance = new JPushSetUtil(context);
        }
    }

    public static JPushSetUtil getInstance() {
        return instance;
    }

    public void setOnRefreshListener(OnJPushListener listener1) {
        mListener = listener1;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Tags are comma-separated and duplicates collapse, so "a,b,a" becomes {a, b} in insertion
     * order. If any piece fails validation, the whole call is dropped silently.
     */
    public void setTags(String tags) {
        if (TextUtils.isEmpty(tags)) {
            return;
        }
        Set<String> tagSet = new LinkedHashSet<>();
        String[] sArray = tags.split(",");
        for (String tag : sArray) {
            if (!JPushToolUtil.isValidTagAndAlias(tag)) {
                return;
            }
            tagSet.add(tag);
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
    }

    public void clearTags() {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_CLS_TAGS));
    }

    /**
     * An empty or invalid alias is ignored without notice.
     */
    public void setAlias(String alias) {
        if (TextUtils.isEmpty(alias)) {
            return;
        }

        if (!JPushToolUtil.isValidTagAndAlias(alias)) {
            return;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    public void clearAlias() {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_DEL_ALIAS));
    }


    /**
     * Results whose sequence is not cached are only logged. Error 6018 adds an over-limit note to
     * the failure log.
     */
    public void onTagOperatorResult(JPushMessage jPushMessage) {
        int sequence = jPushMessage.getSequence();
        int errorCode = jPushMessage.getErrorCode();
        JPushLog.e("action - onTagOperatorResult, sequence: " + sequence + ", tags: " + jPushMessage.getTags().toString());

        TagAliasBean tagAliasBean = setActionCache.get(sequence);

        if (tagAliasBean != null) {
            if (errorCode == 0) {
                setActionCache.remove(sequence);
                String logs = getActionStr(tagAliasBean.action) + " tags success";
                JPushLog.e(logs);
            } else {
                String logs = "Failed to " + getActionStr(tagAliasBean.action) + " tags";
                if (errorCode == 6018) {
                    logs += ", tags is exceed limit";
                }
                logs += ", errorCode: " + errorCode;
                JPushLog.e(logs);
                RetryActionIfNeeded(errorCode, tagAliasBean);
            }
        }
    }

    public void onAliasOperatorResult(JPushMessage jPushMessage) {
        int sequence = jPushMessage.getSequence();
        int errorCode = jPushMessage.getErrorCode();
        JPushLog.e("action - onAliasOperatorResult, sequence: " + sequence + ", alias: " + jPushMessage.getAlias());

        TagAliasBean tagAliasBean = setActionCache.get(sequence);
        if (tagAliasBean != null) {
            if (errorCode == 0) {
                setActionCache.remove(sequence);
                String logs = getActionStr(tagAliasBean.action) + " alias success";
                JPushLog.e(logs);
            } else {
                String logs = "Failed to " + getActionStr(tagAliasBean.action) + " alias, errorCode: " + errorCode;
                JPushLog.e(logs);
                RetryActionIfNeeded(errorCode, tagAliasBean);
            }
        }
    }

    /**
     * Without a network nothing is retried and the bean stays cached. For 6002 or 6014, the same
     * action and payload are re-posted after 1000 * 60 = 60,000 ms, and handleMessage gives the
     * retry a new sequence. Clear and delete actions are re-posted with a null obj, which those
     * cases do not read.
     */
    private void RetryActionIfNeeded(int errorCode, TagAliasBean tagAliasBean) {
        boolean bool = JPushToolUtil.isConnected(context);
        if (!bool) {
            JPushLog.e("no network");
            return;
        }

        if (errorCode == 6002 || errorCode == 6014) {
            JPushLog.e(getRetryStr(tagAliasBean.isAliasAction, tagAliasBean.action, errorCode));
            // 重试时传入与原操作相同类型的参数（别名或标签集合）
            Object retryObj = tagAliasBean.isAliasAction ? tagAliasBean.alias : tagAliasBean.tags;
            mHandler.sendMessageDelayed(mHandler.obtainMessage(tagAliasBean.action, retryObj), 1000 * 60);
        }
    }

    private String getRetryStr(boolean isAliasAction, int actionType, int errorCode) {
        String str = "Failed to %s %s due to %s. Try again after 60s.";
        // For example, an alias set that timed out gives "Failed to set alias due to timeout. Try
        // again after 60s."
        str = String.format(Locale.ENGLISH, str, getActionStr(actionType), (isAliasAction ? "alias" : " tags"), (errorCode == 6002 ? "timeout" : "server too busy"));
        return str;
    }

    /**
     * Both set actions map to "set"; any other code gives "unknown operation".
     */
    private String getActionStr(int actionType) {
        switch (actionType) {
            case MSG_SET_ALIAS:
                return "set";
            case MSG_CLS_TAGS:
                return "clear";
            case MSG_SET_TAGS:
                return "set";
            case MSG_DEL_ALIAS:
                return "delete";
            default:
                return "unknown operation";
        }
    }

    /**
     * Record of one request: action is the message code, and isAliasAction decides whether a retry
     * resends alias or tags.
     */
    private class TagAliasBean {
        int action;
        Set<String> tags;
        String alias;
        boolean isAliasAction;

        @Override
        public String toString() {
            return "TagAliasBean{" +
                    "action=" + action +
                    ", tags=" + tags +
                    ", alias='" + alias + '\'' +
                    ", isAliasAction=" + isAliasAction +
                    '}';
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that calls Init, so every
     * JPushInterface call and sequence update runs on that thread, which must have a Looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TagAliasBean tagAliasBean = new TagAliasBean();
            tagAliasBean.action = msg.what;

            switch (msg.what) {
                case MSG_SET_TAGS:
                    tagAliasBean.isAliasAction = false;
                    // setTags and the retry path both post a Set<String> for this code.
                    tagAliasBean.tags = (Set<String>) msg.obj;
                    JPushInterface.addTags(context, sequence, tagAliasBean.tags);
                    break;
                case MSG_CLS_TAGS:
                    tagAliasBean.isAliasAction = false;
                    JPushInterface.cleanTags(context, sequence);
                    break;
                case MSG_SET_ALIAS:
                    tagAliasBean.isAliasAction = true;
                    tagAliasBean.alias = (String) msg.obj;
                    JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
                    break;
                case MSG_DEL_ALIAS:
                    tagAliasBean.isAliasAction = true;
                    JPushInterface.deleteAlias(context, sequence);
                    break;

                default:
                    // Unknown codes return before caching, so they use no sequence number.
                    return;
            }

            // Post-increment: the bean is cached under the sequence just sent to JPush, and the
            // counter then advances for the next request.
            setActionCache.put(sequence++, tagAliasBean);
        }
    };
}
