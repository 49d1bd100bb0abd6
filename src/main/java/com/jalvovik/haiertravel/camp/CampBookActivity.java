/*
 * Drives a camp-room booking form: it takes the camp and room choice from the launching intent,
 * loads the nightly prices for the stay, asks the server for a quote that may include a coupon,
 * and posts the order. Control runs refreshView → refreshData → refreshInfo → refreshMoneyView →
 * refreshMoneyData, and a change of rooms or coupon re-enters at refreshMoneyView. State is kept
 * mostly in view tags: txtPrice holds the summed nightly price for one room, txtRooms and
 * txtPersons the counts, txtTotalMoney the quoted total, txtTotalCoupon the applied coupon,
 * layoutDetail the coupon saving, btnCard the ID type and btnInvoice the invoice. Submitting reads
 * these tags, so it only goes ahead after a successful quote, and a created order opens either
 * payment or order detail before this screen closes with result 3003.
 */
package com.jalvovik.haiertravel.camp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.SimpleModel;
import com.jalvovik.extend.models.UserModel;
import com.jalvovik.extend.models.order.InvoiceModel;
import com.jalvovik.extend.models.order.OrderCampBookModel;
import com.jalvovik.extend.models.travel.camp.CampModel;
import com.jalvovik.extend.models.travel.camp.CouponModel;
import com.jalvovik.extend.models.travel.camp.RoomModel;
import com.jalvovik.extend.view.CampCouponView;
import com.jalvovik.haiertravel.personal.invoice.InvoiceChoiceActivity;
import com.jalvovik.haiertravel.personal.order.OrderPayActivity;
import com.jalvovik.haiertravel.personal.order.detail.OrderCampBookDetailActivity;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.utils.InputMethodManagerUtil;
import com.tools.utils.RegexUtil;
import com.tools.utils.TimeUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;
import com.tools.views.LoadingDialogView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener, and onClick dispatches on the view id.
 */
