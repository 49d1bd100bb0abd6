/*
 * Starts activities from an activity or a fragment with optional extras and an optional
 * transition, and maps int codes to pairs of enter and exit animation resources. Every full start
 * overload builds an explicit Intent to the target class, copies the Bundle into its extras, and
 * starts it, for a result when a request code is given. Then, only if at least one animation code
 * was passed, it calls overridePendingTransition with the first code. The shorter overloads supply
 * an empty Bundle and delegate.
 */
package com.tools.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tools.R;

public class HelperActivity {
    /**
     * Codes come in pairs: the thousands digit picks the effect and the last digit the direction.
     * An in code ending in 1 sets both enter and exit animations; an out code ending in 2 animates
     * only the screen being left.
     */
    public static final int FADE_IN = 1001;
    public static final int FADE_OUT = 1002;
    public static final int MAGNIFY_FADE_IN = 2001;
    public static final int MAGNIFY_FADE_OUT = 2002;
    public static final int SHRINK_FADE_IN = 3001;
    public static final int SHRINK_FADE_OUT = 3002;
    public static final int ROTATE_FADE_IN = 4001;
    public static final int ROTATE_FADE_OUT = 4002;
    public static final int PUSH_UP_IN = 5001;
    public static final int PUSH_UP_OUT = 5002;
    public static final int PUSH_DOWN_IN = 6001;
    public static final int PUSH_DOWN_OUT = 6002;
    public static final int PUSH_LEFT_IN = 7001;
    public static final int PUSH_LEFT_OUT = 7002;
    public static final int PUSH_RIGHT_IN = 8001;
    public static final int PUSH_RIGHT_OUT = 8002;

    /**
     * 启动Activity
     */
    public static void startActivity(Activity from, Class<?> to, int... animation) {
        startActivity(from, new Bundle(), to, animation);
    }

    /**
     * 启动Activity
     */
    public static void startActivity(Activity from, Bundle map, Class<?> to, int... animation) {
        Intent intent = new Intent(from, to);
        intent.putExtras(map);
        from.startActivity(intent);
        // Only animation[0] is read and further codes are ignored; an empty array keeps the system
        // default transition. The override follows the start directly because Android only honours
        // it immediately after startActivity or finish.
        if (animation.length > 0) {
            overridePendingTransition(from, animation[0]);
        }
    }

    /**
     * 启动Activity
     */
    public static void startActivity(Activity from, Fragment fragment, Class<?> to, int... animation) {
        startActivity(from, fragment, new Bundle(), to, animation);
    }

    /**
     * 启动Activity
     */
    public static void startActivity(Activity from, Fragment fragment, Bundle map, Class<?> to, int... animation) {
        Intent intent = new Intent(from, to);
        intent.putExtras(map);
        // Starting through the fragment routes the launch, and in the result variants the result,
        // to that fragment, while the transition is still applied on the from activity.
        fragment.startActivity(intent);
        if (animation.length > 0) {
            overridePendingTransition(from, animation[0]);
        }
    }

    /**
     * 启动Activity需要返回值
     */
    public static void startActivityForResult(Activity from, Class<?> to, int requestCode, int... animation) {
        startActivityForResult(from, new Bundle(), to, requestCode, animation);
    }

    /**
     * 启动Activity需要返回值
     */
    public static void startActivityForResult(Activity from, Bundle map, Class<?> to, int requestCode, int... animation) {
        Intent intent = new Intent(from, to);
        intent.putExtras(map);
        // requestCode is passed unchanged and comes back in the caller's onActivityResult.
        from.startActivityForResult(intent, requestCode);
        if (animation.length > 0) {
            overridePendingTransition(from, animation[0]);
        }
    }

    /**
     * 启动Activity需要返回值
     */
    public static void startActivityForResult(Activity from, Fragment fragment, Class<?> to, int requestCode, int... animation) {
        startActivityForResult(from, fragment, new Bundle(), to, requestCode, animation);
    }

    /**
     * 启动Activity需要返回值
     */
    public static void startActivityForResult(Activity from, Fragment fragment, Bundle map, Class<?> to, int requestCode, int... animation) {
        Intent intent = new Intent(from, to);
        intent.putExtras(map);
        fragment.startActivityForResult(intent, requestCode);
        if (animation.length > 0) {
            overridePendingTransition(from, animation[0]);
        }
    }

    /**
     * 自定义动画
     */
    public static void overridePendingTransition(Activity activity, int animation) {
        // A code that matches no case changes nothing. Out codes pass 0 as the enter animation, so
        // the incoming screen appears without animation while the outgoing one plays; e.g. FADE_IN
        // gives fade_in and fade_out, FADE_OUT gives 0 and fade_out.
        switch (animation) {
            case FADE_IN:
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case FADE_OUT:
                activity.overridePendingTransition(0, R.anim.fade_out);
                break;
            case MAGNIFY_FADE_IN:
                activity.overridePendingTransition(R.anim.magnify_fade_in, R.anim.magnify_fade_out);
                break;
            case MAGNIFY_FADE_OUT:
                activity.overridePendingTransition(0, R.anim.magnify_fade_out);
                break;
            case SHRINK_FADE_IN:
                activity.overridePendingTransition(R.anim.shrink_fade_in, R.anim.shrink_fade_out);
                break;
            case SHRINK_FADE_OUT:
                activity.overridePendingTransition(0, R.anim.shrink_fade_out);
                break;
            case ROTATE_FADE_IN:
                activity.overridePendingTransition(R.anim.rotate_fade_in, R.anim.rotate_fade_out);
                break;
            case ROTATE_FADE_OUT:
                activity.overridePendingTransition(0, R.anim.rotate_fade_out);
                break;
            case PUSH_UP_IN:
                activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;
            case PUSH_UP_OUT:
                activity.overridePendingTransition(0, R.anim.push_up_out);
                break;
            case PUSH_DOWN_IN:
                activity.overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                break;
            case PUSH_DOWN_OUT:
                activity.overridePendingTransition(0, R.anim.push_down_out);
                break;
            case PUSH_LEFT_IN:
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case PUSH_LEFT_OUT:
                activity.overridePendingTransition(0, R.anim.push_left_out);
                break;
            case PUSH_RIGHT_IN:
                activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case PUSH_RIGHT_OUT:
                activity.overridePendingTransition(0, R.anim.push_right_out);
                break;
        }
    }

}
