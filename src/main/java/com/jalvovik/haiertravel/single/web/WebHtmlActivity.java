/*
 * Shows a screen with a title and a block of content, both read from the launching intent's extras
 * under the TITLE and CONTENT keys. onCreate reads the extras, initView binds the toolbar and
 * content container, and initData fills them in. onDestroy clears the back-button drawable that
 * initBackground set.
 */
package com.jalvovik.haiertravel.single.web;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;

public class WebHtmlActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Extra keys that callers use when starting this screen.
     */
    public static final String TITLE = "title";
    public static final String CONTENT = "content";

    private Bundle args;
    private RelativeLayout btnBack;
    private TextView txtTitle;
    private RelativeLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(getActivity());
        setContentView(R.layout.activity_web_html);
        // Extras must exist, since args is read later without a null check.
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
        layout = (RelativeLayout) findViewById(R.id.layout);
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
        // Falls back to the app name from the tools library when no title extra is given.
        txtTitle.setText(args.getString(TITLE, getString(com.tools.R.string.app_name)));
        // The CONTENT string goes to HelperMethod.addContentView, which places it inside the
        // layout container.
        HelperMethod.addContentView(getActivity(), layout, args.getString(CONTENT), null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
        }
    }

    private Activity getActivity() {
        return this;
    }
}
