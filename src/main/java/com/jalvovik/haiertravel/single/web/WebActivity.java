/*
 * Sets up a full-screen page holding a WebView under a title bar with a back button. onCreate
 * applies full screen before setContentView, keeps the intent extras in args, and then calls
 * initView. initView finds the three views, sets the back icon, and calls initData, which fills
 * the title and hands the url and a title Handler to HelperMethod.loadWeb. The back button and the
 * system back key both reach onBackPressed, which calls HelperMethod.onBackPressed after the
 * default handling. onDestroy releases the drawables set up in initBackground.
 */
package com.jalvovik.haiertravel.single.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;

/**
 * Shows the page from the "url" extra under the title from the "title" extra. Without a title
 * extra the page's own title is shown once it has loaded.
 */
public class WebActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extras read once in onCreate; initData reads "title" and "url" from them, so this
     * must be set before initView runs.
     */
    private Bundle args;
    private RelativeLayout btnBack;
    private TextView txtTitle;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(getActivity());
        setContentView(R.layout.activity_web);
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
        gcBackground();
    }

    private void initView() {
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        mWebView = (WebView) findViewById(R.id.web);
        // Runs after the lookups above because it reads btnBack's first child.
        initBackground();
        initData();
        btnBack.setOnClickListener(this);
    }

    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
    }

    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        final String title = args.getString("title");
        // Falls back to the app name until the page reports its own title.
        txtTitle.setText(TextUtils.isEmpty(title) ? getString(com.tools.R.string.app_name) : title);
        // Declared after title is captured as final, so handleMessage can check it; a non-empty
        // title extra is never replaced by the page's title.
        @SuppressLint("HandlerLeak") Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // loadWeb sends what 1 with the page title when a page has finished.
                if (msg.what == 1 && TextUtils.isEmpty(title) && !TextUtils.isEmpty((String) msg.obj)) {
                    txtTitle.setText((String) msg.obj);
                }
            }
        };
        HelperMethod.loadWeb(getActivity(), mWebView, args.getString("url"), handler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Goes through the activity so a tap gets the same extra back handling as the
                // system back key.
                getActivity().onBackPressed();
                break;
        }
    }

    private Activity getActivity() {
        return this;
    }
}
