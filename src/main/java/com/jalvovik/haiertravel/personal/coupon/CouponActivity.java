/*
 * Shows the signed-in user's coupons in two lists under a pull-to-refresh layout. After first
 * layout, on each swipe and on each reload tap, refreshView posts the user id. refreshData parses
 * the reply and puts coupons with status 1 in the first list and the rest in the second.
 * refreshList and showErrorOrEmpty then choose which of the lists, the error view and the empty
 * view are visible. Two static OnRefreshListener fields, set in initView and cleared in onDestroy,
 * let other code toggle a coupon's checked mark or open the page a usable coupon applies to.
 */
package com.jalvovik.haiertravel.personal.coupon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.adapters.personal.CouponViewAdapter;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.travel.camp.CampModel;
import com.jalvovik.extend.models.travel.camp.CouponModel;
import com.jalvovik.extend.models.travel.line.LineModel;
import com.jalvovik.haiertravel.camp.CampActivity;
import com.jalvovik.haiertravel.camp.CampDetailActivity;
import com.jalvovik.haiertravel.line.LineActivity;
import com.jalvovik.haiertravel.line.LineDetailActivity;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.interfaces.OnRefreshListener;
import com.tools.utils.SizeUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout btnBack;
    private TextView txtTitle, btnReload;
    private SwipeRefreshLayout refreshableView;
    private RecyclerView mRecyclerView1, mRecyclerView2;
    private CouponViewAdapter adapter1, adapter2;

    /**
     * These are the same list objects handed to adapter1 and adapter2, so they are cleared and
     * refilled in place; assigning new lists would leave the adapters showing the old ones.
     */
    private List<CouponModel> lstCoupon1, lstCoupon2;

    /**
     * Static so callers can reach the live screen without holding a reference to it; while null,
     * the static refresh methods below do nothing.
     */
    private static OnRefreshListener mPageListener, mDetailListener;

    /**
     * Forwards a coupon to the page listener, which casts it to CouponModel and passes it to
     * goDetailPage.
     */
    public static void refreshPageListener(Context context, Object object) {
        if (mPageListener != null) {
            mPageListener.onRefresh(context, object);
        }
    }

    /**
     * Forwards a coupon to the detail listener, which casts it to CouponModel and flips checked
     * marks in both lists.
     */
    public static void refreshDetailListener(Context context, Object object) {
        if (mDetailListener != null) {
            mDetailListener.onRefresh(context, object);
        }
    }

    private void setOnRefreshPageListener(OnRefreshListener listener) {
        mPageListener = listener;
    }

    private void setOnRefreshDetailListener(OnRefreshListener listener) {
        mDetailListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so it takes effect before the layout is inflated.
        HelperMethod.setFullScreen(getActivity());
        setContentView(R.layout.activity_coupon);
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
        // Clearing both listeners turns later static refresh calls into no-ops instead of letting
        // them touch this destroyed screen's lists and views.
        mPageListener = null;
        mDetailListener = null;
        // Releases the back-button drawable set in initBackground, the empty image's drawable and
        // bitmap drawables held for this activity.
        gcBackground();
    }

    private void initView() {
        refreshableView = findViewById(R.id.refreshable_view);
        mRecyclerView1 = findViewById(R.id.content_view_1);
        mRecyclerView2 = findViewById(R.id.content_view_2);
        btnBack = findViewById(R.id.btn_back);
        txtTitle = findViewById(R.id.txt_title);
        btnReload = findViewById(R.id.btn_reload);
        // Needs btnBack found first, since it draws into btnBack's first child.
        initBackground();

        lstCoupon1 = new ArrayList<>();
        lstCoupon2 = new ArrayList<>();
        adapter1 = new CouponViewAdapter(getActivity(), lstCoupon1);
        adapter2 = new CouponViewAdapter(getActivity(), lstCoupon2);

        refreshableView.setColorSchemeResources(R.color.color_50b100);
        // The spinner comes to rest 150 pixels down and is not scaled on the way.
        refreshableView.setProgressViewEndTarget(false, 150);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity());
        mRecyclerView1.setLayoutManager(layoutManager1);
        mRecyclerView2.setLayoutManager(layoutManager2);

        // Change animations are turned off below so that notifyDataSetChanged after a checked
        // toggle redraws rows without a cross-fade.
        mRecyclerView1.setAdapter(adapter1);
        mRecyclerView2.setAdapter(adapter2);
        ((SimpleItemAnimator) mRecyclerView1.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) mRecyclerView2.getItemAnimator()).setSupportsChangeAnimations(false);

        // Runs before any request is made, so both lists are still empty when initData sets the
        // initial view state.
        initData();

        btnBack.setOnClickListener(this);
        btnReload.setOnClickListener(this);

        // Posted rather than called directly so setRefreshing(true) runs after the layout pass;
        // SwipeRefreshLayout may not show its spinner if asked before it is measured.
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

        // The coupon whose id matches flips its checked mark, so tapping a checked coupon again
        // unchecks it, and every other coupon in both lists is unchecked; at most one id stays
        // checked.
        setOnRefreshDetailListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Context context, Object object) {
                CouponModel couponModel = (CouponModel) object;
                for (int i = 0; i < lstCoupon1.size(); i++) {
                    CouponModel model = lstCoupon1.get(i);
                    if (model.getId().equals(couponModel.getId())) {
                        model.setChecked(!model.isChecked());
                    } else {
                        model.setChecked(false);
                    }
                }
                for (int i = 0; i < lstCoupon2.size(); i++) {
                    CouponModel model = lstCoupon2.get(i);
                    if (model.getId().equals(couponModel.getId())) {
                        model.setChecked(!model.isChecked());
                    } else {
                        model.setChecked(false);
                    }
                }
                adapter1.notifyDataSetChanged();
                adapter2.notifyDataSetChanged();
            }

            // The form without an object is not used by this screen.
            @Override
            public void onRefresh(Context context) {

            }
        });

        // goDetailPage decides what opens and ignores coupons whose status is not 1.
        setOnRefreshPageListener(new OnRefreshListener() {
            @Override
            public void onRefresh(Context context, Object object) {
                CouponModel model = (CouponModel) object;
                goDetailPage(model);
            }

            @Override
            public void onRefresh(Context context) {

            }
        });
    }

    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
    }

    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(findViewById(R.id.img_empty));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        txtTitle.setText("我的优惠券");

        // Row height is the first value from SizeUtil.getWindowScreen scaled by 306/1071 in
        // integer math: for 1080 it is 1080*306/1071 = 308. Multiplying first keeps the fraction
        // from truncating to zero.
        int screen_H = SizeUtil.getWindowScreen(getActivity())[0] * 306 / 1071;
        int size_H = screen_H;
        adapter1.setSize_H(size_H);
        adapter2.setSize_H(size_H);

        refreshList();
        // Called with no state, it hides the scroll view holding the lists while the first request
        // is pending.
        showErrorOrEmpty();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_reload:
                refreshView();
                break;
        }
    }

    /**
     * The spinner is switched on before the request; success, error and cancel each switch it off
     * again.
     */
    private void refreshView() {
        refreshableView.setRefreshing(true);
        String url = "http://api.example/smartourist/app/interfaces/coupon/getUserCouponList";
        // Anonymous HashMap subclass filled in its initializer; the current user's id is the only
        // parameter sent.
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("userId", HelperShared.getUserInfo().getId());
        }};
        VolleyRequest.StringRequestPost(url, new VolleyListener<String>() {
            @Override
            public void onSuccess(String result) {
                // refreshData stops the spinner itself; a reply whose success flag is not T ends
                // up as an empty load, not an error.
                refreshData(result);
            }

            @Override
            public void onError(VolleyError error) {
                refreshableView.setRefreshing(false);
                // State 1 marks a network error; the cancel path below passes 2, which
                // showErrorOrEmpty treats like a finished load.
                showErrorOrEmpty(1);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshView()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                refreshableView.setRefreshing(false);
                showErrorOrEmpty(2);
            }
        }, params);
    }

    private void refreshData(String result) {
        // 2 means loaded and 1 means failed; it stays 2 unless parsing throws.
        int state = 2;
        try {
            // Cleared before parsing, so a reply without success T leaves both lists empty; if an
            // item throws midway, items parsed before it stay listed, but state 1 still selects
            // the error view.
            lstCoupon1.clear();
            lstCoupon2.clear();
            JSONObject jsonObject = new JSONObject(result);
            String success = jsonObject.getString("success");
            if (success.equalsIgnoreCase("T")) {
                JSONArray jArr = jsonObject.getJSONArray("data");
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject itemObj = jArr.getJSONObject(i);
                    CouponModel model = new CouponModel();
                    // org.json's getString throws JSONException when a key is absent, so a missing
                    // id, identification, couponName, productId, camp, category or product sends
                    // the whole reply to the catch block.
                    model.setId(itemObj.getString("id"));
                    model.setCode(itemObj.getString("identification"));
                    model.setName(itemObj.getString("couponName"));
                    model.setType(HelperMethod.dealInt(itemObj, "type"));
                    model.setStatus(HelperMethod.dealInt(itemObj, "status"));
                    model.setStartDate(HelperMethod.removeNull(itemObj, "startDate"));
                    model.setEndDate(HelperMethod.removeNull(itemObj, "endDate"));
                    model.setPrice(HelperMethod.dealDouble(itemObj, "price"));
                    model.setDiscount(HelperMethod.dealDouble(itemObj, "discount"));
                    model.setUseRange(HelperMethod.dealInt(itemObj, "useRange"));
                    model.setUseRule(HelperMethod.dealInt(itemObj, "useRule"));
                    model.setRulePrice(HelperMethod.dealDouble(itemObj, "rulePrice"));
                    model.setModelId(itemObj.getString("productId"));
                    //关联营地
                    model.setCamp(itemObj.getString("camp"));
                    model.setCampRoom(itemObj.getString("category"));
                    //关联线路
                    model.setLine(itemObj.getString("product"));

                    // Status 1 goes to the first list and every other status, including 0 or
                    // unknown values, to the second; only first-list coupons can open a page in
                    // goDetailPage.
                    if (model.getStatus() == 1) {
                        lstCoupon1.add(model);
                    } else {
                        lstCoupon2.add(model);
                    }
                }
            }
        } catch (Exception e) {
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshData()方法");
            e.printStackTrace();
            state = 1;
        } finally {
            // The finally block runs after both success and failure, so the spinner always stops
            // and the views are always rebuilt from the lists.
            refreshableView.setRefreshing(false);
            adapter1.notifyDataSetChanged();
            adapter2.notifyDataSetChanged();
            refreshList();
            showErrorOrEmpty(state);
        }
    }

    /**
     * The first list hides its RecyclerView itself, while the second hides its parent
     * LinearLayout, so anything else in that parent hides with it.
     */
    private void refreshList() {
        mRecyclerView1.setVisibility(lstCoupon1.size() > 0 ? View.VISIBLE : View.GONE);
        ((LinearLayout) mRecyclerView2.getParent()).setVisibility(lstCoupon2.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private void goDetailPage(final CouponModel model) {
        if (model.getStatus() != 1) {
            return;
        }
        Class<?> cls = null;
        // useRange 1 and 3 open the line list and 2 the camp list directly. 4 and 5 first query
        // the product status asynchronously, then open the detail page when the handler gets what
        // 4001 and the list page otherwise, passing a model built from the coupon's product id.
        // Any other value opens nothing.
        switch (model.getUseRange()) {
            case 1:
                cls = LineActivity.class;
                break;
            case 2:
                cls = CampActivity.class;
                break;
            case 3:
                cls = LineActivity.class;
                break;
            case 4:
                // The Handler is built without a Looper argument, so it binds to the calling
                // thread's looper, here the main thread.
                HelperData.queryProjectStatus(getActivity(), 20003, model.getModelId(), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("model", new CampModel(model.getModelId()));
                        HelperActivity.startActivity(getActivity(), bundle,
                                msg.what == 4001 ? CampDetailActivity.class : CampActivity.class);
                    }
                });
                break;
            case 5:
                HelperData.queryProjectStatus(getActivity(), 20002, model.getModelId(), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("model", new LineModel(model.getModelId()));
                        HelperActivity.startActivity(getActivity(), bundle,
                                msg.what == 4001 ? LineDetailActivity.class : LineActivity.class);
                    }
                });
                break;
        }
        // cls stays null for 4 and 5, whose pages are opened from their handlers instead.
        if (cls != null) {
            HelperActivity.startActivity(getActivity(), cls);
        }
    }

    /**
     * state is optional: no argument means still loading, 1 means failed, any other value means
     * loaded. State 2 with both lists empty gives isError true, hides the scroll view and passes
     * 8. State 1 gives isError true and passes -1. State 2 with any coupon shows the scroll view
     * with isError false. No argument hides the scroll view with isError false.
     */
    private void showErrorOrEmpty(int... state) {
        boolean isError = state.length > 0 && (state[0] == 1 || lstCoupon1.size() + lstCoupon2.size() == 0);
        ((NestedScrollView) mRecyclerView1.getParent().getParent()).setVisibility(!isError && state.length > 0 ? View.VISIBLE : View.GONE);
        HelperMethod.showErrorOrEmpty(getWindow().getDecorView(), isError, state.length > 0 && state[0] == 1 ? -1 : 8);
    }

    /**
     * Builds a ten-item reply in the shape refreshData parses, with random type, status 1 to 3,
     * useRange 1 to 5 and price, and feeds it to refreshData, so parsing, splitting and view state
     * run without the network.
     */
    private void createJsonTest() {
        try {
            Random random = new Random();
            String[] camps = new String[]{
                    "飞行家国际跳伞基地",
                    "云舍房车露营共享院子",
                    "龙湾国际露营公园",
                    "凤凰山麦田房车露营地"
            };
            String[] lines = new String[]{
                    "湖北恩施利川古河床经典穿越",
                    "苏州灵岩山-天平山穿越",
                    "重庆金佛山东坡-北坡穿越",
                    "广州从化天堂顶穿越",
                    "四川彭州葛仙山－白鹿镇山野穿越",
                    "北京西灵山穿越",
                    "广东梅州明山嶂-铜鼓嶂穿越",
                    "南宁大明山龙头峰穿越",
                    "四川龙眼穿越",
                    "河北小五台山五台连穿"
            };

            JSONArray array = new JSONArray();
            for (int i = 0; i < 10; i++) {
                int type = random.nextInt(2) + 1;//type:1满减/2折扣
                int useRange = random.nextInt(5) + 1;
                String modelName = "";
                int modelId = -1;
                // Only useRange 4 and 5 get a product: a random index into camps or lines becomes
                // productId and its name fills both camp and product; other ranges keep an empty
                // productId and names.
                if (useRange == 4) {
                    modelId = random.nextInt(camps.length);
                    modelName = camps[modelId];
                } else if (useRange == 5) {
                    modelId = random.nextInt(lines.length);
                    modelName = lines[modelId];
                }
                JSONObject item = new JSONObject();
                item.put("id", i);
                // Codes run C000000000 to C000000009, one per index.
                item.put("identification", "C00000000" + i);
                item.put("couponName", (type == 1 ? "500元" : "8折") + "优惠券");
                item.put("type", type);
                item.put("status", random.nextInt(3) + 1);
                item.put("startDate", "2019-01-01");
                item.put("endDate", "2020-12-31");
                item.put("price", random.nextInt(9999));
                item.put("discount", 0.8);
                item.put("useRange", useRange);
                item.put("useRule", random.nextInt(2) + 1);
                item.put("rulePrice", 1000);
                item.put("productId", modelId == -1 ? "" : modelId);
                //关联营地
                item.put("camp", modelName);
                item.put("category", "");
                //关联线路
                item.put("product", modelName);
                array.put(item);
            }
            JSONObject json = new JSONObject();
            json.put("success", "T");
            json.put("message", "");
            json.put("data", array);
            refreshData(json.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTest()方法");
            e.printStackTrace();
        }
    }

    /**
     * Returns this activity, so inner listeners and handlers can reach the outer instance.
     */
    private Activity getActivity() {
        return CouponActivity.this;
    }

}
