/*
 * Car-rental booking screen: shows the car, camp and rental period passed in the intent, collects
 * driver name, phone and ID document, and lets the user choose a coupon and an invoice before
 * ordering. Quotes flow from refreshMoneyView into refreshMoneyData, which refills the two coupon
 * lists and then calls refreshMoney and refreshDetailPrice; picking a coupon stores it and
 * re-quotes. Shared state lives in view tags (total, coupon, discount, ID type, invoice), which
 * MoneyParams and OrderParams also read. Submit checks the form and those tags, then
 * submitDataResult opens payment or order detail and finishes with result 3003.
 */
package com.jalvovik.haiertravel.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.SimpleModel;
import com.jalvovik.extend.models.UserModel;
import com.jalvovik.extend.models.order.InvoiceModel;
import com.jalvovik.extend.models.order.OrderCarRentModel;
import com.jalvovik.extend.models.travel.camp.CouponModel;
import com.jalvovik.extend.models.travel.car.CarModel;
import com.jalvovik.extend.view.CampCouponView;
import com.jalvovik.haiertravel.personal.invoice.InvoiceChoiceActivity;
import com.jalvovik.haiertravel.personal.order.OrderPayActivity;
import com.jalvovik.haiertravel.personal.order.detail.OrderCarRentDetailActivity;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.utils.InputMethodManagerUtil;
import com.tools.utils.RegexUtil;
import com.tools.utils.TimeUtil;
import com.tools.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarRentActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout btnBack;
    /**
     * Price breakdown panel; its tag holds the discount as a Double after a successful quote, or
     * null, which keeps the panel closed and makes submit refuse.
     */
    RelativeLayout layoutDetail;
    private RelativeLayout btnClose;
    private TextView txtTitle,txtName,txtType,txtCampFrom,txtCampTo,txtBeginTime,txtEndTime;
    /**
     * txtTotalMoney's tag holds the quoted total as a Double, or null after a negative amount;
     * txtTotalCoupon's tag holds the selected coupon, which is read when re-quoting and
     * submitting.
     */
    TextView txtTotalMoney,txtTotalCoupon;
    private TextView txtTotalPrice,txtCouponPrice;
    private TextView btnDetail,btnSubmit;
    private LinearLayout layoutAddressFrom,layoutAddressTo;
    /**
     * Package-private so OrderParams can read the driver name and phone.
     */
    EditText txtPerson,txtPhone;
    /**
     * Its tag holds the chosen ID document type as a SimpleModel, set by resetIDCard.
     */
    LinearLayout btnCard;
    EditText txtCard;
    private LinearLayout btnCoupon;
    private LinearLayout btnInvoice;
    private CampCouponView mCampCouponView;
    /**
     * lstCoupon1 holds coupons given state 1 and lstCoupon2 those given state 2; both are cleared
     * and refilled on every quote.
     */
    private List<CouponModel> lstCoupon1,lstCoupon2;
    private List<SimpleModel> lstCard;
    private InputMethodManagerUtil immUtil;
    /**
     * Car being booked, from the intent's "model" extra; MoneyParams and OrderParams read it too.
     */
    CarModel argsModel;
    private Bundle args;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(getActivity());
        setContentView(R.layout.activity_car_rent);

        // argsModel must be read before initView, because initData and every quote use it.
        args = getIntent().getExtras();
        argsModel = args.getParcelable("model");
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the invoice chooser's result, with result code 3003 and request code 20006, is
        // handled; any other result is ignored.
        if(resultCode == 3003){
            switch (requestCode){
                case 20006:{
                    if(data != null){
                        InvoiceModel model = data.getParcelableExtra("data");
                        refreshInvoice(model);
                    }
                }break;
            }
        }
    }

    @Override
    public void onBackPressed(){
        // Back closes an open detail panel first, then lets the coupon view close itself if
        // closeView reports true; the activity finishes only when neither takes the press.
        if(layoutDetail.getVisibility() == View.VISIBLE){
            showDetail(false);
        }else{
            if(mCampCouponView != null && mCampCouponView.closeView()){
                return;
            }else{
                super.onBackPressed();
                HelperMethod.onBackPressed(getActivity());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the drawables set in initBackground; gcBackground must use the same child
        // indices.
        super.onDestroy();
        //释放背景图片
        gcBackground();
    }

    /**
     * Views are found before initBackground and initData use them, and the lists are created
     * before initData, which selects lstCard's first entry and runs the first quote; click
     * listeners are attached last.
     */
    private void initView(){
        btnBack = findViewById(R.id.btn_back);
        txtTitle = findViewById(R.id.txt_title);
        txtName = findViewById(R.id.txt_name);
        txtType = findViewById(R.id.txt_type);
        txtCampFrom = findViewById(R.id.txt_camp_from);
        txtCampTo = findViewById(R.id.txt_camp_to);
        layoutAddressFrom = findViewById(R.id.layout_address_from);
        layoutAddressTo = findViewById(R.id.layout_address_to);
        txtBeginTime = findViewById(R.id.txt_begin_time);
        txtEndTime = findViewById(R.id.txt_end_time);
        txtPerson = findViewById(R.id.txt_person);
        txtPhone = findViewById(R.id.txt_phone);
        btnCard = findViewById(R.id.btn_card);
        txtCard = findViewById(R.id.txt_card);
        btnCoupon = findViewById(R.id.btn_coupon);
        btnInvoice = findViewById(R.id.btn_invoice);
        txtTotalMoney = findViewById(R.id.txt_total_money);
        txtTotalCoupon = findViewById(R.id.txt_total_coupon);
        layoutDetail = findViewById(R.id.layout_detail);
        txtTotalPrice = findViewById(R.id.txt_total_price);
        txtCouponPrice = findViewById(R.id.txt_coupon_price);
        btnClose = findViewById(R.id.btn_close);
        btnDetail = findViewById(R.id.btn_detail);
        btnSubmit = findViewById(R.id.btn_submit);
        initBackground();

        lstCoupon1 = new ArrayList<>();
        lstCoupon2 = new ArrayList<>();
        // initData reads lstCard.get(0), so this list must not be empty.
        lstCard = HelperMethod.getIDCard();

        immUtil = new InputMethodManagerUtil(getActivity());

        initData();

        btnBack.setOnClickListener(this);
        layoutAddressFrom.setOnClickListener(this);
        layoutAddressTo.setOnClickListener(this);
        btnCard.setOnClickListener(this);
        btnCoupon.setOnClickListener(this);
        btnInvoice.setOnClickListener(this);
        layoutDetail.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnDetail.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    /**
     * Each child index here must match the one in gcBackground, so that every drawable set here is
     * cleared later.
     */
    private void initBackground(){
        HelperMethod.setBackgroundDrawable(getActivity(),btnBack.getChildAt(0),R.drawable.action_back1);
        HelperMethod.setBackgroundDrawable(getActivity(),layoutAddressFrom.getChildAt(1),R.drawable.action_gps3);
        HelperMethod.setBackgroundDrawable(getActivity(),layoutAddressTo.getChildAt(1),R.drawable.action_gps3);
        HelperMethod.setBackgroundDrawable(getActivity(),btnCard.getChildAt(1),R.drawable.action_arrow);
        HelperMethod.setBackgroundDrawable(getActivity(),btnCoupon.getChildAt(1),R.drawable.action_arrow);
        HelperMethod.setBackgroundDrawable(getActivity(),btnInvoice.getChildAt(1),R.drawable.action_arrow);
        HelperMethod.setBackgroundDrawable(getActivity(),btnClose.getChildAt(0),R.drawable.action_close3);
    }

    private void gcBackground(){
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(layoutAddressFrom.getChildAt(1));
        HelperMethod.clearBackgroundDrawable(layoutAddressTo.getChildAt(1));
        HelperMethod.clearBackgroundDrawable(btnCard.getChildAt(1));
        HelperMethod.clearBackgroundDrawable(btnCoupon.getChildAt(1));
        HelperMethod.clearBackgroundDrawable(btnInvoice.getChildAt(1));
        HelperMethod.clearBackgroundDrawable(btnClose.getChildAt(0));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData(){
        txtTitle.setText("车辆预订");

        // Begin and end times must use yyyy-MM-dd HH:mm:ss; they are shown as month, day and time
        // followed by a weekday with the 周 prefix.
        Date dBegin = TimeUtil.String2Time(argsModel.getBeginTime(),"yyyy-MM-dd HH:mm:ss");
        Date dEnd = TimeUtil.String2Time(argsModel.getEndTime(),"yyyy-MM-dd HH:mm:ss");

        HelperMethod.setBitmapDrawable(getActivity(),findViewById(R.id.img),
                Integer.valueOf(argsModel.getImage()),new boolean[]{});
        txtName.setText(argsModel.getName());
        txtType.setText(argsModel.getTypesGBK());
        txtCampFrom.setText(argsModel.getCamp().getName());
        txtCampTo.setText(argsModel.getCamp().getName());
        txtBeginTime.setText(TimeUtil.Time2String(dBegin,"MM月dd日 HH:mm") + " " + TimeUtil.getWeek(TimeUtil.getWeekIndex(dBegin),"周"));
        txtEndTime.setText(TimeUtil.Time2String(dEnd,"MM月dd日 HH:mm") + " " +TimeUtil.getWeek(TimeUtil.getWeekIndex(dEnd),"周"));
        // The type label is hidden when the car has no type text.
        txtType.setVisibility(TextUtils.isEmpty(argsModel.getTypesGBK()) ? View.GONE : View.VISIBLE);

        //登录用户信息
        UserModel modelUser = HelperShared.getUserInfo();
        // Driver fields start with the logged-in user's name and phone, and stay editable.
        txtPerson.setText(modelUser.getName());
        txtPhone.setText(modelUser.getPhone());

        // The coupon view must exist before a quote can deliver selections; the invoice and coupon
        // start empty, the first ID type is selected, and the panel starts closed because its tag
        // is still null.
        initCouponView();
        refreshInvoice(null);
        refreshMoney(argsModel.getPrice(),null);
        resetIDCard(lstCard.get(0));
        showDetail(false);

        //正常数据流程，这里只是模拟测试用
        refreshMoneyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back:{
                getActivity().onBackPressed();
            }break;
            case R.id.layout_detail:
            case R.id.btn_detail:
            case R.id.btn_close:{
                // Toggles the panel, but showDetail will not open it while no discount from a
                // quote is stored.
                showDetail(layoutDetail.getVisibility() != View.VISIBLE);
            }break;
            case R.id.btn_card: {
                // The popup's handler receives the picked row index in msg.obj; resetIDCard then
                // marks that row checked and clears the number field.
                HelperMethod.showPopupListRadioWindow(getActivity(), "选择证件类型", lstCard, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        resetIDCard(lstCard.get((int) msg.obj));
                    }
                }, 5);
            }break;
            case R.id.btn_coupon: {
                // The picker opens only when at least one coupon exists in either list.
                if (mCampCouponView != null && (lstCoupon1.size() > 0 || lstCoupon2.size() > 0)) {
                    mCampCouponView.showView(lstCoupon1, lstCoupon2);
                }
            }break;
            case R.id.btn_invoice: {
                Bundle data = new Bundle();
                // Passes the current invoice so the chooser can show it; the choice comes back
                // through onActivityResult.
                if (btnInvoice.getTag() != null) {
                    data.putParcelable("model", (InvoiceModel) btnInvoice.getTag());
                }
                HelperActivity.startActivityForResult(getActivity(), data, InvoiceChoiceActivity.class, 20006);
            }break;
            case R.id.btn_submit:{
                //必要条件检测
                if(TextUtils.isEmpty(txtPerson.getText().toString().trim())){
                    ToastUtil.showShort(getActivity(),"请输入驾驶员姓名");
                    return;
                }
                if(!RegexUtil.isMobile(txtPhone.getText().toString().trim())){
                    ToastUtil.showShort(getActivity(),"请输入正确的驾驶员手机号");
                    return;
                }
                String cardNum = txtCard.getText().toString().trim();
                if(btnCard.getTag() == null){
                    ToastUtil.showShort(getActivity(),"请选择证件类型");
                    return;
                }
                // Rejects an empty number for any type, and for type id "1" also a number that
                // fails RegexUtil.isIDNum, since && binds tighter than ||.
                if(((SimpleModel)btnCard.getTag()).getId().equals("1") && !RegexUtil.isIDNum(cardNum) || TextUtils.isEmpty(cardNum)){
                    ToastUtil.showShort(getActivity(),"请输入有效证件号码");
                    return;
                }
                // A failed quote sets txtTotalMoney's tag to 0.0 but clears layoutDetail's, so the
                // second test is what blocks a submit without a valid quote; a negative amount
                // clears the first.
                if(txtTotalMoney.getTag() == null || layoutDetail.getTag() == null){
                    ToastUtil.showShort(getActivity(),"总价异常，请重新计算");
                    return;
                }

                submitData();
            }break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // On each touch-down, the keyboard is hidden and focus cleared when immUtil says so
            // for the focused view; the event is still dispatched as usual.
            if (immUtil.isShouldHideKeyboard(v, event)) {
                immUtil.hideKeyboard(v.getWindowToken());
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Builds a price response through createJsonTestMoney and passes it to refreshMoneyData;
     * initData and the coupon picker call this to recompute.
     */
    private void refreshMoneyView(){
        //模拟正常接口返回
        createJsonTestMoney();
    }

    /**
     * A success flag of "T" (any case) fills both coupon lists, then passes the total and selected
     * coupon to refreshMoney and the discount to refreshDetailPrice; any other flag shows the
     * message, zeroes the total and clears the discount tag.
     */
    final void refreshMoneyData(String response){
        try{
            // Cleared first, so coupons from an earlier quote never survive a new response.
            lstCoupon1.clear();
            lstCoupon2.clear();

            JSONObject res = new JSONObject(response);
            String success = res.getString("success");
            if(!success.equalsIgnoreCase("T")){
                String message = res.getString("message");
                ToastUtil.showShort(getActivity(),message);

                refreshMoney(0.0,null);
                // A null tag keeps the detail panel closed and makes submit refuse.
                layoutDetail.setTag(null);
            }else{
                //订单总金额
                double money = HelperMethod.dealDouble(res,"totalPrice");
                //使用优惠券后，已节省金额
                double dis = HelperMethod.dealDouble(res,"couponPrice");

                //可用优惠券
                if(!res.isNull("userCouponList1")){
                    JSONArray array = res.getJSONArray("userCouponList1");
                    for(int i = 0; i < array.length(); i++){
                        JSONObject map = array.getJSONObject(i);

                        CouponModel model = new CouponModel();
                        model.setId(map.getString("id"));
                        model.setCode(map.getString("identification"));
                        model.setName(map.getString("couponName"));
                        model.setType(HelperMethod.dealInt(map,"type"));
                        model.setStatus(HelperMethod.dealInt(map,"status"));
                        model.setStartDate(HelperMethod.removeNull(map,"startDate"));
                        model.setEndDate(HelperMethod.removeNull(map,"endDate"));
                        model.setPrice(HelperMethod.dealDouble(map,"price"));
                        model.setDiscount(HelperMethod.dealDouble(map,"discount"));
                        model.setUseRange(HelperMethod.dealInt(map,"useRange"));
                        model.setUseRule(HelperMethod.dealInt(map,"useRule"));
                        model.setRulePrice(HelperMethod.dealDouble(map,"rulePrice"));
                        model.setModelId(map.getString("productId"));
                        model.setCamp(map.getString("camp"));
                        model.setCampRoom(map.getString("category"));
                        model.setLine(map.getString("product"));
                        // State 1 marks entries of the first list; the second list uses 2.
                        model.setState(1);
                        lstCoupon1.add(model);
                    }
                }

                //不可用优惠券
                if(!res.isNull("userCouponList2")){
                    JSONArray array = res.getJSONArray("userCouponList2");
                    for(int i = 0; i < array.length(); i++){
                        JSONObject map = array.getJSONObject(i);

                        CouponModel model = new CouponModel();
                        model.setId(map.getString("id"));
                        model.setCode(map.getString("identification"));
                        model.setName(map.getString("couponName"));
                        model.setType(HelperMethod.dealInt(map,"type"));
                        model.setStatus(HelperMethod.dealInt(map,"status"));
                        model.setStartDate(HelperMethod.removeNull(map,"startDate"));
                        model.setEndDate(HelperMethod.removeNull(map,"endDate"));
                        model.setPrice(HelperMethod.dealDouble(map,"price"));
                        model.setDiscount(HelperMethod.dealDouble(map,"discount"));
                        model.setUseRange(HelperMethod.dealInt(map,"useRange"));
                        model.setUseRule(HelperMethod.dealInt(map,"useRule"));
                        model.setRulePrice(HelperMethod.dealDouble(map,"rulePrice"));
                        model.setModelId(map.getString("productId"));
                        model.setCamp(map.getString("camp"));
                        model.setCampRoom(map.getString("category"));
                        model.setLine(map.getString("product"));
                        model.setState(2);
                        lstCoupon2.add(model);
                    }
                }

                //已选中的优惠券实体
                JSONObject jsonRes = res.getJSONObject("data");
                CouponModel model = new CouponModel();
                model.setId(jsonRes.getString("couponId"));
                model.setCode(jsonRes.getString("identification"));
                model.setName(jsonRes.getString("couponName"));
                model.setPrice(HelperMethod.dealDouble(jsonRes,"price"));
                model.setDiscount(HelperMethod.dealDouble(jsonRes,"discount"));
                model.setCouponPrice(dis);
                model.setDesc(jsonRes.getString("couponDescribe"));

                //更新界面
                refreshMoney(money,TextUtils.isEmpty(model.getId()) ? null : model);
                refreshDetailPrice(dis);
            }

        }catch(Exception e){
            // Any parse error leaves a zero total and no coupon, and clears the earlier discount
            // tag.
            refreshMoney(0,null);
            layoutDetail.setTag(null);

            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常："+getActivity().getClass().getSimpleName() +" --> refreshMoneyData()方法");
            e.printStackTrace();
        }
    }

    private void submitData(){
        //模拟正常接口返回
        createJsonTestSubmit();
    }

    /**
     * On success, merges the order fields from the response with the car and the form values into
     * an OrderCarRentModel, opens the next screen and finishes; on a failure flag, shows the
     * server message in a dialog and keeps the screen open.
     */
    final void submitDataResult(String response){
        try{
            JSONObject res = new JSONObject(response);
            String success = res.getString("success");
            if(!success.equalsIgnoreCase("T")){
                String message = res.getString("message");
                Functions.AlertDialog(getActivity(),message);
            }else {
                ToastUtil.showShort(getActivity(), R.string.tip_create_order_success);

                JSONObject map = res.getJSONObject("data");

                OrderCarRentModel model = new OrderCarRentModel();
                model.setTrackId(map.getString("outerId"));
                model.setOrderId(map.getString("id"));
                model.setOrderNum(map.getString("bookNum"));
                model.setOrderTime(HelperMethod.removeNull(map,"orderTime"));
                model.setOrderMoney(HelperMethod.dealDouble(map,"price"));
                model.setStatus(1);

                //页面合成数据
                model.setCar(argsModel);
                model.setStatus(1);
                model.setBookPerson(txtPerson.getText().toString());
                model.setBookPhone(txtPhone.getText().toString());
                // btnCard's tag is non-null here because onClick checked it before submitting.
                model.setBookCardType(((SimpleModel)btnCard.getTag()).getId());
                model.setBookCardNum(txtCard.getText().toString());

                Bundle data = new Bundle();
                data.putBoolean("payBack",true);
                data.putInt("flag",2003);
                data.putParcelable("model",model);
                // An order amount above zero opens payment; a total of 0, for example when a
                // coupon covers the whole price, opens the order detail directly.
                HelperActivity.startActivity(getActivity(),data, model.getOrderMoney() > 0 ?
                        OrderPayActivity.class : OrderCarRentDetailActivity.class);

                getActivity().setResult(3003);
                getActivity().finish();
            }
        }catch(Exception e){
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常："+getActivity().getClass().getSimpleName() +" --> submitDataResult()方法");
            e.printStackTrace();
        }
    }

    /**
     * Returns this, and serves as the context for helpers and for the listener classes in this
     * package.
     */
    final Activity getActivity(){
        return this;
    }

    /**
     * The picker's handler stores the picked coupon in txtTotalCoupon's tag and re-quotes; the new
     * quote then replaces that tag with the coupon from the response.
     */
    private void initCouponView(){
        mCampCouponView = new CampCouponView(getActivity());
        mCampCouponView.setHandler(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                CouponModel model = msg.getData().getParcelable("data");
                txtTotalCoupon.setTag(model);
                refreshMoneyView();
            }
        });
        mCampCouponView.createView();
    }

    /**
     * Type 2 shows 个人 and type 3 shows 公司; any other type, or null, stores no invoice and an empty
     * label, so the chooser then opens with no preset choice.
     */
    private void refreshInvoice(InvoiceModel model){
        String symbol = "";
        if(model != null){
            switch (model.getType()){
                case 2:{
                    symbol = "个人";
                }break;
                case 3:{
                    symbol = "公司";
                }break;
                default:{
                    model = null;
                }break;
            }
        }
        btnInvoice.setTag(model);
        ((TextView)btnInvoice.getChildAt(0)).setText(symbol);
    }

    /**
     * A negative amount means no valid quote: the tag is cleared and 0 is shown, as with the -1
     * that MoneyListener passes after an error or cancel. The saving text shows only when
     * couponPrice is above zero, but the description still fills the coupon row.
     */
    final void refreshMoney(double money,CouponModel model){
        txtTotalMoney.setTag(money < 0 ? null : money);
        txtTotalMoney.setText(HelperMethod.getMoneyNoUnit(money < 0 ? 0 : money));

        txtTotalCoupon.setTag(model);
        txtTotalCoupon.setText(model == null ? "" : "已优惠" + HelperMethod.getMoney(model.getCouponPrice()));
        txtTotalCoupon.setVisibility(model == null || model.getCouponPrice() <= 0 ? View.GONE : View.VISIBLE);
        ((TextView)(btnCoupon.getChildAt(0))).setText(model == null ? "" : model.getDesc());
    }

    /**
     * Marks only the entry with a matching id as checked, so the radio popup shows the choice, and
     * clears the number because it belonged to the previous type.
     */
    private void resetIDCard(SimpleModel model){
        for(int i = 0; i < lstCard.size();i++){
            SimpleModel d = lstCard.get(i);
            d.setChecked(d.getId().equals(model.getId()));
        }
        btnCard.setTag(model);
        ((TextView)(btnCard.getChildAt(0))).setText(model.getName());
        txtCard.setText("");

        // Type id "1" is capped at 18 characters, and other types have no length limit.
        if(model.getId().equals("1")){
            txtCard.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        }else{
            txtCard.setFilters(new InputFilter[]{});
        }
    }

    private void showDetail(boolean show){
        // Forces the panel closed when no discount tag exists, which also protects the unboxing
        // below; the discount row shows only for a discount above zero.
        if(show && layoutDetail.getTag() == null){
            show = false;
        }
        layoutDetail.setVisibility(show ? View.VISIBLE : View.GONE);
        if(show){
            double dis = (double)layoutDetail.getTag();
            ((LinearLayout)(txtCouponPrice.getParent())).setVisibility(dis > 0 ? View.VISIBLE : View.GONE);
        }
        HelperMethod.setPopupAnimation(getActivity(),layoutDetail,show);
    }

    /**
     * Stores the discount for showDetail and OrderParams. The rental line is camp price times
     * days: for example 500 per day over 3 days gives 1500, labelled 车辆租赁费* followed by
     * getDaysGBK(); with 0 days the label has no suffix.
     */
    private void refreshDetailPrice(double dis){
        layoutDetail.setTag(dis);

        int actionDays = argsModel.getDays();
        ((TextView)(((LinearLayout)txtTotalPrice.getParent()).getChildAt(0))).setText("车辆租赁费"+(actionDays > 0 ? "*" + argsModel.getDaysGBK() : ""));
        txtTotalPrice.setText(HelperMethod.getMoney(argsModel.getCamp().getPrice() * actionDays));
        txtCouponPrice.setText("-"+HelperMethod.getMoney(dis));
    }

    //模拟金额计算数据
    private void createJsonTestMoney(){
        try{
            //单人预订金额计算示意
            Integer[] money = {230,1000,2000,3000};
            Integer[] offers = {5000,15000,25000,0};

            CouponModel oldModel;
            if(txtTotalCoupon.getTag() == null){
                oldModel = new CouponModel();
            }else{
                oldModel = (CouponModel)txtTotalCoupon.getTag();
            }
            //选中优惠券
            double mReduce = oldModel.getPrice();
            //应付金额
            double total = argsModel.getPrice() - mReduce;


            JSONObject data = new JSONObject();
            data.put("couponId",oldModel.getId());
            data.put("identification",oldModel.getCode());
            data.put("couponName","房车旅行现金券");
            data.put("price",mReduce);
            data.put("discount",0);
            String desc = "";
            // The description reads 满{rule price}减{reduction} for useRule 2 and 减{reduction}
            // otherwise; a coupon price of zero gives an empty text.
            if(mReduce > 0){
                int useRule = oldModel.getUseRule();
                if(useRule == 2){
                    desc = "满" + HelperMethod.getMoneyNoUnit(oldModel.getRulePrice());
                }
                desc += "减" + HelperMethod.getMoneyNoUnit(mReduce);
            }
            data.put("couponDescribe",desc);

            //可用优惠券
            JSONArray array1 = new JSONArray();
            //不可用优惠券
            JSONArray array2 = new JSONArray();

            for(int i = 0; i < offers.length; i++){
                JSONObject json = new JSONObject();
                json.put("id",i);
                json.put("identification","");
                json.put("couponName","房车旅行现金券");
                json.put("type",1);
                json.put("status",1);
                json.put("startDate","2019-01-01");
                json.put("endDate","2019-12-31");
                json.put("price",money[i]);
                json.put("discount",0);
                json.put("useRange",1);
                // A non-zero threshold gets useRule 2, which the description above prefixes with
                // 满.
                json.put("useRule",offers[i] > 0 ? 2 : 1);
                json.put("rulePrice",offers[i]);
                json.put("productId","");
                json.put("camp","");
                json.put("category","");
                json.put("product","");
                //不满足条件的单独取出
                if(argsModel.getPrice() > offers[i]){
                    array1.put(json);
                }else{
                    array2.put(json);
                }
            }

            //用于测试数据异常的优惠券
            for(int i = 0; i < 2; i++){
                JSONObject json = new JSONObject();
                json.put("id",i);
                json.put("identification","");
                json.put("couponName","房车旅行现金券");
                json.put("type",1);
                json.put("status",3);
                json.put("startDate","2019-01-01");
                json.put("endDate","2019-12-31");
                json.put("price",1000);
                json.put("discount",0);
                json.put("useRange",1);
                json.put("useRule",1);
                json.put("rulePrice",0);
                json.put("productId","");
                json.put("camp","");
                json.put("category","");
                json.put("product","");
                array2.put(json);
            }

            JSONObject res = new JSONObject();
            res.put("success","T");
            res.put("totalPrice",total > 0 ? total : 0);
            // couponPrice is the selected coupon's full price, even when it exceeds the car price
            // and the total is clamped to 0.
            res.put("couponPrice",oldModel.getPrice());
            res.put("data",data);
            res.put("userCouponList1",array1);
            res.put("userCouponList2",array2);
            refreshMoneyData(res.toString());
        }catch (Exception e){
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常："+getActivity().getClass().getSimpleName() +" --> createJsonTestMoney()方法");
            e.printStackTrace();
        }
    }

    //模拟创建订单数据
    private void createJsonTestSubmit(){
        // Builds an order response whose price is the current txtTotalMoney tag and whose time is
        // now, then passes it to submitDataResult; onClick has already checked that the tag is
        // non-null.
        try{
            JSONObject data = new JSONObject();
            data.put("outerId","");
            data.put("id","");
            data.put("bookNum","873534958048604");
            data.put("price",txtTotalMoney.getTag().toString());
            data.put("orderTime",TimeUtil.Time2String(new Date(),"yyyy-MM-dd HH:mm:ss"));

            JSONObject res = new JSONObject();
            res.put("success","T");
            res.put("message","");
            res.put("data",data);

            submitDataResult(res.toString());
        }catch (Exception e){
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常："+getActivity().getClass().getSimpleName() +" --> createJsonTestSubmit()方法");
            e.printStackTrace();
        }
    }
}
