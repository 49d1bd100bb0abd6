/*
 * Runs a keyword search screen. Before a query it shows hot keywords and saved history as wrapped
 * label rows; after a query it posts the keyword, parses the JSON reply into items of four types
 * and lists them under type tabs. Text edits (after a one-second delay) and the keyboard search
 * action both go through refreshView, whose reply reaches refreshData. refreshData fills lstData
 * and, through showResult and showTab, picks the visible tabs and the selected one, and
 * refreshSubView copies the matching items into lstModel for the adapter. Tapping a label puts its
 * text in the field, which starts the same search path, and tapping a result opens the detail
 * screen for its type.
 */
package com.jalvovik.haiertravel.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.adapters.search.SearchViewAdapter;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.personal.FavoriteModel;
import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.extend.models.travel.camp.CampModel;
import com.jalvovik.extend.models.travel.line.LineModel;
import com.jalvovik.extend.models.travel.travel.TravelsModel;
import com.jalvovik.haiertravel.camp.CampDetailActivity;
import com.jalvovik.haiertravel.line.LineDetailActivity;
import com.jalvovik.haiertravel.travels.StrategyDetailActivity;
import com.jalvovik.haiertravel.travels.TravelsDetailActivity;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.interfaces.OnItemClickListener;
import com.tools.utils.InputMethodManagerUtil;
import com.tools.utils.SizeUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;
import com.tools.views.LoadingDialogView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity implements OnClickListener {
    private InputMethodManagerUtil immUtil;
    private RecyclerView mRecyclerView;
    private RelativeLayout btnBack;
    private EditText txtSearch;
    private LinearLayout layoutHot;
    private LinearLayout layoutHistory;
    private RelativeLayout btnClear;
    private TextView btnReload;

    /**
     * Every item parsed from the last reply, across all types. refreshData clears and refills it,
     * and showTab clears it when no tab has data.
     */
    private List<FavoriteModel> lstData;
    /**
     * The items of lstData that belong to the selected tab. refreshSubView rebuilds this list in
     * place and then notifies the adapter that was given it.
     */
    private List<FavoriteModel> lstModel;
    private SearchViewAdapter adapter;

    /**
     * The three tab buttons in screen order. initData tags them "1", "2" and "3,4" by index, and
     * showTab selects the first visible one in this order.
     */
    private List<RelativeLayout> lstLayouts;
    /**
     * Tag of the selected tab, or an empty string when none is selected. refreshSubView matches
     * item types against it by substring, so "3,4" takes types 3 and 4 and an empty tag takes
     * nothing.
     */
    private String currentTab = "";
    /**
     * Trimmed keyword of the request whose reply is being handled; onSuccess sets it just before
     * calling refreshData.
     */
    private String searchedText = "";
    /**
     * Set in onDestroy so that the delayed refreshes posted by the text watcher do nothing once
     * the screen is gone.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(getActivity());
        setContentView(R.layout.activity_search);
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
        destroyed = true;
        gcBackground();
    }

    private Activity getActivity() {
        return this;
    }

    /**
     * Finds the views, sets up the adapter over lstModel, fills the initial state, then wires the
     * listeners. initData must run after lstLayouts and the adapter exist, because it reads the
     * tab tags and, through showErrorOrEmpty, showTab and refreshSubView, ends in an adapter
     * refresh.
     */
    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.content_view);
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        txtSearch = (EditText) findViewById(R.id.txt_search);
        layoutHot = (LinearLayout) findViewById(R.id.layout_hot);
        layoutHistory = (LinearLayout) findViewById(R.id.layout_history);
        btnClear = (RelativeLayout) findViewById(R.id.btn_clear);
        btnReload = (TextView) findViewById(R.id.btn_reload);
        lstLayouts = new ArrayList<>();
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab1));
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab2));
        lstLayouts.add((RelativeLayout) findViewById(R.id.btn_tab3));
        // Uses btnBack and btnClear, so it has to come after they are found.
        initBackground();
        //绑定数据
        lstData = new ArrayList<>();
        lstModel = new ArrayList<>();
        adapter = new SearchViewAdapter(getActivity(), lstModel);
        // 设置布局管理器
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // 设置adapter
        mRecyclerView.setAdapter(adapter);
        immUtil = new InputMethodManagerUtil(getActivity());
        //初始化数据
        initData();
        //事件
        btnBack.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnReload.setOnClickListener(this);
        for (int i = 0; i < lstLayouts.size(); i++) {
            lstLayouts.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab that is already selected returns at once, so the list is not
                    // rebuilt for no change.
                    if (currentTab.equals(v.getTag())) {
                        return;
                    }
                    changeTabButton(String.valueOf(v.getTag()));
                }
            });
        }
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes lstModel, the filtered list the adapter shows, not lstData.
                FavoriteModel model = lstModel.get(position);
                Class toClass = null;
                Bundle bundle = new Bundle();
                // Types 1 and 2 open line and camp details; types 3 and 4 both pass a TravelsModel
                // but open different screens. Only the id is set on the model passed along. Any
                // other type leaves toClass null, and nothing opens.
                switch (model.getType()) {
                    case 1:
                        toClass = LineDetailActivity.class;
                        bundle.putParcelable("model", new LineModel(model.getModelId()));
                        break;
                    case 2:
                        toClass = CampDetailActivity.class;
                        bundle.putParcelable("model", new CampModel(model.getModelId()));
                        break;
                    case 3:
                        toClass = TravelsDetailActivity.class;
                        bundle.putParcelable("model", new TravelsModel(model.getModelId()));
                        break;
                    case 4:
                        toClass = StrategyDetailActivity.class;
                        bundle.putParcelable("model", new TravelsModel(model.getModelId()));
                        break;
                }
                if (toClass != null) {
                    HelperActivity.startActivityForResult(getActivity(), bundle, toClass, 1000);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit posts its own one-second delayed run, and earlier runs are not
                // cancelled, so a burst of edits gives one refresh per edit. Each run reads the
                // field's text at the time it runs. Text set by a label tap also comes through
                // here.
                txtSearch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A run can still fire after the activity is destroyed, and this check
                        // keeps it from starting a request then.
                        if (destroyed) {
                            return;
                        }
                        HelperMethod.clearFocus(immUtil, txtSearch);
                        refreshView();
                    }
                }, 1000);
            }
        });
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search action refreshes at once, without the delay; returning true
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    HelperMethod.clearFocus(immUtil, txtSearch);
                    refreshView();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Sets drawables on the first child of each button container and on the glass icon.
     * gcBackground clears these same views in onDestroy.
     */
    private void initBackground() {
        HelperMethod.setBackgroundDrawable(
                getActivity(),
                btnBack.getChildAt(0),
                R.drawable.action_close3
        );
        HelperMethod.setBackgroundDrawable(
                getActivity(),
                btnClear.getChildAt(0),
                R.drawable.action_delete2
        );
        HelperMethod.setBackgroundDrawable(
                getActivity(),
                findViewById(R.id.img_glass),
                R.drawable.action_search2
        );
    }

    /**
     * Clears what initBackground set, plus the empty-state image, then the activity-level bitmaps
     * through HelperMethod. It runs from onDestroy after destroyed is set.
     */
    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnClear.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(findViewById(R.id.img_glass));
        HelperMethod.clearBackgroundDrawable(findViewById(R.id.img_empty));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        // The tags must be set before showErrorOrEmpty runs, since showTab builds its map from
        // them and changeTabButton compares against them. The tag "3,4" makes the third tab hold
        // both types 3 and 4.
        lstLayouts.get(0).setTag("1");
        lstLayouts.get(1).setTag("2");
        lstLayouts.get(2).setTag("3,4");
        refreshListHot();
        // With no argument the list container is hidden. Because the field is still empty,
        // showResult shows the initial keyword section.
        showErrorOrEmpty();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_clear:
                // Empties the stored history by saving an empty list, then redraws the history
                // rows. With no entries, loadLabelList hides the history section.
                List<String> lstHistory = HelperShared.getSearchHistory();
                lstHistory.clear();
                HelperShared.setSearchHistory(lstHistory);
                refreshListHistory();
                break;
            case R.id.btn_reload:
                refreshView();
                break;

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // On each touch down, the keyboard is hidden and focus dropped when
            // immUtil.isShouldHideKeyboard approves. The event is still passed to super in every
            // case, so the tap also reaches its target.
            case MotionEvent.ACTION_DOWN:
                View v = getCurrentFocus();
                if (immUtil.isShouldHideKeyboard(v, ev)) {
                    immUtil.hideKeyboard(v.getWindowToken());
                    v.clearFocus();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void refreshView() {
        // A blank or whitespace-only field sends nothing and shows the initial hot and history
        // view instead.
        if (TextUtils.isEmpty(txtSearch.getText().toString().trim())) {
            showResult();
            return;
        }
        // The untrimmed text is posted as the "key" parameter; only searchedText is trimmed. key
        // and dialog are final so the callbacks can use them.
        final String key = txtSearch.getText().toString();
        //弹出进度框
        final LoadingDialogView dialog = LoadingDialogView.LoadingDialog(
                getActivity(),
                new boolean[]{false}
        );
        //接口
        String url = "http://app.example/sindar/smartourist/app/interfaces/other/getSearch";
        //提交数据
        VolleyRequest.StringRequestPost(url, new VolleyListener<String>() {
            @Override
            public void onSuccess(String response) {
                dialog.dismiss();
                // This has to be set before refreshData, because refreshData's finally block reads
                // it.
                searchedText = key.trim();
                refreshData(response);
            }

            @Override
            public void onError(VolleyError error) {
                dialog.dismiss();
                // 1 marks a failure: the list is hidden and the error view is shown. refreshData
                // is not reached, so lstData keeps the previous items and no history is saved.
                showErrorOrEmpty(1);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshView()方法");
                error.printStackTrace();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                // With 2, the list stays visible if lstData still holds items from an earlier
                // reply; otherwise the empty view appears.
                showErrorOrEmpty(2);
            }
        }, new HashMap<String, String>() {{
            put("key", key);
        }});
    }

    /**
     * Rebuilds lstData from a reply shaped as {success, data:[...]}. A success value other than
     * "T" (in any case) leaves lstData empty. If a field is missing or has the wrong type, the
     * exception ends the loop, and lstData keeps only the items parsed before that one.
     */
    private void refreshData(String response) {
        try {
            lstData.clear();
            JSONObject result = new JSONObject(response);
            if (result.getString("success").equalsIgnoreCase("T")) {
                JSONArray array = result.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    FavoriteModel model = new FavoriteModel();
                    model.setId(object.getString("id"));
                    model.setType(HelperMethod.dealInt(object, "objType"));
                    model.setModelId(object.getString("objId"));
                    model.setModelTitle(object.getString("objName"));
                    model.setModelImage(HelperMethod.dealImagePath(object.getString("objImage")));
                    // Each type fills its own sub-model; the common fields above are set for every
                    // type first.
                    switch (model.getType()) {
                        case 1:
                            LineModel lineModel = new LineModel();
                            lineModel.setDays(HelperMethod.dealInt(object, "days"));
                            lineModel.setPlaceTo(object.getString("destination"));
                            lineModel.setPrice(HelperMethod.dealDouble(object, "checkPrice"));
                            // When labelList is absent or JSON null, no types are set on the line
                            // model. Labels with an empty name are dropped.
                            if (!object.isNull("labelList")) {
                                JSONArray subArray = object.getJSONArray("labelList");
                                List<TypeModel> lstTypes = new ArrayList<>();
                                for (int j = 0; j < subArray.length(); j++) {
                                    JSONObject subObject = subArray.getJSONObject(j);
                                    TypeModel labelModel = new TypeModel();
                                    labelModel.setId(subObject.getString("productLabelId"));
                                    labelModel.setName(subObject.getString("productLabelName"));
                                    if (!TextUtils.isEmpty(labelModel.getName())) {
                                        lstTypes.add(labelModel);
                                    }
                                }
                                lineModel.setTypes(lstTypes);
                            }
                            model.setLine(lineModel);
                            break;
                        case 2:
                            CampModel campModel = new CampModel();
                            // Camp labels come as two comma lists paired by index and cut to the
                            // shorter one. For example, typesId "1,2,3" with typesName "A,B" gives
                            // two labels, (1,A) and (2,B). Both fields must be present and
                            // non-null, or no types are set.
                            if (!object.isNull("typesId") && !object.isNull("typesName")) {
                                String[] array2 = object.getString("typesId").split(",");
                                String[] array3 = object.getString("typesName").split(",");
                                List<TypeModel> lstTypes = new ArrayList<>();
                                for (int j = 0; j < array2.length && j < array3.length; j++) {
                                    TypeModel labelModel = new TypeModel();
                                    labelModel.setId(array2[j]);
                                    labelModel.setName(array3[j]);
                                    if (!TextUtils.isEmpty(labelModel.getName())) {
                                        lstTypes.add(labelModel);
                                    }
                                }
                                campModel.setTypes(lstTypes);
                            }
                            model.setCamp(campModel);
                            break;
                        case 3:
                        case 4:
                            TravelsModel travelsModel = new TravelsModel();
                            // Only type 3 carries an author name and picture; type 4 reads just
                            // the counts and the labels.
                            if (model.getType() == 3) {
                                travelsModel.setPersonName(object.getString("nickname"));
                                travelsModel.setPersonImage(HelperMethod.dealImagePath(object.getString("manPicture")));
                            }
                            travelsModel.setNumBrowse(HelperMethod.dealInt(object, "viewNum"));
                            travelsModel.setNumLike(HelperMethod.dealInt(object, "likeNum"));
                            if (!object.isNull("labelList")) {
                                JSONArray subArray = object.getJSONArray("labelList");
                                List<TypeModel> lstTypes = new ArrayList<>();
                                for (int j = 0; j < subArray.length(); j++) {
                                    JSONObject subObject = subArray.getJSONObject(j);
                                    // Unlike the line labels, these use the keys id and name and
                                    // are kept even when the name is empty.
                                    lstTypes.add(new TypeModel(subObject.getString("id"), "", subObject.getString("name")));
                                }
                                travelsModel.setTypes(lstTypes);
                            }
                            model.setTravels(travelsModel);
                            break;
                        // The continue applies to the enclosing for loop, so an unknown type skips
                        // the add below instead of just leaving the switch.
                        default:
                            // unknown types are not listed
                            continue;
                    }
                    lstData.add(model);
                }
            }
        } catch (Exception e) {
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshData()方法");
            e.printStackTrace();
        } finally {
            // This runs even when parsing fails or success is not "T", so every completed request
            // records the query in the history. The query is the one sent with the request,
            // trimmed, and stored only once.
            String text = searchedText;
            List<String> lstHistory = HelperShared.getSearchHistory();
            if (!lstHistory.contains(text)) {
                lstHistory.add(text);
            }
            HelperShared.setSearchHistory(lstHistory);
            // showResult redraws the tabs and selects the first tab with data. showErrorOrEmpty(2)
            // then shows either the list or the empty view, depending on whether lstData is empty.
            showResult();
            showErrorOrEmpty(2);
        }
    }

    /**
     * Copies each item whose type appears in currentTab. For example, with tab "3,4" and lstData
     * types [1, 3, 4, 2], lstModel becomes the items of types 3 and 4, in that order.
     */
    private void refreshSubView() {
        lstModel.clear();
        for (FavoriteModel model : lstData) {
            if (currentTab.contains(String.valueOf(model.getType()))) {
                lstModel.add(model);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void changeTabButton(String type) {
        // The new tab is stored first so that refreshSubView filters by it.
        currentTab = type;
        for (int i = 0; i < lstLayouts.size(); i++) {
            RelativeLayout layout = lstLayouts.get(i);
            // Each tab holds a RelativeLayout whose child 0 is the label and child 1 the selection
            // marker, and this code depends on that child order.
            TextView textView = (TextView) ((RelativeLayout) layout.getChildAt(0)).getChildAt(0);
            // An empty type matches no tag, so every tab is drawn unselected.
            boolean isSelect = type.equals(layout.getTag());
            textView.setTextColor(getResources().getColor(isSelect ? R.color.font_content : R.color.font_title));
            ((RelativeLayout) layout.getChildAt(0)).getChildAt(1).setVisibility(isSelect ? View.VISIBLE : View.GONE);
        }
        refreshSubView();
    }

    private void showResult() {
        // A field that is empty after trimming shows the initial section and hides the results.
        // The tabs and the history rows are redrawn either way.
        boolean isInit = TextUtils.isEmpty(txtSearch.getText().toString().trim());
        findViewById(R.id.layout_init).setVisibility(isInit ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_list).setVisibility(isInit ? View.GONE : View.VISIBLE);
        showTab();
        refreshListHistory();
    }

    /**
     * Marks which tags have at least one item, shows only those tabs, hides the whole tab bar when
     * one or none is visible, and selects the first visible tab. For example, lstData types [2, 4]
     * make tabs "2" and "3,4" visible, count 2 keeps the bar shown, and "2" (index 1) is selected.
     */
    private void showTab() {
        //获取TabList
        Map<String, Boolean> hasList = new LinkedHashMap<>();
        for (int i = 0; i < lstLayouts.size(); i++) {
            hasList.put(String.valueOf(lstLayouts.get(i).getTag()), false);
        }
        //查看是否有数据
        for (int i = 0; i < lstData.size(); i++) {
            FavoriteModel model = lstData.get(i);
            String key = "";
            // Types 3 and 4 both count toward the shared "3,4" tab; any other type counts toward
            // the tag equal to its number.
            switch (model.getType()) {
                case 3:
                case 4:
                    key = "3,4";
                    break;
                default:
                    key = String.valueOf(model.getType());
                    break;
            }
            // containsKey skips types that have no tab, and a tag already marked true is left as
            // it is.
            if (hasList.containsKey(key) && !hasList.get(key)) {
                hasList.put(key, true);
            }
        }
        //显示TabList
        int index = -1;
        int count = 0;
        for (int i = 0; i < lstLayouts.size(); i++) {
            RelativeLayout layout = lstLayouts.get(i);
            // Every tag was put in the map above, so this lookup always finds a value to unbox.
            boolean isVisible = hasList.get(String.valueOf(layout.getTag()));
            layout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            if (index == -1 && isVisible) {
                index = i;
            }
            if (isVisible) {
                count++;
            }
        }
        ((LinearLayout) lstLayouts.get(0).getParent()).setVisibility(count <= 1 ? View.GONE : View.VISIBLE);
        //默认选中
        if (index != -1) {
            // The selection is reset to the first visible tab on each call, so a new reply always
            // opens on its first tab with data.
            changeTabButton(String.valueOf(lstLayouts.get(index).getTag()));
        } else {
            // No tab has data, so lstData is emptied, and the empty tag selects nothing, which
            // empties lstModel as well.
            lstData.clear();
            changeTabButton("");
        }
    }

    private void refreshListHot() {
        // The usable row width is the screen width minus 30dp; loadLabelList wraps labels against
        // this value.
        int width = SizeUtil.getWindowScreen(getActivity())[0] - SizeUtil.dip2px(getActivity(), 30);
        loadLabelList(layoutHot, HelperData.lstHotSearch, width);
    }

    private void refreshListHistory() {
        int width = SizeUtil.getWindowScreen(getActivity())[0] - SizeUtil.dip2px(getActivity(), 30);
        // History is read from HelperShared on each redraw, so entries saved by refreshData or the
        // clear button show up here.
        loadLabelList(layoutHistory, HelperShared.getSearchHistory(), width);
    }

    /**
     * Lays out the strings as tappable labels in horizontal rows inside layout and starts a new
     * row when the next label would pass maxWidth. The parent section is hidden when the list is
     * empty. Each label has 10dp side and 5dp vertical padding and a 10dp gap from the label
     * before it, and rows are 10dp apart.
     */
    private void loadLabelList(final LinearLayout layout, List<String> list, int maxWidth) {
        ((LinearLayout) layout.getParent()).setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        //加载列表
        layout.removeAllViews();
        int hPadding = SizeUtil.dip2px(getActivity(), 5);
        int wPadding = SizeUtil.dip2px(getActivity(), 10);
        // i is shared by both loops. When a label does not fit, the inner loop stops without
        // advancing i, so that label is built again as the first label of the next row.
        int i = 0;
        // an item that does not fit starts the next row
        while (i < list.size()) {
            LinearLayout layoutRow = new LinearLayout(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = wPadding;
            layoutRow.setLayoutParams(params);
            layoutRow.setOrientation(LinearLayout.HORIZONTAL);
            int width = 0;
            for (; i < list.size(); i++) {
                final String item = list.get(i);
                //按钮
                TextView btnItem = new TextView(getActivity());
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The first label in a row gets no left gap, which is why the gap depends on the
                // row's current child count.
                params2.leftMargin = (layoutRow.getChildCount() == 0 ? 0 : wPadding);
                btnItem.setLayoutParams(params2);
                btnItem.setPadding(wPadding, hPadding, wPadding, hPadding);
                btnItem.setBackgroundResource(R.drawable.panel_border_label);
                btnItem.setTextSize(13);
                btnItem.setTextColor(getResources().getColor(R.color.font_title));
                btnItem.setText(item);
                btnItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txtSearch.setText(item);
                    }
                });
                // measure(0, 0) passes unspecified specs, which gives the label's natural width
                // before it has a parent.
                btnItem.measure(0, 0);
                width += btnItem.getMeasuredWidth() + (layoutRow.getChildCount() == 0 ? 0 : wPadding);
                // A label only overflows when the row already has one, so a first label wider than
                // maxWidth is still placed alone and the outer loop keeps advancing. Example, with
                // maxWidth 300 and a 20px gap: widths 120 and 120 give totals 120 and 260, and
                // both are added; a third 120 makes 400, so the loop breaks and that label starts
                // the next row.
                if (width > maxWidth && layoutRow.getChildCount() > 0) {
                    break;
                } else {
                    layoutRow.addView(btnItem);
                }
            }
            layout.addView(layoutRow);
        }
    }

    /**
     * With no argument, hides the result list and passes false to the helper. With 1, shows the
     * error view. With 2, shows the list, or the empty view if lstData is empty. Only the first
     * argument is read, and the method ends in showResult, so the sections and tabs are redrawn as
     * well.
     */
    private void showErrorOrEmpty(int... types) {
        // types[0] == 1 marks a failed request
        boolean isError = false, isEmpty = false;
        if (types.length > 0) {
            isError = types[0] == 1;
            isEmpty = lstData.size() == 0;
        }
        ((LinearLayout) mRecyclerView.getParent().getParent()).setVisibility(isError || isEmpty || types.length <= 0 ? View.GONE : View.VISIBLE);
        HelperMethod.showErrorOrEmpty(
                getWindow().getDecorView(),
                isError || isEmpty,
                isError ? -1 : 9
        );
        showResult();
    }

    /**
     * Builds a reply of ten random items of types 1 to 4, in the shape refreshData reads, and
     * passes it to refreshData, so the parsing and list code runs without a network request. Any
     * exception shows a short toast and is logged.
     */
    private void createJsonTest() {
        try {
            Random random = new Random();
            Calendar calendar = Calendar.getInstance();
            TypeModel[] typeList = new TypeModel[]{
                    new TypeModel("1", "", "旅行"),
                    new TypeModel("2", "", "营地"),
                    new TypeModel("3", "", "游记"),
                    new TypeModel("4", "", "攻略")
            };
            String[] typeName = new String[]{
                    "海岛型",
                    "森林型",
                    "山地型",
                    "平原型",
                    "亲子类",
                    "团建类",
                    "游学类",
                    "训练类"
            };
            JSONArray array = new JSONArray();
            for (int i = 0; i < 10; i++) {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                TypeModel model = typeList[random.nextInt(typeList.length)];
                JSONObject object = new JSONObject();
                object.put("id", i);
                object.put("objType", model.getId());
                object.put("objId", i);
                object.put("objName", "搜索的" + model.getName());
                object.put("objImage", "camp.jpg");
                JSONArray subArray = new JSONArray();
                // Each type gets the fields its branch in refreshData reads. For example, a type 2
                // item with three labels gets typesId "0,1,2" and the first three names joined by
                // commas, paired by index.
                switch (Integer.valueOf(model.getId())) {
                    case 1:
                        object.put("days", random.nextInt(10) + 1);
                        object.put("destination", "山东省青岛市");
                        object.put("checkPrice", random.nextInt(9999));
                        for (int j = 0; j < random.nextInt(typeName.length); j++) {
                            JSONObject subObject = new JSONObject();
                            subObject.put("productLabelId", j);
                            subObject.put("productLabelName", typeName[j]);
                            subArray.put(subObject);
                        }
                        object.put("labelList", subArray);
                        break;
                    case 2:
                        StringBuffer buffer2 = new StringBuffer();
                        StringBuffer buffer3 = new StringBuffer();
                        for (int j = 0; j < random.nextInt(typeName.length) + 1; j++) {
                            if (buffer2.length() > 0) {
                                buffer2.append(",");
                            }
                            if (buffer3.length() > 0) {
                                buffer3.append(",");
                            }
                            buffer2.append(j);
                            buffer3.append(typeName[j]);
                        }
                        object.put("typesId", buffer2.toString());
                        object.put("typesName", buffer3.toString());
                        break;
                    case 3:
                    case 4:
                        object.put("nickname", "王大锤");
                        object.put("manPicture", "personal.jpg");
                        object.put("viewNum", random.nextInt(99999));
                        object.put("likeNum", random.nextInt(99999));
                        for (int j = 0; j < random.nextInt(typeName.length); j++) {
                            JSONObject subObject = new JSONObject();
                            subObject.put("id", j);
                            subObject.put("name", typeName[j]);
                            subArray.put(subObject);
                        }
                        object.put("labelList", subArray);
                        break;
                }
                array.put(object);
            }
            JSONObject result = new JSONObject();
            result.put("success", "T");
            result.put("message", "");
            result.put("data", array);
            // This goes through the same finally block as a real reply, so the list, tabs and
            // history are redrawn in the same way.
            refreshData(result.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTest()方法");
            e.printStackTrace();
        }
    }
}
