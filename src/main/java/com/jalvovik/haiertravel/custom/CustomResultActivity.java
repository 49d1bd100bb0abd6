/*
 * Shows the result screen after a requirement is submitted. It reads a list of city names from the
 * intent extras under "list", joins them with "|" into a "cityName" POST field, and sends the
 * request through VolleyRequest. The returned items become FavoriteModel entries, either routes
 * (type 1) or camps (type 2), and each is rendered as a card in a LinearLayout. onCreate reads the
 * extras and then initView wires the views, hides both result panels through changeLayout(true)
 * and posts the first refreshView. Every response ends in changeLayout(false), which picks between
 * the tips panel and the list and rebuilds the cards. Tapping a card opens the matching detail
 * screen and finishes this one, and onDestroy releases the drawables set in initBackground.
 */
package com.jalvovik.haiertravel.custom;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.personal.FavoriteModel;
import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.extend.models.travel.camp.CampModel;
import com.jalvovik.extend.models.travel.line.LineModel;
import com.jalvovik.haiertravel.camp.CampDetailActivity;
import com.jalvovik.haiertravel.line.LineDetailActivity;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.utils.SizeUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说明：需求提交成功
 */

public class CustomResultActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Extras of the launching intent, read once in onCreate; they must be present, because
     * getStringArrayList is called on them without a check.
     */
    private Bundle args;
    /**
     * City names sent with every request; refreshView iterates it directly, so it must not be
     * null.
     */
    private List<String> argsList;
    /**
     * Parsed results. refreshData clears it at the start of each response, and changeLayout and
     * refreshList read its size and contents.
     */
    private List<FavoriteModel> lstData;

    /**
     * Pull-to-refresh container whose spinner marks a request in flight; refreshData disables it
     * after any successful HTTP response.
     */
    private SwipeRefreshLayout refreshableView;
    /**
     * Card container that refreshList empties and refills with one inflated item per entry of
     * lstData.
     */
    private LinearLayout mRecyclerView;
    private RelativeLayout btnBack;

    private TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HelperMethod.setFullScreen(this);
        this.setContentView(R.layout.activity_custom_result);

        // The extras must be read before initView, because initView ends by posting refreshView,
        // which reads argsList.
        this.args = this.getIntent().getExtras();
        this.argsList = this.args.getStringArrayList("list");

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

        // Releases the drawables that initBackground attached, using the same views, plus the
        // activity-level bitmap cleanup.
        gcBackground();
    }

    /**
     * 初始化View
     */
    private void initView() {
        this.refreshableView = this.findViewById(R.id.refreshable_view);
        this.mRecyclerView = this.findViewById(R.id.content_view);
        this.btnBack = this.findViewById(R.id.btn_back);
        this.txtTitle = this.findViewById(R.id.txt_title);

        // Runs after btnBack is assigned, because initBackground reads btnBack's first child.
        initBackground();

        // Created before initData, since changeLayout(true) goes on to refreshList, which reads
        // lstData.size().
        this.lstData = new ArrayList<>();

        this.refreshableView.setColorSchemeResources(R.color.color_50b100);
        // Spinner end offset of 150 px, with no scaling animation.
        this.refreshableView.setProgressViewEndTarget(false, 150);

        // Hides both the tips and the list panels until the first response arrives.
        initData();

        this.btnBack.setOnClickListener(this);

        // Deferring the first load until the view is laid out lets setRefreshing(true) inside
        // refreshView actually show the spinner.
        this.refreshableView.post(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });

        // A pull re-sends the same request. After a successful response refreshData disables the
        // layout, so pulling stays available only after an error or a cancel.
        this.refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView();
            }
        });
    }

    /**
     * 初始化图片
     */
    private void initBackground() {
        // Each container's first child receives its image; gcBackground must clear exactly the
        // same set of views.
        HelperMethod.setBackgroundDrawable(getActivity(),
                btnBack.getChildAt(0), R.drawable.action_back2);

        HelperMethod.setBackgroundDrawable(getActivity(),
                ((LinearLayout) findViewById(R.id.layout0)).getChildAt(0), R.drawable.img_custom_result0);
        HelperMethod.setBackgroundDrawable(getActivity(),
                ((LinearLayout) findViewById(R.id.layout1)).getChildAt(0), R.drawable.img_custom_result1);
        HelperMethod.setBackgroundDrawable(getActivity(),
                ((LinearLayout) findViewById(R.id.layout2)).getChildAt(0), R.drawable.img_custom_result2);
        HelperMethod.setBackgroundDrawable(getActivity(),
                ((LinearLayout) findViewById(R.id.layout3)).getChildAt(0), R.drawable.img_custom_result3);
        HelperMethod.setBackgroundDrawable(getActivity(),
                ((LinearLayout) findViewById(R.id.layout4)).getChildAt(0), R.drawable.img_custom_result4);

    }

    /**
     * 清理图片
     */
    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));

        HelperMethod.clearBackgroundDrawable(((LinearLayout) findViewById(R.id.layout0)).getChildAt(0));
        HelperMethod.clearBackgroundDrawable(((LinearLayout) findViewById(R.id.layout1)).getChildAt(0));
        HelperMethod.clearBackgroundDrawable(((LinearLayout) findViewById(R.id.layout2)).getChildAt(0));
        HelperMethod.clearBackgroundDrawable(((LinearLayout) findViewById(R.id.layout3)).getChildAt(0));
        HelperMethod.clearBackgroundDrawable(((LinearLayout) findViewById(R.id.layout4)).getChildAt(0));

        HelperMethod.clearBitmapDrawable(getActivity());
    }

    /**
     * 初始化数据
     */
    private void initData() {
        txtTitle.setText("需求提交成功");
        changeLayout(true);
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener.
        if (v.getId() == R.id.btn_back) {
            getActivity().onBackPressed();
        }
    }

    /**
     * 刷新
     */
    private void refreshView() {
        refreshableView.setRefreshing(true);

        Map<String, String> map = new HashMap<>();
        // Joins the city names with "|", for example ["Qingdao", "Jinan"] becomes "Qingdao|Jinan";
        // an empty list sends an empty string.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < argsList.size(); i++) {
            if (sb.length() > 0) {
                sb.append("|");
            }
            sb.append(argsList.get(i));
        }
        map.put("cityName", sb.toString());

        VolleyRequest.StringRequestPost("http://travel.example/sindar/smartourist/app/interfaces/travel/findAllProductByCountry",
                new VolleyListener<String>() {
            @Override
            public void onSuccess(String t) {
                // refreshData stops the spinner itself, in its finally block.
                refreshData(t);
            }

            @Override
            public void onError(VolleyError error) {
                // On error or cancel the existing lstData is kept and refresh stays enabled, and
                // changeLayout(false) shows the tips if nothing was loaded before.
                refreshableView.setRefreshing(false);
                Functions.ShowExceptionLog(
                        "异常：" + getActivity().getClass().getSimpleName() + " --> refreshView()方法");
                error.printStackTrace();

                changeLayout(false);
            }

            @Override
            public void onCancel() {
                refreshableView.setRefreshing(false);

                changeLayout(false);
            }
        }, map);
    }

    /**
     * 刷新结果
     */
    private void refreshData(String t) {
        try {
            // Clearing first means a response that is not "T", or one that fails to parse at its
            // first item, leaves an empty list, so the tips panel appears.
            lstData.clear();

            JSONObject json = new JSONObject(t);
            // Only a success flag of "T", in any letter case, fills the list. Any other value
            // skips parsing, and a missing key throws into the catch block below.
            if (json.getString("success").equalsIgnoreCase("T")) {
                JSONArray jsonArray = json.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    FavoriteModel fm = new FavoriteModel();
                    fm.setId(jsonObject.getString("id"));
                    // objType decides the case in the switch below and later the card layout and
                    // target screen.
                    fm.setType(HelperMethod.dealInt(jsonObject, "objType"));
                    fm.setModelId(jsonObject.getString("objId"));
                    fm.setModelTitle(jsonObject.getString("objName"));
                    fm.setModelImage(HelperMethod.dealImagePath(jsonObject.getString("objImage")));

                    switch (fm.getType()) {
                        case 1: {
                            LineModel line = new LineModel();
                            line.setDays(HelperMethod.dealInt(jsonObject, "days"));
                            line.setPlaceTo(jsonObject.getString("destination"));
                            line.setPrice(HelperMethod.dealDouble(jsonObject, "checkPrice"));

                            // isNull is also true when the key is absent, so routes without
                            // labelList keep whatever types LineModel starts with.
                            if (!jsonObject.isNull("labelList")) {
                                JSONArray array = jsonObject.getJSONArray("labelList");
                                List<TypeModel> list = new ArrayList<>();
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject json1 = array.getJSONObject(j);

                                    TypeModel model = new TypeModel();
                                    model.setId(json1.getString("productLabelId"));
                                    model.setName(json1.getString("productLabelName"));

                                    // Labels with empty names are dropped, so they never produce
                                    // empty chips.
                                    if (!TextUtils.isEmpty(model.getName())) {
                                        list.add(model);
                                    }
                                }
                                line.setTypes(list);
                            }

                            fm.setLine(line);

                            break;
                        }
                        case 2: {
                            CampModel camp = new CampModel();

                            // Both comma-separated strings are needed and are paired by index,
                            // stopping at the shorter one. For example "1,2,3" and "Sea,Forest"
                            // give two types.
                            if (!jsonObject.isNull("typesId") && !jsonObject.isNull("typesName")) {
                                String[] typesId = jsonObject.getString("typesId").split(",");
                                String[] typesName = jsonObject.getString("typesName").split(",");
                                List<TypeModel> list = new ArrayList<>();
                                for (int j = 0; j < typesId.length && j < typesName.length; j++) {
                                    TypeModel model = new TypeModel();
                                    model.setId(typesId[j]);
                                    model.setName(typesName[j]);

                                    if (!TextUtils.isEmpty(model.getName())) {
                                        list.add(model);
                                    }
                                }
                                camp.setTypes(list);
                            }

                            fm.setCamp(camp);

                            break;
                        }
                        // Any objType other than 1 or 2 skips lstData.add, so refreshList and the
                        // click handler only ever see those two types.
                        default:
                            // 未知类型不加入列表
                            continue;
                    }
                    lstData.add(fm);
                }
            }
        } catch (Exception e) {
            Functions.ShowExceptionLog(
                    "异常：" + getActivity().getClass().getSimpleName() + " --> refreshData()方法");
            e.printStackTrace();
        } finally {
            // Runs on every outcome: the spinner stops, pull-to-refresh is switched off, and the
            // panels and cards are redrawn.
            refreshableView.setRefreshing(false);
            refreshableView.setEnabled(false);

            changeLayout(false);
        }
    }

    /**
     * 切换显示内容
     *
     * @param isInit 是否为初始状态（提示与列表均不显示）
     */
    private void changeLayout(boolean isInit) {
        // isInit hides both panels. Otherwise the tips show only for an empty list and the list
        // panel only for a non-empty one.
        findViewById(R.id.layout_tips).setVisibility(!isInit && lstData.size() <= 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_list).setVisibility(!isInit && lstData.size() > 0 ? View.VISIBLE : View.GONE);

        refreshList();

    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // Removing the old cards first prevents duplicates when refreshList runs again after
        // another response.
        mRecyclerView.removeAllViews();

        for (int i = 0; i < lstData.size(); i++) {
            final FavoriteModel model = lstData.get(i);

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_search, null);
            CardView cardView = view.findViewById(R.id.cardView);
            LinearLayout mLayout = view.findViewById(R.id.layout);
            mLayout.removeAllViews();

            int margin = SizeUtil.dip2px(getActivity(), 10);
            // Usable card width is the screen width minus a 10dp margin minus the card's left
            // padding counted on both sides. For example, with a 1080 px screen, a 30 px margin
            // and 24 px padding: 1080 - 30 - 48 = 1002.
            int windowWidth = SizeUtil.getWindowScreen(getActivity())[0] - margin - cardView.getPaddingLeft() * 2;
            switch (model.getType()) {
                case 1: {
                    View childView = LayoutInflater.from(getActivity()).inflate(R.layout.include_layout_search_1, null);

                    ImageView imgImage = childView.findViewById(R.id.img);
                    ImageView imgAddress = childView.findViewById(R.id.img_place);
                    TextView txtName = childView.findViewById(R.id.txt_title);
                    TextView txtAddress = childView.findViewById(R.id.txt_place);
                    TextView txtPrice = childView.findViewById(R.id.txt_price);
                    LinearLayout mLabel = childView.findViewById(R.id.layout);

                    HelperMethod.loadImage(getActivity(), imgImage, model.getModelImage(), true);
                    HelperMethod.setAdapterBitmapDrawable(getActivity(), imgAddress,
                            R.drawable.img_address1);
                    txtName.setText(model.getModelTitle());

                    // The price row is hidden when the price is not above zero.
                    txtPrice.setText(HelperMethod.getMoneyNoUnit(model.getLine().getPrice()));

                    // Builds the subtitle from destination and day count, with " | " added only
                    // when both exist, for example "Qingdao | " followed by the days text. If both
                    // are missing, the row becomes INVISIBLE, keeping its space.
                    StringBuffer sb = new StringBuffer();
                    if (!TextUtils.isEmpty(model.getLine().getPlaceTo())) {
                        sb.append(model.getLine().getPlaceTo());
                    }
                    if (sb.length() > 0 && model.getLine().getDays() > 0) {
                        sb.append(" | ");
                    }
                    if (model.getLine().getDays() > 0) {
                        sb.append(model.getLine().getDaysGBK());
                    }
                    txtAddress.setText(sb.toString());

                    ((LinearLayout) txtPrice.getParent()).setVisibility(model.getLine().getPrice() > 0 ? View.VISIBLE : View.GONE);

                    ((LinearLayout) txtAddress.getParent()).setVisibility(
                            sb.length() > 0 ? View.VISIBLE : View.INVISIBLE);

                    // measure(0, 0) measures the title unconstrained before layout, so its height
                    // can be subtracted from the 70dp label area.
                    txtName.measure(0, 0);
                    // Leaves room for two 70dp spans beside the labels.
                    int labelWidth = windowWidth - SizeUtil.dip2px(getActivity(), 70 * 2);
                    int labelHeight = SizeUtil.dip2px(getActivity(), 70) - txtName.getMeasuredHeight();

                    HelperMethod.loadLabelList(getActivity(), mLabel, model.getLine().getTypes(), labelWidth, labelHeight);

                    mLayout.addView(childView);

                    break;
                }

                case 2: {
                    View childView = LayoutInflater.from(getActivity()).inflate(R.layout.include_layout_search_22, null);

                    ImageView imgImage = childView.findViewById(R.id.img);
                    TextView txtName = childView.findViewById(R.id.txt_title);
                    LinearLayout mLabel = childView.findViewById(R.id.layout);

                    HelperMethod.loadImage(getActivity(), imgImage, model.getModelImage(), true);
                    txtName.setText(model.getModelTitle());

                    txtName.measure(0, 0);
                    int labelWidth = windowWidth - SizeUtil.dip2px(getActivity(), 70 * 2);
                    // Camp cards give their labels a 100dp-high area instead of 70dp.
                    int labelHeight = SizeUtil.dip2px(getActivity(), 100) - txtName.getMeasuredHeight();

                    HelperMethod.loadLabelList(getActivity(), mLabel, model.getCamp().getTypes(), labelWidth, labelHeight);

                    mLayout.addView(childView);

                    break;
                }
            }

            // The listener captures this card's model, so each card opens its own item.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Class<?> cls = null;
                    Bundle bundle = new Bundle();
                    switch (model.getType()) {
                        case 1: {
                            // Only the item id is passed on, wrapped in a new LineModel, for the
                            // detail screen to use.
                            bundle.putParcelable("model", new LineModel(model.getModelId()));
                            cls = LineDetailActivity.class;
                            break;
                        }
                        case 2: {
                            bundle.putParcelable("model", new CampModel(model.getModelId()));
                            cls = CampDetailActivity.class;
                            break;
                        }
                    }

                    if (cls != null) {
                        HelperActivity.startActivity(getActivity(), bundle, cls);
                        // Finishing here means going back from the detail screen skips this result
                        // screen.
                        getActivity().finish();
                    }
                }
            });

            mRecyclerView.addView(view);
        }
    }

    /**
     * ========================================================
     * desc   : 生成测试数据（调试用）
     * ========================================================
     */
    private void createJsonTest() {
        try {
            // Builds ten random items in the server's response shape and feeds them to
            // refreshData, so parsing and rendering can run without the network.
            Random random = new Random();
            Calendar now = Calendar.getInstance();

            TypeModel[] TYPES = new TypeModel[]{
                    new TypeModel("1", "", "旅行"),
                    new TypeModel("2", "", "营地")
            };

            String[] LABEL_LIST = new String[]{"海岛型", "森林型", "山地型", "平原型", "亲子类", "团建类", "游学类", "训练类"};

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < 10; i++) {
                now.add(Calendar.DAY_OF_MONTH, -1);

                // Each item is randomly a route ("1") or a camp ("2"), the only two types that
                // refreshData keeps.
                TypeModel type = TYPES[random.nextInt(TYPES.length)];

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", i);
                jsonObject.put("objType", type.getId());
                jsonObject.put("objId", i);
                jsonObject.put("objName", "推荐的" + type.getName());
                jsonObject.put("objImage", "camp.jpg");

                JSONArray jsonObject1 = new JSONArray();
                switch (Integer.valueOf(type.getId())) {
                    case 1: {
                        jsonObject.put("days", random.nextInt(10) + 1);
                        jsonObject.put("destination", "山东省青岛市");
                        jsonObject.put("checkPrice", random.nextInt(9999));

                        // The loop bound is drawn again on every pass, so the label count varies;
                        // labels are taken in order from the start of LABEL_LIST.
                        for (int j = 0; j < random.nextInt(LABEL_LIST.length); j++) {
                            JSONObject labelJson = new JSONObject();
                            labelJson.put("productLabelId", j);
                            labelJson.put("productLabelName", LABEL_LIST[j]);

                            jsonObject1.put(labelJson);
                        }

                        jsonObject.put("labelList", jsonObject1);

                        break;
                    }

                    case 2: {
                        StringBuffer sb1 = new StringBuffer();
                        StringBuffer sb2 = new StringBuffer();
                        // Builds parallel comma lists of ids and names, matching the
                        // typesId/typesName pairing that refreshData expects.
                        for (int j = 0; j < random.nextInt(LABEL_LIST.length); j++) {
                            if (sb1.length() > 0) {
                                sb1.append(",");
                            }
                            if (sb2.length() > 0) {
                                sb2.append(",");
                            }

                            sb1.append(j);
                            sb2.append(LABEL_LIST[j]);
                        }

                        jsonObject.put("typesId", sb1.toString());
                        jsonObject.put("typesName", sb2.toString());

                        break;
                    }
                }

                jsonArray.put(jsonObject);
            }

            JSONObject json = new JSONObject();
            // A random "T" or "F" exercises both the filled-list and the empty-list branches.
            json.put("success", random.nextBoolean() ? "T" : "F");
            json.put("message", "");
            json.put("data", jsonArray);

            refreshData(json.toString());
        } catch (Exception e) {
            // Only reached when building the test JSON fails; refreshData handles its own
            // exceptions.
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog(
                    "异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTest()方法");
            e.printStackTrace();
        }
    }

    /**
     * 获取当前Activity
     */
    private Activity getActivity() {
        // Gives the anonymous listeners and runnables the activity, since "this" inside them
        // refers to the listener.
        return CustomResultActivity.this;
    }

}
