/*
 * Loads a payment page, given by the "url" extra, in a WebView, and lets other code act on the
 * open page through two static hooks. Calling refreshListener with an order number equal to this
 * page's "orderNum" extra switches the toolbar from the back button to the close action; calling
 * closeListener leaves the page. Each new instance puts its own listeners in the static fields,
 * and onDestroy clears them only if they are still its own. The close action reports a payment
 * result through HelperData before leaving.
 */
package com.jalvovik.haiertravel.single.web;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.tools.interfaces.OnRefreshListener;
import com.tools.utils.SizeUtil;

public class WebPayActivity extends AppCompatActivity implements View.OnClickListener {

    private Bundle args;
    private RelativeLayout btnBack;
    private RelativeLayout btnAction;
    private TextView txtTitle;
    private WebView mWebView;

    /**
     * Static so callers without a reference to the activity can reach the most recently created
     * instance; a later instance replaces an earlier one's listener.
     */
    private static OnRefreshListener mListener;
    private static OnRefreshListener mCloseListener;
    /**
     * Kept per instance so onDestroy can tell whether the static listener still belongs to this
     * page.
     */
    private OnRefreshListener mOwnListener;
    private OnRefreshListener mOwnCloseListener;

    /**
     * Does nothing when no page has registered a listener or the listener was cleared.
     */
    public static void refreshListener(Context context, Object data) {
        if(mListener != null) {
            mListener.onRefresh(context, data);
        }
    }

    public static void closeListener(Context context) {
        if(mCloseListener != null) {
            mCloseListener.onRefresh(context);
        }
    }

    private void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
        mOwnListener = listener;
    }

    private void setOnCloseListener(OnRefreshListener listener) {
        mCloseListener = listener;
        mOwnCloseListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(getActivity());
        setContentView(R.layout.activity_web_pay);
        args = getIntent().getExtras();
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HelperMethod.onBackPressed(getActivity());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears only its own registration, so destroying an older page does not remove the
        // listeners of a newer page that replaced them.
        if(mListener == mOwnListener) {
            mListener = null;
        }
        if(mCloseListener == mOwnCloseListener) {
            mCloseListener = null;
        }
        gcBackground();
    }

    private void initView() {
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        btnAction = (RelativeLayout) findViewById(R.id.btn_action);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        mWebView = (WebView) findViewById(R.id.web);
        initBackground();
        initData();
        btnBack.setOnClickListener(this);
        btnAction.setOnClickListener(this);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Context context) {

            }

            @Override
            public void onRefresh(Context context, Object data) {
                // Requires the "orderNum" extra, since it is dereferenced here; data for any other
                // order is ignored.
                if(args.getString("orderNum").equals(data)) {
                    changeClose(false);
                }
            }
        });
        setOnCloseListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Context context) {
                getActivity().onBackPressed();
            }

            @Override
            public void onRefresh(Context context, Object data) {

            }
        });
    }

    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
    }

    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        txtTitle.setText("\u94f6\u8054\u652f\u4ed8");
        HelperMethod.setToolbarAction(getActivity(), btnAction, "关闭");
        // Starts in the paying state, with the back button shown and the close action hidden.
        changeClose(true);
        HelperMethod.loadWeb(getActivity(), mWebView, args.getString("url"), null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_action:
                // Passes true to HelperData.payOrderResult before leaving; this action becomes
                // visible only after changeClose(false).
                HelperData.payOrderResult(getActivity(), true);
                getActivity().onBackPressed();
                break;
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
        }
    }

    // Shows the back button while paying, and the close action once the order is paid
    private void changeClose(boolean back) {
        // The toolbar is shown only when the "flag" extra is true, and this check repeats on every
        // state change.
        findViewById(R.id.toolbar).setVisibility(args.getBoolean("flag", false) ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps both buttons' space, so the title moves only by its
        // margin.
        btnBack.setVisibility(back ? View.VISIBLE : View.INVISIBLE);
        btnAction.setVisibility(!back ? View.VISIBLE : View.INVISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtTitle.getLayoutParams();
        // Converts 10 dp to pixels for the title's left margin while the back button is hidden.
        params.leftMargin = !back ? SizeUtil.dip2px(getActivity(), 10) : 0;
        txtTitle.setLayoutParams(params);
    }

    private Activity getActivity() {
        return this;
    }
}
