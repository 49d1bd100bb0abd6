/*
 * Shows a preview of an order's invoice fetched from the server. onCreate reads an OrderModel from
 * the "model" extra, and initView posts a first refreshView. refreshView POSTs the order's track
 * id to Common.queryInvoiceUrl, and pull-to-refresh repeats the request. refreshData unwraps the
 * reply and hands the invoice URL to resetView, which shows the card, fills txtUrl and builds an
 * AgentWeb in layout through loadWeb. The submit button copies the URL to the clipboard and
 * briefly shows txtToast, while the lifecycle callbacks forward resume, pause and destroy to
 * mAgentWeb once it exists.
 */
package com.jalvovik.haiertravel.personal.invoice;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.DefaultWebClient;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.order.OrderModel;
import com.tools.Common;
import com.tools.Functions;
import com.tools.utils.LogUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class InvoiceDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private Bundle args;
    private OrderModel argsModel;

    private SwipeRefreshLayout refreshableView;
    private RelativeLayout btnBack;
    private TextView txtTitle, txtUrl, txtToast;
    private TextView btnSubmit;
    private RelativeLayout layout;

    /**
     * Null until the first invoice URL arrives, which is why the lifecycle methods check it before
     * forwarding.
     */
    private AgentWeb mAgentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //声明全屏
        HelperMethod.setFullScreen(this);
        //初始化视图布局
        setContentView(R.layout.activity_invoice_detail);
        args = getIntent().getExtras();
        argsModel = args.getParcelable("model");
        //初始化视图及事件
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HelperMethod.onBackPressed(getActivity());
    }

    @Override
    protected void onDestroy() {
        // AgentWeb is destroyed before super.onDestroy, then the back button's drawable is
        // cleared.
        if (mAgentWeb != null) mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
        //回收内存
        gcBackground();
    }

    @Override
    protected void onResume() {
        if (mAgentWeb != null) mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mAgentWeb != null) mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    private void initView() {
        refreshableView = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);

        btnBack = (RelativeLayout) findViewById(R.id.btn_back);

        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtUrl = (TextView) findViewById(R.id.txt_url);
        btnSubmit = (TextView) findViewById(R.id.btn_submit);
        layout = (RelativeLayout) findViewById(R.id.layout);
        txtToast = (TextView) findViewById(R.id.txt_toast);

        initBackground();

        refreshableView.setColorSchemeResources(R.color.color_50b100);
        // The spinner stops at an offset of 150, with scaling turned off.
        refreshableView.setProgressViewEndTarget(false, 150);

        initData();

        btnBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // Posted so the first request runs once the layout is attached and the spinner set in
        // refreshView can be seen.
        refreshableView.post(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });
        refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView();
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
        txtTitle.setText("发票预览");
        // Hides the preview card and the copy notice until a URL has been loaded.
        resetView(null);
        showToast(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_submit:
                // The notice is shown only when copy2Clipboard reports success.
                showToast(HelperMethod.copy2Clipboard(getActivity(), txtUrl.getText().toString()));
                break;
        }
    }

    private void refreshView() {
        // onError and onCancel stop the spinner here; on success, refreshData stops it in its
        // finally block.
        refreshableView.setRefreshing(true);
        VolleyRequest.StringRequestPost(Common.queryInvoiceUrl, new VolleyListener<String>() {
            @Override
            public void onSuccess(String content) {
                refreshData(content);
            }

            @Override
            public void onError(VolleyError volleyError) {
                refreshableView.setRefreshing(false);
                ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshView()方法");
                volleyError.printStackTrace();
            }

            @Override
            public void onCancel() {
                refreshableView.setRefreshing(false);
            }
        }, new HashMap<String, String>() {
            {
                // The order's track id is sent as orderId, in a map built as an anonymous HashMap
                // subclass with an initializer block.
                put("orderId", argsModel.getTrackId());
            }
        });
    }

    /**
     * Expects an outer object whose "success" is the string "T" and whose "result" is a JSON
     * string. That inner JSON holds a boolean "success", an "error" message and a "result" object
     * with "invoiceUrl". A missing key or malformed JSON throws and ends in the data-exception
     * toast.
     */
    private void refreshData(String secret) {
        try {
            JSONObject json = new JSONObject(secret);
            if (!json.getString("success").equalsIgnoreCase("T")) {
                ToastUtil.showShort(getActivity(), "查看发票失败");
                return;
            }
            String content = json.getString("result");
            // An empty inner string ends the method silently, and the finally block still stops
            // the spinner.
            if (TextUtils.isEmpty(content)) return;
            JSONObject json1 = new JSONObject(content);
            if (!json1.getBoolean("success")) {
                ToastUtil.showShort(getActivity(), json1.getString("error"));
                return;
            }
            json1 = json1.getJSONObject("result");
            resetView(json1.getString("invoiceUrl"));
            // Pull-to-refresh is turned off after a load, so no further request can build a second
            // AgentWeb into layout.
            refreshableView.setEnabled(false);
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshData()方法");
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early returns above.
            refreshableView.setRefreshing(false);
        }
    }

    private void resetView(String url) {
        boolean flag = !TextUtils.isEmpty(url);
        ((CardView) layout.getParent().getParent()).setVisibility(flag ? View.VISIBLE : View.GONE);
        if (flag) {
            txtUrl.setText(url);
            loadWeb(url);
        }
    }

    private void showToast(boolean flag) {
        txtToast.setVisibility(flag ? View.VISIBLE : View.GONE);
        if (flag) {
            // Hides the notice after 2000 ms; each successful copy schedules its own hide.
            txtToast.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToast(false);
                }
            }, 2000);
        }
    }

    private void loadWeb(String url) {
        // The web view is added at the end of layout (index -1) at match-parent size (-1, -1). A
        // failed main frame shows the error layout instead, and links may not open other apps.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(layout, -1, new ViewGroup.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)//检验网络安全
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)//设置网络加载失败提示页面
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)//不允许跳出到其他APP
                .interceptUnkownUrl()//该API主要用于拦截非法跳出浏览器行为
                .createAgentWeb()//开始构建
                .ready()//设置webSettings,及javaScript交互者
                .go(url);
        // Web debugging is switched on only when the application's debuggable flag is set.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) AgentWebConfig.debug();
        final WebView mWebView = mAgentWeb.getWebCreator().getWebView();
        LogUtil.e("url = " + mWebView.getUrl());
        mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // These settings are applied after go(url) has started the load. JavaScript and DOM
        // storage are on and caching is off. File access is allowed, while scripts in file URLs
        // may not reach other files or other origins.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setNeedInitialFocus(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Back moves through web history first and closes the activity only when there is
                // no page to return to; both cases consume the key, and other keys pass on.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    } else {
                        getActivity().onBackPressed();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Builds a reply in the nested shape refreshData expects, with the inner object serialized as
     * a string under "result", and passes it to refreshData.
     */
    private void createJsonTest() {
        try {
            JSONObject json1 = new JSONObject();
            json1.put("invoiceUrl", "https://www.chinaeinv.com/p.jspa?c=INVOICE_CODE");

            JSONObject json2 = new JSONObject();
            json2.put("success", true);
            json2.put("error", "");
            json2.put("result", json1);

            JSONObject json3 = new JSONObject();
            json3.put("success", "T");
            json3.put("result", json2.toString());

            refreshData(json3.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTest()方法");
            e.printStackTrace();
        }
    }

    private Activity getActivity() {
        return this;
    }

}