public class CampBookActivity extends AppCompatActivity implements View.OnClickListener {
    //layout参数
    private SwipeRefreshLayout refreshableView;
    private RelativeLayout btnBack;
    private TextView txtTitle;
    private TextView txtName;
    private TextView txtTime;
    private TextView txtType;
    private TextView txtPrice;
    private TextView txtRooms;
    private TextView txtPersons;
    private EditText txtPerson;
    private EditText txtPhone;
    private LinearLayout btnCard;
    private EditText txtCard;
    private LinearLayout btnCoupon;
    private LinearLayout btnInvoice;
    private TextView txtPolicy;
    private TextView txtTotalMoney;
    private TextView txtTotalCoupon;
    private RelativeLayout btnCutRooms;
    private RelativeLayout btnAddRooms;
    private RelativeLayout btnCutPersons;
    private RelativeLayout btnAddPersons;
    private RelativeLayout layoutDetail;
    private TextView txtTotalPrice;
    private TextView txtCouponPrice;
    private RelativeLayout btnClose;
    private TextView btnDetail;
    private TextView btnSubmit;
    //类参数
    private Bundle bundle;
    /**
     * Camp read from the "model" extra. It supplies the id, name and policy used in the requests
     * and the header.
     */
    private CampModel model;
    /**
     * Room category read from the "data" extra. It supplies the stay dates, the number of days,
     * the name, and the available count that caps the room counter.
     */
    private RoomModel data;
    /**
     * Raw "data" string from the last successful price load, sent unchanged as trpJson on submit.
     * A failed load leaves the previous value in place.
     */
    private String dailyPrice = "";
    /**
     * Nights that fall inside the stay, with one entry per date, rebuilt by each price load.
     */
    private List<RoomModel> lstPrice;
    /**
     * Coupons from userCouponList1 of the last quote. Both coupon lists are cleared at the start
     * of every quote response.
     */
    private List<CouponModel> lstCoupon1;
    private List<CouponModel> lstCoupon2;
    /**
     * ID types from HelperMethod. initData selects the first entry, so the list must not be empty.
     */
    private List<SimpleModel> lstCard;
    private CampCouponView mCampCouponView;
    private InputMethodManagerUtil immUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(this);
        setContentView(R.layout.activity_camp_book);
        bundle = getIntent().getExtras();
        // initData dereferences both parcelables without a null check, so the launcher has to
        // supply both extras.
        model = bundle.getParcelable("model");
        data = bundle.getParcelable("data");
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 3003 for request 20006, the invoice chooser started in onClick, is
        // handled here.
        switch (resultCode) {
            case 3003:
                switch (requestCode) {
                    case 20006:
                        if (data != null)
                            refreshInvoice((InvoiceModel) data.getParcelableExtra("data"));
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the open detail panel first, then the coupon view if it reports it closed
        // something, and finishes the activity only when neither is open.
        if (layoutDetail.getVisibility() == View.VISIBLE) {
            showDetail(false);
            return;
        }
        if (mCampCouponView != null) {
            boolean close = mCampCouponView.closeView();
            if (close)
                return;
        }
        super.onBackPressed();
        HelperMethod.onBackPressed(getActivity());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drawables set on the icons are released once the activity is destroyed.
        gcBackground();
    }

    private void initView() {
        refreshableView = findViewById(R.id.refreshable_view);
        btnBack = findViewById(R.id.btn_back);
        txtTitle = findViewById(R.id.txt_title);
        txtName = findViewById(R.id.txt_name);
        txtTime = findViewById(R.id.txt_time);
        txtType = findViewById(R.id.txt_type);
        txtPrice = findViewById(R.id.txt_price);
        txtRooms = findViewById(R.id.txt_rooms);
        txtPersons = findViewById(R.id.txt_persons);
        txtPerson = findViewById(R.id.txt_person);
        txtPhone = findViewById(R.id.txt_phone);
        btnCard = findViewById(R.id.btn_card);
        txtCard = findViewById(R.id.txt_card);
        btnCoupon = findViewById(R.id.btn_coupon);
        btnInvoice = findViewById(R.id.btn_invoice);
        txtPolicy = findViewById(R.id.txt_policy);
        txtTotalMoney = findViewById(R.id.txt_total_money);
        txtTotalCoupon = findViewById(R.id.txt_total_coupon);
        btnCutRooms = findViewById(R.id.btn_cut_rooms);
        btnAddRooms = findViewById(R.id.btn_add_rooms);
        btnCutPersons = findViewById(R.id.btn_cut_persons);
        btnAddPersons = findViewById(R.id.btn_add_persons);
        layoutDetail = findViewById(R.id.layout_detail);
        txtTotalPrice = findViewById(R.id.txt_total_price);
        txtCouponPrice = findViewById(R.id.txt_coupon_price);
        btnClose = findViewById(R.id.btn_close);
        btnDetail = findViewById(R.id.btn_detail);
        btnSubmit = findViewById(R.id.btn_submit);
        // The icons are children of views that must already be found, so this runs after the
        // findViewById calls.
        initBackground();
        lstPrice = new ArrayList<>();
        lstCoupon1 = new ArrayList<>();
        lstCoupon2 = new ArrayList<>();
        lstCard = HelperMethod.getIDCard();
        refreshableView.setColorSchemeResources(R.color.color_50b100);
        refreshableView.setProgressViewEndTarget(false, 150);
        immUtil = new InputMethodManagerUtil(getActivity());
        // initData sets the starting tags that refreshView and refreshMoneyView read later, so it
        // must run before the first load below.
        initData();
        btnBack.setOnClickListener(this);
        txtPrice.setOnClickListener(this);
        btnCard.setOnClickListener(this);
        btnCoupon.setOnClickListener(this);
        btnInvoice.setOnClickListener(this);
        btnCutRooms.setOnClickListener(this);
        btnAddRooms.setOnClickListener(this);
        btnCutPersons.setOnClickListener(this);
        btnAddPersons.setOnClickListener(this);
        layoutDetail.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnDetail.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // The first price load is posted to the view's queue instead of being called directly, so
        // it starts after onCreate has returned and the spinner can be shown.
        refreshableView.post(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });
        // A pull-to-refresh reloads the nightly prices, and that load ends by asking for a new
        // quote.
        refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView();
            }
        });
    }

    private void initBackground() {
        // Icons sit at child 0 of the back and close buttons and at child 1 of the card, coupon
        // and invoice rows. Child 0 of those rows is the value label written elsewhere.
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
        HelperMethod.setBackgroundDrawable(getActivity(), btnCard.getChildAt(1), R.drawable.action_arrow);
        HelperMethod.setBackgroundDrawable(getActivity(), btnCoupon.getChildAt(1), R.drawable.action_arrow);
        HelperMethod.setBackgroundDrawable(getActivity(), btnInvoice.getChildAt(1), R.drawable.action_arrow);
        HelperMethod.setBackgroundDrawable(getActivity(), btnClose.getChildAt(0), R.drawable.action_close3);
    }

    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnCard.getChildAt(1));
        HelperMethod.clearBackgroundDrawable(btnCoupon.getChildAt(1));
        HelperMethod.clearBackgroundDrawable(btnInvoice.getChildAt(1));
        HelperMethod.clearBackgroundDrawable(btnClose.getChildAt(0));
        // The counter icons are set in changeRooms and changePersons, not in initBackground, but
        // they are released here as well.
        HelperMethod.clearBackgroundDrawable(btnCutRooms.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnAddRooms.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnCutPersons.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnAddPersons.getChildAt(0));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        txtTitle.setText("营地预订");
        txtName.setText(model.getName());
        // Dashes in the stay dates are shown as dots, with the begin and end dates joined by a
        // range word.
        txtTime.setText(data.getBeginTime().replace("-", ".") + " 至 " + data.getEndTime().replace("-", "."));
        txtType.setText(data.getName());
        txtPolicy.setText(model.getPolicy());
        ((LinearLayout) txtPolicy.getParent()).setVisibility(TextUtils.isEmpty(model.getPolicy()) ? View.GONE : View.VISIBLE);
        UserModel user = HelperShared.getUserInfo();
        txtPerson.setText(user.getName());
        txtPhone.setText(user.getPhone());
        initCouponView();
        refreshInvoice(null);
        // Starts in the no-quote state, with a null total tag and no coupon, so submitting is
        // refused until a quote succeeds.
        refreshMoney(-1, null);
        resetIDCard(lstCard.get(0));
        // With null tags, changeRooms(false) and changePersons(false) compute -1 + 1 = 0, which
        // clamps to 1 (or to 0 rooms when the category count is zero or less). These calls set the
        // counters up rather than decrementing them.
        changeRooms(false);
        changePersons(false);
        // lstPrice is still empty, so this sets the price tag to 0.0 and shows a zero daily price
        // without requesting a quote. It also makes sure the txtPrice and txtRooms tags exist
        // before refreshMoneyView reads them.
        refreshInfo(true);
        showDetail(false);
    }

    @Override
    public void onClick(View view) {
        // This local bundle shadows the field. The price case uses this.bundle to forward the
        // original launch extras to CampPriceActivity.
        Bundle bundle;
        switch (view.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.txt_price:
                HelperActivity.startActivity(getActivity(), this.bundle, CampPriceActivity.class);
                break;
            case R.id.btn_card:
                // The handler message's obj carries the index picked in lstCard, and that entry
                // becomes the selected ID type.
                HelperMethod.showPopupListRadioWindow(getActivity(), "选择证件类型", lstCard, new Handler() {
                    public void handleMessage(Message msg) {
                        SimpleModel tag = lstCard.get((int) msg.obj);
                        resetIDCard(tag);
                    }
                }, 5);
                break;
            case R.id.btn_coupon:
                // The coupon picker opens only when the last quote returned at least one coupon in
                // either list.
                if (mCampCouponView != null && (lstCoupon1.size() > 0 || lstCoupon2.size() > 0)) {
                    mCampCouponView.showView(lstCoupon1, lstCoupon2);
                }
                break;
            case R.id.btn_invoice:
                bundle = new Bundle();
                // The current invoice is passed along only when one has been chosen. The chooser's
                // answer returns through onActivityResult with request 20006.
                if (btnInvoice.getTag() != null)
                    bundle.putParcelable("model", (InvoiceModel) btnInvoice.getTag());
                HelperActivity.startActivityForResult(getActivity(), bundle, InvoiceChoiceActivity.class, 20006);
                break;
            case R.id.btn_cut_rooms:
            case R.id.btn_add_rooms:
                boolean cut = view.getId() == R.id.btn_cut_rooms;
                // changeRooms always returns true, so every press asks for a new quote, even when
                // clamping left the count unchanged.
                boolean b = changeRooms(!cut);
                if (b)
                    refreshMoneyView();
                break;
            case R.id.btn_cut_persons:
            case R.id.btn_add_persons:
                cut = view.getId() == R.id.btn_cut_persons;
                // The person count is not part of the quote request, so changing it triggers no
                // new quote.
                changePersons(!cut);
                break;
            case R.id.layout_detail:
            case R.id.btn_close:
            case R.id.btn_detail:
                // The backdrop, the close button and the detail button all toggle the panel.
                // showDetail refuses to open it before a quote exists.
                cut = layoutDetail.getVisibility() == View.VISIBLE;
                showDetail(!cut);
                break;
            case R.id.btn_submit:
                // Checks run in a fixed order and stop at the first failure: name, mobile number,
                // ID type, ID number, then the quote tags.
                if (TextUtils.isEmpty(txtPerson.getText().toString().trim())) {
                    ToastUtil.showShort(getActivity(), "请输入入住人姓名");
                    break;
                }
                if (!RegexUtil.isMobile(txtPhone.getText().toString().trim())) {
                    ToastUtil.showShort(getActivity(), "请输入正确的入住人手机号");
                    break;
                }
                String num = txtCard.getText().toString().trim();
                if (btnCard.getTag() == null) {
                    ToastUtil.showShort(getActivity(), "请选择证件类型");
                    break;
                }
                // Only ID type "1" must pass isIDNum. Every other type just needs a non-empty
                // number.
                if (((SimpleModel) btnCard.getTag()).getId().equals("1"))
                    if (!RegexUtil.isIDNum(num)) {
                        ToastUtil.showShort(getActivity(), "请输入有效证件号码");
                        break;
                    }
                if (TextUtils.isEmpty(num)) {
                    ToastUtil.showShort(getActivity(), "请输入有效证件号码");
                    break;
                }
                // A quote counts as done only when both tags are set. The total tag is null before
                // the first quote and after a failed one, and the detail tag is set only by a
                // successful quote, so submitting is blocked until the last price query has succeeded.
                if (txtTotalMoney.getTag() == null || layoutDetail.getTag() == null) {
                    ToastUtil.showShort(getActivity(), "总价异常，请重新计算");
                    break;
                }
                submitData();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down, if the helper decides the touch is outside the focused field, the
        // keyboard is hidden and focus is cleared. The event is still passed on as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (immUtil.isShouldHideKeyboard(v, ev)) {
                immUtil.hideKeyboard(v.getWindowToken());
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void refreshView() {
        // The spinner is turned off on error or cancel here, and on success in refreshData's
        // finally block.
        refreshableView.setRefreshing(true);
        VolleyRequest.StringRequestPost("https://api.camp-booking.example/sindar/smartourist/app/interfaces/camp/getTimeRoomPrice", new VolleyListener<String>() {
            public void onSuccess(String content) {
                refreshData(content);
            }

            public void onError(VolleyError error) {
                refreshableView.setRefreshing(false);
                ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshView()方法");
                error.printStackTrace();
            }

            public void onCancel() {
                refreshableView.setRefreshing(false);
            }
        }, new HashMap<String, String>() {
            {
                // The query is the camp, the room category, the arrival date and the number of
                // days.
                put("campId", model.getId());
                put("categoryId", data.getId());
                put("arriveTime", data.getBeginTime());
                put("days", String.valueOf(data.getDays()));
            }
        });
    }

    private void refreshData(String content) {
        try {
            // The list is cleared before parsing, so any failure leaves it empty and the next
            // refreshInfo sets a price tag of 0.
            lstPrice.clear();
            JSONObject object = new JSONObject(content);
            // The success flag is compared to "T" without regard to case.
            if (object.getString("success").equalsIgnoreCase("T")) {
                // The data field is a JSON string that is parsed a second time to reach its rows.
                dailyPrice = object.getString("data");
                JSONObject result = new JSONObject(dailyPrice);
                JSONArray array = result.getJSONArray("rows");
                Map<String, RoomModel> maps = new HashMap<>();
                Date bd = TimeUtil.String2Time(data.getBeginTime(), "yyyy-MM-dd");
                Date ed = TimeUtil.String2Time(data.getEndTime(), "yyyy-MM-dd");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    String szDate = HelperMethod.removeNull(item, "riqi");
                    Date date = TimeUtil.String2Time(szDate, "yyyy-MM-dd");
                    // Thousands separators are removed before parsing, so "1,280" becomes 1280. A
                    // value that is still not numeric counts as 0.
                    String szPrice = item.getString("realPrice").replace(",", "");
                    RoomModel model = new RoomModel();
                    model.setIndex(TimeUtil.getWeekIndex(date));
                    model.setDate(szDate);
                    model.setPrice(RegexUtil.isNumeric(szPrice) ? Double.valueOf(szPrice) : 0);
                    // Only nights from the begin date up to, but not including, the end date are
                    // kept. For a stay from the 1st to the 3rd, the rows for the 1st and 2nd stay
                    // and the row for the 3rd is dropped.
                    model.setChecked(date.getTime() >= bd.getTime() && date.getTime() < ed.getTime());
                    if (model.isChecked())
                        maps.put(model.getDate(), model);
                }
                for (Object key : maps.keySet().toArray())
                    lstPrice.add(maps.get(key));
            }
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshData()方法");
            e.printStackTrace();
        } finally {
            refreshableView.setRefreshing(false);
            refreshInfo(false);
        }
    }

    private void refreshMoneyView() {
        final LoadingDialogView dialog = LoadingDialogView.LoadingDialog(getActivity(), new boolean[]{false});
        VolleyRequest.StringRequestPost("https://api.camp-booking.example/sindar/smartourist/app/interfaces/camp/getTheRealPrice", new VolleyListener<String>() {
            public void onSuccess(String content) {
                dialog.dismiss();
                refreshMoneyData(content);
            }

            public void onError(VolleyError error) {
                // A network failure or cancellation goes back to the no-quote state with no coupon.
                refreshMoney(-1, null);
                dialog.dismiss();
                ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshMoneyView()方法");
                error.printStackTrace();
            }

            public void onCancel() {
                refreshMoney(-1, null);
                dialog.dismiss();
            }
        }, new HashMap<String, String>() {
            {
                // The price sent is the one-room sum of nightly prices from txtPrice's tag, and
                // houseCount is the room counter. userCouponId is empty when no coupon is applied.
                put("userId", HelperShared.getUserInfo().getId());
                put("campId", model.getId());
                put("categoryId", data.getId());
                put("userCouponId", txtTotalCoupon.getTag() == null ? "" : ((CouponModel) txtTotalCoupon.getTag()).getId());
                put("price", txtPrice.getTag().toString());
                put("days", String.valueOf(data.getDays()));
                put("houseCount", txtRooms.getTag().toString());
            }
        });
    }

    private void refreshMoneyData(String content) {
        try {
            // The coupon lists are cleared first, so a refused quote leaves the picker empty, and
            // a parse failure part-way through can leave them partly filled.
            lstCoupon1.clear();
            lstCoupon2.clear();
            JSONObject object = new JSONObject(content);
            if (!object.getString("success").equalsIgnoreCase("T")) {
                ToastUtil.showShort(getActivity(), object.getString("message"));
                // On a refused quote the total goes back to the no-quote state and the coupon is
                // dropped. The detail tag is left unchanged.
                refreshMoney(-1, null);
            } else {
                double totalPrice = HelperMethod.dealDouble(object, "totalPrice");
                double couponPrice = HelperMethod.dealDouble(object, "couponPrice");
                // isNull is true both for a missing key and for a JSON null, and in either case
                // that list stays empty.
                if (!object.isNull("userCouponList1")) {
                    JSONArray result = object.getJSONArray("userCouponList1");
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject item = result.getJSONObject(i);
                        CouponModel model = new CouponModel();
                        model.setId(item.getString("id"));
                        model.setCode(item.getString("identification"));
                        model.setName(item.getString("couponName"));
                        model.setType(HelperMethod.dealInt(item, "type"));
                        model.setStatus(HelperMethod.dealInt(item, "status"));
                        model.setStartDate(HelperMethod.removeNull(item, "startDate"));
                        model.setEndDate(HelperMethod.removeNull(item, "endDate"));
                        model.setPrice(HelperMethod.dealDouble(item, "price"));
                        model.setDiscount(HelperMethod.dealDouble(item, "discount"));
                        model.setUseRange(HelperMethod.dealInt(item, "useRange"));
                        model.setUseRule(HelperMethod.dealInt(item, "useRule"));
                        model.setRulePrice(HelperMethod.dealDouble(item, "rulePrice"));
                        model.setModelId(item.getString("productId"));
                        model.setCamp(item.getString("camp"));
                        model.setCampRoom(item.getString("category"));
                        model.setLine(item.getString("product"));
                        // setState marks which list a coupon came from: 1 here, and 2 for
                        // userCouponList2.
                        model.setState(1);
                        lstCoupon1.add(model);
                    }
                }
                if (!object.isNull("userCouponList2")) {
                    JSONArray result = object.getJSONArray("userCouponList2");
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject item = result.getJSONObject(i);
                        CouponModel model = new CouponModel();
                        model.setId(item.getString("id"));
                        model.setCode(item.getString("identification"));
                        model.setName(item.getString("couponName"));
                        model.setType(HelperMethod.dealInt(item, "type"));
                        model.setStatus(HelperMethod.dealInt(item, "status"));
                        model.setStartDate(HelperMethod.removeNull(item, "startDate"));
                        model.setEndDate(HelperMethod.removeNull(item, "endDate"));
                        model.setPrice(HelperMethod.dealDouble(item, "price"));
                        model.setDiscount(HelperMethod.dealDouble(item, "discount"));
                        model.setUseRange(HelperMethod.dealInt(item, "useRange"));
                        model.setUseRule(HelperMethod.dealInt(item, "useRule"));
                        model.setRulePrice(HelperMethod.dealDouble(item, "rulePrice"));
                        model.setModelId(item.getString("productId"));
                        model.setCamp(item.getString("camp"));
                        model.setCampRoom(item.getString("category"));
                        model.setLine(item.getString("product"));
                        model.setState(2);
                        lstCoupon2.add(model);
                    }
                }
                // "data" describes the coupon the server applied. getJSONObject throws when it is
                // absent, which sends control to the catch block.
                JSONObject result = object.getJSONObject("data");
                CouponModel model = new CouponModel();
                model.setId(result.getString("couponId"));
                model.setCode(result.getString("identification"));
                model.setName(result.getString("couponName"));
                model.setPrice(HelperMethod.dealDouble(result, "price"));
                model.setDiscount(HelperMethod.dealDouble(result, "discount"));
                model.setCouponPrice(couponPrice);
                model.setDesc(result.getString("couponDescribe"));
                // An empty couponId means no coupon applies. Because the coupon tag is replaced
                // with the server's choice, a coupon picked in the coupon view stays only if the
                // server accepts it.
                refreshMoney(totalPrice, TextUtils.isEmpty(model.getId()) ? null : model);
                // This is the only place the detail tag is set, so the detail panel and submitting
                // both depend on a quote having reached this line at least once.
                refreshDetailPrice(couponPrice);
            }
        } catch (Exception e) {
            // A malformed response goes back to the no-quote state. The detail tag from an earlier
            // quote is left as it was.
            refreshMoney(-1, null);
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshMoneyData()方法");
            e.printStackTrace();
        }
    }

    private void submitData() {
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("camperId", HelperShared.getUserInfo().getId());
                put("campId", model.getId());
                put("camp", model.getName());
                put("categoryId", data.getId());
                put("category", data.getName());
                put("camper", txtPerson.getText().toString());
                put("phone", txtPhone.getText().toString());
                put("cardType", ((SimpleModel) btnCard.getTag()).getId());
                put("cardNum", txtCard.getText().toString());
                // Fixed times are added to the stay dates: check-in at 14:00:00 and check-out at
                // 12:00:00.
                put("arriveTime", data.getBeginTime() + " 14:00:00");
                put("leftTime", data.getEndTime() + " 12:00:00");
                put("houseCount", txtRooms.getTag().toString());
                put("peopleNum", txtPersons.getTag().toString());
                put("days", String.valueOf(data.getDays()));
                // The total and coupon saving come from the quote tags, which onClick has checked
                // are non-null before calling this method.
                put("price", txtTotalMoney.getTag().toString());
                // The nightly price data is forwarded exactly as the price load returned it.
                put("trpJson", dailyPrice);
                put("source", "android");
                put("channelCode", "001");
                put("couponId", txtTotalCoupon.getTag() == null ? "" : ((CouponModel) txtTotalCoupon.getTag()).getId());
                put("couponPrice", layoutDetail.getTag().toString());
            }
        };
        InvoiceModel invoice = (InvoiceModel) btnInvoice.getTag();
        // With no invoice, isInvoice is "1" and getInvoiceWay is "3", with a blank title and tax
        // number. Otherwise the invoice's type, which refreshInvoice limits to 2 or 3, and its
        // form are sent.
        params.put("isInvoice", invoice == null ? "1" : String.valueOf(invoice.getType()));
        params.put("invoiceTitle", invoice == null ? "" : invoice.getTitle());
        params.put("vatTaxRegisterNo", invoice == null ? "" : invoice.getTaxNo());
        params.put("getInvoiceWay", invoice == null ? "3" : String.valueOf(invoice.getForm()));
        final LoadingDialogView dialog = LoadingDialogView.LoadingDialog(getActivity(), new boolean[]{false});
        VolleyRequest.StringRequestPost("https://api.camp-booking.example/sindar/smartourist/app/interfaces/camp/saveBookOrder", new VolleyListener<String>() {
            public void onSuccess(String content) {
                dialog.dismiss();
                submitDataResult(content);
            }

            public void onError(VolleyError error) {
                dialog.dismiss();
                ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> submitData()方法");
                error.printStackTrace();
            }

            public void onCancel() {
                dialog.dismiss();
            }
        }, params);
    }

    private void submitDataResult(String content) {
        try {
            JSONObject object = new JSONObject(content);
            // A refused order shows the server's message in a dialog and keeps the form open, so
            // the user can try again.
            if (!object.getString("success").equalsIgnoreCase("T"))
                Functions.AlertDialog(getActivity(), object.getString("message"));
            else {
                ToastUtil.showShort(getActivity(), R.string.tip_create_order_success);
                JSONObject result = object.getJSONObject("data");
                OrderCampBookModel order = new OrderCampBookModel();
                order.setTrackId(result.getString("outerId"));
                order.setOrderId(result.getString("id"));
                order.setOrderNum(result.getString("bookNum"));
                order.setOrderTime(HelperMethod.removeNull(result, "orderTime"));
                order.setOrderMoney(HelperMethod.dealDouble(result, "price"));
                // Status 1 is set here, and the camp and room are attached so the next screen has
                // them without loading them again.
                order.setStatus(1);
                order.setCamp(model);
                order.setRoom(data);
                Bundle bundle = new Bundle();
                bundle.putBoolean("payBack", true);
                bundle.putInt("flag", 2002);
                bundle.putParcelable("model", order);
                // A positive amount goes to the payment screen. If a coupon brings the amount to
                // 0, the order detail screen opens instead.
                HelperActivity.startActivity(getActivity(), bundle, order.getOrderMoney() > 0 ? OrderPayActivity.class : OrderCampBookDetailActivity.class);
                // Result 3003 is set before finishing, so the caller can react to the new order.
                getActivity().setResult(3003);
                getActivity().finish();
            }
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> submitDataResult()方法");
            e.printStackTrace();
        }
    }

    /**
     * Sums the nightly prices, stores the sum as the price tag and shows the average per night.
     * When refresh is false it also asks for a new quote.
     */
    private void refreshInfo(boolean refresh) {
        double price = 0;
        for (RoomModel item : lstPrice)
            price += item.getPrice();
        //Tag保存总价，文本显示向上取整的日均价
        txtPrice.setTag(price);
        double average = 0;
        // The average is rounded up and is 0 when the list is empty, which avoids dividing by
        // zero. For prices 300 and 299.5 the sum is 599.5 and the shown average is ceil(299.75) =
        // 300.
        if (lstPrice.size() > 0) average = Math.ceil(price / lstPrice.size());
        txtPrice.setText(HelperMethod.getMoney(average) + "/天");
        if (!refresh)
            refreshMoneyView();
    }

    private boolean changeRooms(boolean add) {
        // The count starts from 1 when the tag is null and is clamped to the range 1 to
        // data.getCount(). With a count of 3, adding at 3 gives 4, which clamps back to 3, and
        // cutting at 1 gives 0, which clamps to 1.
        int rooms = (add ? 1 : -1) + (txtRooms.getTag() == null ? 1 : (int) txtRooms.getTag());
        if (data.getCount() <= 0)
            rooms = 0;
        else if (rooms < 1)
            rooms = 1;
        else if (rooms > data.getCount())
            rooms = data.getCount();
        // The minus icon is active only above 1 room, and the plus icon only while rooms are below
        // the available count.
        HelperMethod.setBackgroundDrawable(getActivity(), btnCutRooms.getChildAt(0), rooms > 1 ? R.drawable.img_count11 : R.drawable.img_count12);
        HelperMethod.setBackgroundDrawable(getActivity(), btnAddRooms.getChildAt(0), rooms > 0 && rooms < data.getCount() ? R.drawable.img_count21 : R.drawable.img_count22);
        txtRooms.setTag(rooms);
        txtRooms.setText(String.valueOf(rooms));
        // The method returns true whether or not the count changed.
        return true;
    }

    private void changePersons(boolean add) {
        // Persons have a floor of 1 and no ceiling, so the plus icon is always shown as active.
        int persons = (add ? 1 : -1) + (txtPersons.getTag() == null ? 1 : (int) txtPersons.getTag());
        if (persons < 1) persons = 1;
        HelperMethod.setBackgroundDrawable(getActivity(), btnCutPersons.getChildAt(0), persons == 1 ? R.drawable.img_count12 : R.drawable.img_count11);
        HelperMethod.setBackgroundDrawable(getActivity(), btnAddPersons.getChildAt(0), R.drawable.img_count21);
        txtPersons.setTag(persons);
        txtPersons.setText(String.valueOf(persons));
    }

    private void refreshMoney(double price, CouponModel coupon) {
        // A negative price means no quote (none yet, or a failed one). Zero is a valid quote and
        // still sets the tag, which lets submission pass the tag check.
        txtTotalMoney.setTag(price < 0 ? null : price);
        // A negative price is displayed as 0 while the tag stays null.
        txtTotalMoney.setText(HelperMethod.getMoneyNoUnit(price < 0 ? 0 : price));
        txtTotalCoupon.setTag(coupon);
        // The saving text is set whenever a coupon exists, but it is visible only when the
        // coupon's saving is positive.
        txtTotalCoupon.setText(coupon == null ? "" : ("已优惠" + HelperMethod.getMoney(coupon.getCouponPrice())));
        txtTotalCoupon.setVisibility(coupon != null && coupon.getCouponPrice() > 0 ? View.VISIBLE : View.GONE);
        ((TextView) btnCoupon.getChildAt(0)).setText(coupon == null ? "" : coupon.getDesc());
    }

    private void resetIDCard(SimpleModel card) {
        for (int i = 0; i < lstCard.size(); i++) {
            SimpleModel item = lstCard.get(i);
            // Exactly one entry is checked, matched by id, so the radio list shows the current
            // type.
            item.setChecked(item.getId().equals(card.getId()));
        }
        btnCard.setTag(card);
        ((TextView) btnCard.getChildAt(0)).setText(card.getName());
        // Changing the type clears the typed number, so a number typed for one type is never sent
        // under another.
        txtCard.setText("");
        // Type "1" is limited to 18 characters. Other types get an empty filter array, which
        // removes any earlier limit.
        if (card.getId().equals("1"))
            txtCard.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        else
            txtCard.setFilters(new InputFilter[]{});
    }

    private void showDetail(boolean status) {
        // Opening is refused until a quote has set the detail tag.
        if (status && layoutDetail.getTag() == null)
            status = false;
        layoutDetail.setVisibility(status ? View.VISIBLE : View.GONE);
        if (status) {
            // The tag is the coupon saving stored by refreshDetailPrice, and the coupon row is
            // shown only when that saving is positive.
            double couponPrice = (double) layoutDetail.getTag();
            ((LinearLayout) txtCouponPrice.getParent()).setVisibility(couponPrice > 0 ? View.VISIBLE : View.GONE);
        }
        HelperMethod.setPopupAnimation(getActivity(), layoutDetail, status);
    }

    private void refreshDetailPrice(double couponPrice) {
        layoutDetail.setTag(couponPrice);
        // The row label is the room category name, or a generic room-fee label when the name is
        // empty, followed by "*rooms" when rooms is above 0.
        int rooms = (int) txtRooms.getTag();
        ((TextView) ((LinearLayout) txtTotalPrice.getParent()).getChildAt(0)).setText((TextUtils.isEmpty(data.getName()) ? "房间费" : data.getName()) + (rooms > 0 ? "*" + rooms : ""));
        // The pre-coupon cost is the one-room nightly sum times the room count, for example 600 ×
        // 2 = 1200.
        txtTotalPrice.setText(HelperMethod.getMoney((double) txtPrice.getTag() * rooms));
        txtCouponPrice.setText("-" + HelperMethod.getMoney(couponPrice));
    }

    private void initCouponView() {
        // The handler must be set before createView, because it receives the coupon chosen in the
        // view.
        mCampCouponView = new CampCouponView(getActivity());
        mCampCouponView.setHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                CouponModel coupon = bundle.getParcelable("data");
                // The chosen coupon is stored so refreshMoneyView sends its id. The quote response
                // then replaces the tag with the coupon the server actually applied.
                txtTotalCoupon.setTag(coupon);
                refreshMoneyView();
            }
        });
        mCampCouponView.createView();
    }

    private void refreshInvoice(InvoiceModel invoice) {
        String name = "";
        if (invoice != null) {
            // Only invoice types 2 and 3 are kept. Any other type is treated like null, which
            // clears the tag and the label.
            switch (invoice.getType()) {
                case 2:
                    name = "个人";
                    break;
                case 3:
                    name = "公司";
                    break;
                default:
                    invoice = null;
                    break;
            }
        }
        btnInvoice.setTag(invoice);
        ((TextView) btnInvoice.getChildAt(0)).setText(name);
    }

    /**
     * Builds a price response in the shape refreshData reads, with one row per day of the stay
     * holding random prices, and passes it through refreshData.
     */
    private void createJsonTest() {
        try {
            Random random = new Random();
            Calendar canlendar = Calendar.getInstance();
            canlendar.setTime(TimeUtil.String2Time(data.getBeginTime(), "yyyy-MM-dd"));
            // The calendar starts one day early so that the first add inside the loop lands on the
            // begin date.
            canlendar.add(Calendar.DATE, -1);
            JSONArray rows = new JSONArray();
            for (int i = 0; i < data.getDays(); i++) {
                canlendar.add(Calendar.DATE, 1);
                JSONObject item = new JSONObject();
                item.put("riqi", TimeUtil.Time2String(canlendar.getTime(), "yyyy-MM-dd"));
                item.put("roomPrice", random.nextInt(9999));
                item.put("realPrice", random.nextInt(9999));
                rows.put(item);
            }
            JSONObject data = new JSONObject();
            data.put("rows", rows);
            JSONObject json = new JSONObject();
            json.put("success", "T");
            json.put("message", "");
            // data is stored as a string because refreshData parses the data field a second time.
            json.put("data", data.toString());
            refreshData(json.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTest()方法");
            e.printStackTrace();
        }
    }

    /**
     * Builds a quote response in the shape refreshMoneyData reads, with two lists of ten random
     * coupons and an applied coupon worth either 0 or 500, and passes it through refreshMoneyData.
     */
    private void createJsonTestMoney() {
        try {
            Random random = new Random();
            String[] label = new String[]{"示例营地甲", "示例营地乙", "示例营地丙", "示例营地丁"};
            double couponPrice = random.nextBoolean() ? 0 : 500;
            // The total is the one-room sum times the room count minus the coupon, clamped at 0
            // further down. For example, 600 × 2 − 500 = 700.
            double price = (double) txtPrice.getTag() * (int) txtRooms.getTag() - couponPrice;
            JSONObject data = new JSONObject();
            data.put("couponId", random.nextInt(999999999));
            data.put("identification", "C00000000" + random.nextInt(9));
            data.put("couponName", couponPrice + "元优惠券");
            data.put("price", couponPrice);
            data.put("discount", 0);
            data.put("couponDescribe", "满5000减1000");
            JSONArray array1 = new JSONArray();
            for (int i = 0; i < 10; i++) {
                int type = random.nextInt(2) + 1;
                int product = random.nextInt(label.length);
                JSONObject item = new JSONObject();
                item.put("id", i);
                item.put("identification", "C00000000" + i);
                item.put("couponName", (type == 1 ? "500元" : "8折") + "优惠券");
                item.put("type", type);
                item.put("status", (random.nextInt(3)) + 1);
                item.put("startDate", "2019-01-01");
                item.put("endDate", "2020-12-31");
                item.put("price", random.nextInt(9999));
                item.put("discount", 0.8);
                item.put("useRange", 4);
                item.put("useRule", random.nextInt(2) + 1);
                item.put("rulePrice", 1000);
                item.put("productId", product == -1 ? "" : product);
                item.put("camp", label[product]);
                item.put("category", "");
                item.put("product", "");
                array1.put(item);
            }
            JSONArray array2 = new JSONArray();
            for (int i = 0; i < 10; i++) {
                int type = random.nextInt(2) + 1;
                int product = random.nextInt(label.length);
                JSONObject item = new JSONObject();
                item.put("id", i);
                item.put("identification", "C00000000" + i);
                item.put("couponName", (type == 1 ? "500元" : "8折") + "优惠券");
                item.put("type", type);
                item.put("status", (random.nextInt(3)) + 1);
                item.put("startDate", "2019-01-01");
                item.put("endDate", "2020-12-31");
                item.put("price", random.nextInt(9999));
                item.put("discount", 0.8);
                item.put("useRange", 4);
                item.put("useRule", random.nextInt(2) + 1);
                item.put("rulePrice", 1000);
                item.put("productId", product == -1 ? "" : product);
                item.put("camp", label[product]);
                item.put("category", "");
                item.put("product", "");
                array2.put(item);
            }
            JSONObject json = new JSONObject();
            json.put("success", "T");
            json.put("totalPrice", price > 0 ? price : 0);
            json.put("couponPrice", couponPrice);
            json.put("data", data);
            json.put("userCouponList1", array1);
            json.put("userCouponList2", array2);
            refreshMoneyData(json.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTestMoney()方法");
            e.printStackTrace();
        }
    }

    /**
     * Builds an order response whose price is the current quoted total, so the total tag must
     * already be set, and passes it through submitDataResult.
     */
    private void createJsonTestSubmit() {
        try {
            Random random = new Random();
            JSONObject data = new JSONObject();
            data.put("outerId", random.nextInt(9999));
            data.put("id", random.nextInt(9999));
            data.put("bookNum", random.nextInt(9999));
            data.put("price", txtTotalMoney.getTag().toString());
            data.put("orderTime", TimeUtil.Time2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
            JSONObject json = new JSONObject();
            json.put("success", "T");
            json.put("message", "");
            json.put("data", data);
            submitDataResult(json.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTestSubmit()方法");
            e.printStackTrace();
        }
    }

    /**
     * Returns this activity so that helper calls and the anonymous listeners can reach it without
     * a qualified this.
     */
    private Activity getActivity() {
        return this;
    }
}
