/*
 * Runs the booking form for one travel line product, which arrives in the launching intent's
 * extras as "model". The product's price type picks the counters: type 1 uses separate adult and
 * child counters, capped together at nine; any other type uses a single person counter plus a
 * switch. Each counter or switch change posts the counts to a pricing endpoint, and the reply is
 * kept in view tags: the total and coupon on txtTotalMoney and txtTotalCoupon, the itemised array
 * on layoutDetail. Guests and the invoice come back from child activities through
 * onActivityResult. Submission checks the contact, the counts and the guest list against those
 * tags, posts the order, then opens payment or order detail and finishes.
 */
package com.jalvovik.haiertravel.line;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.helpers.HelperShared;
import com.jalvovik.extend.models.UserModel;
import com.jalvovik.extend.models.order.InvoiceModel;
import com.jalvovik.extend.models.order.OrderLineBookModel;
import com.jalvovik.extend.models.travel.camp.CouponModel;
import com.jalvovik.extend.models.travel.line.GuestModel;
import com.jalvovik.extend.models.travel.line.LineModel;
import com.jalvovik.haiertravel.personal.invoice.InvoiceChoiceActivity;
import com.jalvovik.haiertravel.personal.order.OrderPayActivity;
import com.jalvovik.haiertravel.personal.order.detail.OrderLineBookDetailActivity;
import com.tools.Functions;
import com.tools.helpers.HelperActivity;
import com.tools.utils.InputMethodManagerUtil;
import com.tools.utils.RegexUtil;
import com.tools.utils.TimeUtil;
import com.tools.utils.ToastUtil;
import com.tools.utils.VolleyUtil.VolleyListener;
import com.tools.utils.VolleyUtil.VolleyRequest;
import com.tools.views.LoadingDialogView;
import com.tools.views.UIAlertView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps most booking state in view tags rather than fields, so the counters, totals, coupon,
 * itemised prices and invoice must be read back through getTag wherever they are needed.
 */
public class LineBookActivity extends AppCompatActivity implements View.OnClickListener {
    private Bundle args;
    private LineModel argsModel;
    private RelativeLayout btnBack, btnCutAdults, btnCutChildren, btnCutPersons;
    private RelativeLayout btnAddAdults, btnAddChildren, btnAddPersons, btnClose;
    private LinearLayout btnAddGuest, layoutGuest, btnInvoice;
    private RelativeLayout layoutDetail;
    private TextView btnDetail, btnSubmit;
    private InputMethodManagerUtil immUtil;
    private TextView txtTitle, txtName, txtTime, txtPlaceFrom, txtPlaceTo, txtAdultPrice, txtChildPrice, txtPrice, txtMaxPerson;
    private TextView txtAdults, txtChildren, txtPersons, txtPersonTotalPrice, txtDiffTotalPrice, txtAdultTotalPrice, txtChildTotalPrice, txtCouponPrice;
    private TextView txtTotalMoney, txtTotalCoupon;
    private EditText txtPerson, txtPhone;
    private Switch btnSwitch;
    /**
     * Guests in display order; refreshGuest resets each entry's index to its list position, and
     * the edit and delete handlers match entries on that index.
     */
    private List<GuestModel> lstGuests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(getActivity());
        setContentView(R.layout.activity_line_book);
        args = getIntent().getExtras();
        // initView reads argsModel at once through initData, so the product must be in the extras
        // before the screen is built.
        argsModel = args.getParcelable("model");
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 3003 is handled; request 20005 is the guest editor, used for both
        // adding and editing, and 20006 is the invoice chooser.
        if (resultCode == 3003) {
            if (requestCode == 20005 && data != null) {
                GuestModel model = data.getParcelableExtra("data");
                // An edited guest replaces the entry at its stored index, which refreshGuest kept
                // equal to its position; a new guest is appended, and refreshGuest then inflates a
                // row for the last entry only.
                if (model.isEdit()) {
                    lstGuests.set(model.getIndex(), model);
                } else {
                    lstGuests.add(model);
                }
                refreshGuest();
            } else if (requestCode == 20006) {
                if (data != null) {
                    // A null extra is skipped, so cancelling the chooser keeps the current
                    // invoice.
                    refreshInvoice((InvoiceModel) data.getParcelableExtra("data"));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the itemised price panel if it is showing, and only leaves the screen
        // when the panel is already hidden.
        if (layoutDetail.getVisibility() == View.VISIBLE) {
            showDetail(false);
        } else {
            super.onBackPressed();
            HelperMethod.onBackPressed(getActivity());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the icons set in initBackground and by the counter methods, since all of them
        // are background drawables on child views.
        gcBackground();
    }

    private void initView() {
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtName = (TextView) findViewById(R.id.txt_name);
        txtTime = (TextView) findViewById(R.id.txt_time);
        txtPlaceFrom = (TextView) findViewById(R.id.txt_place_from);
        txtPlaceTo = (TextView) findViewById(R.id.txt_place_to);
        txtAdultPrice = (TextView) findViewById(R.id.txt_adult_price);
        txtChildPrice = (TextView) findViewById(R.id.txt_child_price);
        txtAdults = (TextView) findViewById(R.id.txt_adults);
        txtChildren = (TextView) findViewById(R.id.txt_children);
        txtPrice = (TextView) findViewById(R.id.txt_price);
        txtMaxPerson = (TextView) findViewById(R.id.txt_max_person);
        txtPersons = (TextView) findViewById(R.id.txt_persons);
        btnSwitch = (Switch) findViewById(R.id.btn_switch);
        txtPerson = (EditText) findViewById(R.id.txt_person);
        txtPhone = (EditText) findViewById(R.id.txt_phone);
        txtTotalMoney = (TextView) findViewById(R.id.txt_total_money);
        txtTotalCoupon = (TextView) findViewById(R.id.txt_total_coupon);
        btnCutAdults = (RelativeLayout) findViewById(R.id.btn_cut_adults);
        btnCutChildren = (RelativeLayout) findViewById(R.id.btn_cut_children);
        btnCutPersons = (RelativeLayout) findViewById(R.id.btn_cut_persons);
        btnAddAdults = (RelativeLayout) findViewById(R.id.btn_add_adults);
        btnAddChildren = (RelativeLayout) findViewById(R.id.btn_add_children);
        btnAddPersons = (RelativeLayout) findViewById(R.id.btn_add_persons);
        btnAddGuest = (LinearLayout) findViewById(R.id.btn_add_guest);
        layoutGuest = (LinearLayout) findViewById(R.id.layout_guest);
        btnInvoice = (LinearLayout) findViewById(R.id.btn_invoice);
        layoutDetail = (RelativeLayout) findViewById(R.id.layout_detail);
        txtPersonTotalPrice = (TextView) findViewById(R.id.txt_person_total_price);
        txtDiffTotalPrice = (TextView) findViewById(R.id.txt_diff_total_price);
        txtAdultTotalPrice = (TextView) findViewById(R.id.txt_adult_total_price);
        txtChildTotalPrice = (TextView) findViewById(R.id.txt_child_total_price);
        txtCouponPrice = (TextView) findViewById(R.id.txt_coupon_price);
        btnClose = (RelativeLayout) findViewById(R.id.btn_close);
        btnDetail = (TextView) findViewById(R.id.btn_detail);
        btnSubmit = (TextView) findViewById(R.id.btn_submit);
        initBackground();
        // lstGuests and immUtil must exist before initData runs, because initData ends in
        // refreshGuest, which reads the list, and touches can reach dispatchTouchEvent once the
        // screen is up.
        lstGuests = new ArrayList<GuestModel>();
        immUtil = new InputMethodManagerUtil(getActivity());
        // initData runs before the switch listener below is attached, so the setChecked call in
        // initPriceType does not send a second price request.
        initData();
        btnBack.setOnClickListener(this);
        btnCutAdults.setOnClickListener(this);
        btnCutChildren.setOnClickListener(this);
        btnCutPersons.setOnClickListener(this);
        btnAddAdults.setOnClickListener(this);
        btnAddChildren.setOnClickListener(this);
        btnAddPersons.setOnClickListener(this);
        btnAddGuest.setOnClickListener(this);
        btnInvoice.setOnClickListener(this);
        layoutDetail.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnDetail.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // Flipping the switch reapplies its state and layout through changeOrderShare, then
        // reprices; setChecked with the same value does not fire the listener again, so this does
        // not loop.
        btnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeOrderShare(isChecked);
                refreshMoneyView();
            }
        });
    }

    private void initBackground() {
        // Each icon goes on a fixed child index; the invoice arrow is child 1 because child 0 is
        // the text view that refreshInvoice writes to.
        HelperMethod.setBackgroundDrawable(getActivity(), ((RelativeLayout) btnBack).getChildAt(0), R.drawable.action_back1);
        HelperMethod.setBackgroundDrawable(getActivity(), ((RelativeLayout) btnClose).getChildAt(0), R.drawable.action_close3);
        HelperMethod.setBackgroundDrawable(getActivity(), ((LinearLayout) btnAddGuest).getChildAt(0), R.drawable.img_add);
        HelperMethod.setBackgroundDrawable(getActivity(), ((LinearLayout) btnInvoice).getChildAt(1), R.drawable.action_arrow);
    }

    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(((RelativeLayout) btnBack).getChildAt(0));
        HelperMethod.clearBackgroundDrawable(((RelativeLayout) btnClose).getChildAt(0));
        HelperMethod.clearBackgroundDrawable(((LinearLayout) btnAddGuest).getChildAt(0));

        // The six counter icons are cleared here too, although changeAdults, changeChildren and
        // changePersons set them rather than initBackground.
        HelperMethod.clearBackgroundDrawable(((RelativeLayout) btnCutAdults).getChildAt(0));
        HelperMethod.clearBackgroundDrawable(((RelativeLayout) btnCutChildren).getChildAt(0));
        HelperMethod.clearBackgroundDrawable(((RelativeLayout) btnCutPersons).getChildAt(0));
        HelperMethod.clearBackgroundDrawable(((RelativeLayout) btnAddAdults).getChildAt(0));
        HelperMethod.clearBackgroundDrawable(((RelativeLayout) btnAddChildren).getChildAt(0));
        HelperMethod.clearBackgroundDrawable(((RelativeLayout) btnAddPersons).getChildAt(0));
        HelperMethod.clearBackgroundDrawable(((LinearLayout) btnInvoice).getChildAt(1));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        txtTitle.setText("旅行产品下单");
        txtName.setText(argsModel.getTitle());
        // The end time and its separator are appended only when the product has a non-empty end
        // time.
        txtTime.setText(argsModel.getBeginTime() + (TextUtils.isEmpty(argsModel.getEndTime()) ? "" : "至" + argsModel.getEndTime()));
        txtPlaceFrom.setText(argsModel.getPlaceFrom());
        txtPlaceTo.setText(argsModel.getPlaceTo());
        txtAdultPrice.setText(HelperMethod.getMoney(argsModel.getAdultPrice()) + "/人");
        txtChildPrice.setText(HelperMethod.getMoney(argsModel.getChildPrice()) + "/人");
        txtPrice.setText(HelperMethod.getMoney(argsModel.getPrice()) + "/人");
        txtMaxPerson.setText(argsModel.getMaxPersons() + "人");
        // The contact name and phone are filled in from the stored user and stay editable; submit
        // checks them again.
        UserModel user = HelperShared.getUserInfo();
        txtPerson.setText(user.getName());
        txtPhone.setText(user.getPhone());
        // A negative amount clears the total tag, so submit is refused until a price reply
        // arrives.
        refreshMoney(-1, null);
        // Sets the first counter values and sends the first price request.
        initPriceType();
        // With the list still empty, refreshGuest only clears the guest container.
        refreshGuest();
        // Passing null clears the invoice tag and label, so an order without an invoice is the
        // default.
        refreshInvoice(null);
        showDetail(false);
    }

    @Override
    public void onClick(View v) {
        // A fresh Bundle for each click; only the guest and invoice branches fill it.
        Bundle args = new Bundle();
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_cut_adults:
            case R.id.btn_add_adults:
                // changeAdults returns true on every path, so even a tap at a limit reprices; the
                // children and persons branches reprice only when the count really moved.
                if (changeAdults(v.getId() == R.id.btn_add_adults)) {
                    refreshMoneyView();
                }
                break;
            case R.id.btn_cut_children:
            case R.id.btn_add_children:
                if (changeChildren(v.getId() == R.id.btn_add_children)) {
                    refreshMoneyView();
                }
                break;
            case R.id.btn_cut_persons:
            case R.id.btn_add_persons:
                if (changePersons(v.getId() == R.id.btn_add_persons)) {
                    refreshMoneyView();
                }
                break;
            case R.id.btn_add_guest:
                // The new guest is created with index equal to the current list size, which is the
                // position it takes when appended; the product's foreign flag and the whole list
                // go along too.
                args.putParcelable("model", new GuestModel(lstGuests.size(), argsModel.isForeign()));
                // The cast holds because lstGuests is created as an ArrayList in initView.
                args.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) lstGuests);
                HelperActivity.startActivityForResult(getActivity(), args, GuestActivity.class, 20005);
                break;
            case R.id.btn_invoice:
                // The current invoice is handed to the chooser only when one is set.
                if (btnInvoice.getTag() != null) {
                    args.putParcelable("model", (InvoiceModel) btnInvoice.getTag());
                }
                HelperActivity.startActivityForResult(getActivity(), args, InvoiceChoiceActivity.class, 20006);
                break;
            case R.id.layout_detail:
            case R.id.btn_close:
            case R.id.btn_detail:
                // All three views toggle the panel; showDetail refuses to open it while no
                // itemised price has been stored.
                showDetail(layoutDetail.getVisibility() != View.VISIBLE);
                break;
            case R.id.btn_submit:
                // Checks run in this order, stopping at the first failure: contact name, mobile
                // format, counts, guest list size, then the stored price.
                if (TextUtils.isEmpty(txtPerson.getText().toString().trim())) {
                    ToastUtil.showShort(getActivity(), "请输入联系人");
                    return;
                } else if (!RegexUtil.isMobile(txtPhone.getText().toString().trim())) {
                    ToastUtil.showShort(getActivity(), "请输入正确的联系人手机号");
                    return;
                }
                if (argsModel.getPriceType() == 1) {
                    // The count tags hold ints set by the counter methods, and null reads as 0;
                    // for example, 2 adults and 1 child need exactly 3 entries in lstGuests.
                    int adults = txtAdults.getTag() == null ? 0 : (int) txtAdults.getTag();
                    int children = txtChildren.getTag() == null ? 0 : (int) txtChildren.getTag();
                    if (adults == 0) {
                        ToastUtil.showShort(getActivity(), "请选择成人人数");
                        return;
                    } else if (lstGuests.size() != (adults + children)) {
                        Functions.AlertDialog(getActivity(), "填写的出行人数量与订单中的出行总人数不一致，请调整");
                        return;
                    }
                } else {
                    // For the other price types the guest list must match the single person count
                    // instead.
                    int num = txtPersons.getTag() == null ? 0 : (int) txtPersons.getTag();
                    if (num == 0) {
                        ToastUtil.showShort(getActivity(), "请选择人数");
                        return;
                    } else if (lstGuests.size() != num) {
                        Functions.AlertDialog(getActivity(), "填写的出行人数量与订单中的出行总人数不一致，请调整");
                        return;
                    }
                }
                // txtTotalMoney's tag is null after any failed or cancelled price request;
                // layoutDetail's stays null until the first successful one.
                if ((txtTotalMoney.getTag() == null) || (layoutDetail.getTag() == null)) {
                    ToastUtil.showShort(getActivity(), "总价异常，请重新计算");
                    return;
                }
                // Every tag that submitData dereferences has been checked or set by this point.
                submitData();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch down, the helper decides whether the touch falls outside the focused
        // field; if it does, the keyboard is hidden and focus cleared, and the event still goes on
        // to super so the touched view gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (immUtil.isShouldHideKeyboard(v, ev)) {
                immUtil.hideKeyboard(v.getWindowToken());
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sends the current counts for pricing; the reply goes to refreshMoneyData, which fills the
     * total, coupon and itemised tags.
     */
    private void refreshMoneyView() {
        final LoadingDialogView dialog = LoadingDialogView.LoadingDialog(getActivity(), false);
        VolleyRequest.StringRequestPost("http://api.example/sindar/smartourist/app/interfaces/travel/getTheRealPrice", new VolleyListener<String>() {
            @Override
            public void onSuccess(String json) {
                dialog.dismiss();
                refreshMoneyData(json);
            }
            @Override
            public void onError(VolleyError error) {
                // On error or cancel the total tag is cleared, so a stale price cannot be
                // submitted.
                refreshMoney(-1, null);
                dialog.dismiss();
                ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshMoneyView()方法");
                error.printStackTrace();
            }
            @Override
            public void onCancel() {
                refreshMoney(-1, null);
                dialog.dismiss();
            }
        }, new HashMap<String, String>() {
            {
                put("userId", HelperShared.getUserInfo().getId());
                put("productId", argsModel.getId());
                put("priceType", String.valueOf(argsModel.getPriceType()));
                // isAddOrder is empty for type 1; otherwise it is "1" when the switch is on and
                // "2" when off.
                put("isAddOrder", argsModel.getPriceType() == 1 ? "" : btnSwitch.isChecked() ? "1" : "2");
                // adultNum carries the adult count for type 1 and the person count otherwise;
                // initPriceType sets these tags before the first request, so they are not null
                // here.
                put("adultNum", (argsModel.getPriceType() == 1 ? txtAdults : txtPersons).getTag().toString());
                // childrenNum is empty here for the other types, while submitData sends "0" in
                // that case.
                put("childrenNum", argsModel.getPriceType() == 1 ? txtChildren.getTag().toString() : "");
            }
        });
    }

    private void refreshMoneyData(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // success is compared to "T" ignoring case; any other value shows the server message
            // and clears the total.
            if (object.getString("success").equalsIgnoreCase("T")) {
                String data = object.getString("data").trim();
                // An empty data string is thrown so that it falls into the catch below and is
                // handled like any other malformed reply.
                if (TextUtils.isEmpty(data)) {
                    throw new Exception("计算总价异常");
                }
                // data holds JSON as a string nested inside the reply, so it is parsed a second
                // time.
                JSONObject obj = new JSONObject(data);
                double money = HelperMethod.dealDouble(obj, "thePrice");
                double coupon = HelperMethod.dealDouble(obj, "couponPrice");
                // The array order is fixed: per-person, difference, adult, child, coupon;
                // showDetail, refreshDetailPrice and submitData all read it by these indexes.
                double[] detailMoney = new double[]{
                        HelperMethod.dealDouble(obj, "personTotalPrice"),
                        HelperMethod.dealDouble(obj, "diffTotalPrice"),
                        HelperMethod.dealDouble(obj, "adultTotalPrice"),
                        HelperMethod.dealDouble(obj, "childrenTotalPrice"),
                        coupon
                };
                /*
                 * 获取优惠券
                 */
                object = object.getJSONObject("coupon");
                // The reply must contain a coupon object with all of these keys; getJSONObject and
                // getString throw when a key is missing, which lands in the catch and clears the
                // total.
                CouponModel couponModel = new CouponModel();
                couponModel.setId(object.getString("couponId"));
                couponModel.setCode(object.getString("identification"));
                couponModel.setName(object.getString("couponName"));
                couponModel.setPrice(HelperMethod.dealDouble(object, "price"));
                couponModel.setDiscount(HelperMethod.dealDouble(object, "discount"));
                // The coupon's shown amount is the couponPrice from data, not the price field of
                // the coupon object.
                couponModel.setCouponPrice(coupon);
                // A coupon with an empty id counts as no coupon, which hides the discount label.
                refreshMoney(money, TextUtils.isEmpty(couponModel.getId()) ? null : couponModel);
                // The itemised array is stored only on success; a later failure clears the total
                // tag but leaves the last array in layoutDetail's tag.
                refreshDetailPrice(detailMoney);
            } else {
                ToastUtil.showShort(getActivity(), object.getString("message"));
                refreshMoney(-1, null);
            }
        } catch (Exception e) {
            // Any parse failure, including a missing key, clears the total and shows a data error.
            refreshMoney(-1, null);
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> refreshMoneyData()方法");
            e.printStackTrace();
        }
    }

    /**
     * Builds the order form from the product, the contact fields and the tags left by the last
     * successful price reply, then posts it.
     */
    private void submitData() {
        Map<String, String> parameters = new HashMap<String, String>() {
            {
                put("agencyId", argsModel.getCompanyId());
                put("productId", argsModel.getId());
                put("productName", argsModel.getTitle());
                put("days", String.valueOf(argsModel.getDays()));
                put("peopleNum", String.valueOf(argsModel.getPersonNum()));
                put("homePosition", argsModel.getPlaceFrom());
                put("destination", argsModel.getPlaceTo());
                put("goDate", argsModel.getBeginTime());
                put("bookPeopleId", HelperShared.getUserInfo().getId());
                put("bookPeopleName", txtPerson.getText().toString());
                put("phone", txtPhone.getText().toString());
                put("adultNum", (argsModel.getPriceType() == 1 ? txtAdults : txtPersons).getTag().toString());
                // childrenNum is "0" here when the product is not type 1.
                put("childrenNum", argsModel.getPriceType() == 1 ? txtChildren.getTag().toString() : "0");
                put("priceType", String.valueOf(argsModel.getPriceType()));
                put("money", txtTotalMoney.getTag().toString());
                put("source", "android");
                put("channelCode", "001");
                // The coupon id is the one kept by the last successful price reply, or empty when
                // there was none.
                put("couponId", txtTotalCoupon.getTag() == null ? "" : ((CouponModel) txtTotalCoupon.getTag()).getId());
            }
        };
        /*
         * 分项总价
         */
        double[] moneyTotal = (double[]) layoutDetail.getTag();
        // The itemised values use the index order fixed in refreshMoneyData.
        parameters.put("personTotalPrice", String.valueOf(moneyTotal[0]));
        parameters.put("diffTotalPrice", String.valueOf(moneyTotal[1]));
        parameters.put("adultTotalPrice", String.valueOf(moneyTotal[2]));
        parameters.put("childrenTotalPrice", String.valueOf(moneyTotal[3]));
        parameters.put("couponPrice", String.valueOf(moneyTotal[4]));
        /*
         * 产品
         */
        try {
            // The product list holds a single entry whose price equals the stored total.
            JSONArray json = new JSONArray();
            JSONObject obj;
            obj = new JSONObject();
            obj.put("productName", argsModel.getTitle());
            obj.put("picture", HelperMethod.replaceResourcePath(argsModel.getImage()));
            obj.put("scheduleId", "");
            obj.put("price", txtTotalMoney.getTag().toString());
            json.put(obj);
            parameters.put("orderProductJson", json.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), "提交失败");
            e.printStackTrace();
            // A failure while building the product JSON stops the submission before any request is
            // sent.
            return;
        }
        /*
         * 出行人
         */
        try {
            // One object per guest, in list order; touristType is "2" for guests flagged foreign
            // and "1" otherwise.
            JSONArray json = new JSONArray();
            JSONObject obj;
            GuestModel model;
            for (int i = 0; i < lstGuests.size(); i++) {
                model = lstGuests.get(i);
                obj = new JSONObject();
                obj.put("name", model.getName());
                obj.put("familyName", model.getFamilyName());
                obj.put("lastName", model.getLastName());
                obj.put("sex", model.getSex());
                obj.put("bornDate", model.getBirthday());
                obj.put("nationality", model.getCountry());
                obj.put("cardType", model.getCardType());
                obj.put("cardNum", model.getCardNum());
                obj.put("cardValidity", model.getCardValidity());
                obj.put("phone", model.getPhone());
                obj.put("touristType", model.isForeign() ? "2" : "1");
                json.put(obj);
            }
            parameters.put("touristJson", json.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), "提交失败");
            e.printStackTrace();
        }
        /*
         * 发票
         */
        InvoiceModel invoiceModel = (InvoiceModel) btnInvoice.getTag();
        // refreshInvoice keeps only models of type 2 or 3, so isInvoice is "1" without an invoice
        // and "2" or "3" with one; getInvoiceWay defaults to "3".
        parameters.put("isInvoice", invoiceModel == null ? "1" : String.valueOf(invoiceModel.getType()));
        parameters.put("invoiceTitle", invoiceModel == null ? "" : invoiceModel.getTitle());
        parameters.put("vatTaxRegisterNo", invoiceModel == null ? "" : invoiceModel.getTaxNo());
        parameters.put("getInvoiceWay", invoiceModel == null ? "3" : String.valueOf(invoiceModel.getForm()));
        /*
         * 请求
         */
        final LoadingDialogView dialog = LoadingDialogView.LoadingDialog(getActivity(), false);
        VolleyRequest.StringRequestPost("http://api.example/sindar/smartourist/app/interfaces/travel/saveTravelBookOrderInfo", new VolleyListener<String>() {
            @Override
            public void onSuccess(String json) {
                dialog.dismiss();
                submitDataResult(json);
            }
            @Override
            public void onError(VolleyError error) {
                // On error the screen stays open with its state intact, so the user can submit
                // again.
                dialog.dismiss();
                ToastUtil.showShort(getActivity(), com.tools.R.string.net_exception);
                Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> submitData()方法");
                error.printStackTrace();
            }
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        }, parameters);
    }

    private void submitDataResult(String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (object.getString("success").equalsIgnoreCase("T")) {
                ToastUtil.showShort(getActivity(), R.string.tip_create_order_success);
                // The reply must carry a data object with outerId, id and orderNum, or the catch
                // shows a data error.
                object = object.getJSONObject("data");
                OrderLineBookModel model = new OrderLineBookModel();
                model.setTrackId(object.getString("outerId"));
                model.setOrderId(object.getString("id"));
                model.setOrderNum(object.getString("orderNum"));
                model.setOrderTime(HelperMethod.removeNull(object, "bookTime"));
                model.setOrderMoney(HelperMethod.dealDouble(object, "money"));
                // Status 1 is set on the local model; the server reply does not supply it.
                model.setStatus(1);
                model.setLine(argsModel);
                Bundle args = new Bundle();
                args.putBoolean("payBack", true);
                args.putInt("flag", 2001);
                args.putParcelable("model", model);
                // A positive order amount opens payment and zero opens order detail; both get
                // payBack true, flag 2001 and the new order.
                HelperActivity.startActivity(getActivity(), args, model.getOrderMoney() > 0.00 ? OrderPayActivity.class : OrderLineBookDetailActivity.class);
                // Sets result 3003, the same code this activity accepts from its own children,
                // before finishing.
                getActivity().setResult(3003);
                getActivity().finish();
            } else {
                // A non-success reply is shown in a dialog and the form stays open.
                Functions.AlertDialog(getActivity(), object.getString("message"));
            }
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> submitDataResult()方法");
            e.printStackTrace();
        }
    }

    private void initPriceType() {
        // layout_1 holds the adult and child counters and is shown for type 1; layout_2 holds the
        // person counter and switch and is shown otherwise.
        findViewById(R.id.layout_1).setVisibility(argsModel.getPriceType() == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_2).setVisibility(argsModel.getPriceType() == 1 ? View.GONE : View.VISIBLE);
        if (argsModel.getPriceType() == 1) {
            // Called with add false on null tags: changeAdults computes -1 and clamps it to 1, and
            // changeChildren computes -1 and clamps it to 0, so the order starts at one adult and
            // no children.
            changeAdults(false);
            changeChildren(false);
        } else {
            // The switch starts checked; its listener is not attached yet, so no request is sent
            // from here.
            changeOrderShare(true);
            // Starts the single counter at 1, by the same clamping.
            changePersons(false);
        }
        // The first price request, sent once the counters hold values.
        refreshMoneyView();
    }

    /**
     * Moves the adult count by one within 1..(9 - children); for example, with 3 children the cap
     * is 6, and adding at 6 stays at 6. The minus icon switches to its limit image at 1 and the
     * plus icon at the cap.
     */
    private boolean changeAdults(boolean add) {
        int adult = txtAdults.getTag() == null ? 0 : (int) txtAdults.getTag();
        int child = txtChildren.getTag() == null ? 0 : (int) txtChildren.getTag();
        int max = 9 - child;
        int num = add ? adult + 1 : adult - 1;
        // The lower bound is tested first; since adults stay at least 1, children never exceed 8
        // and the cap is never below 1.
        if (num < 1) {
            num = 1;
        } else if (num > max) {
            num = max;
        }
        HelperMethod.setBackgroundDrawable(getActivity(), ((RelativeLayout) btnCutAdults).getChildAt(0), num == 1 ? R.drawable.img_count12 : R.drawable.img_count11);
        HelperMethod.setBackgroundDrawable(getActivity(), ((RelativeLayout) btnAddAdults).getChildAt(0), num == max ? R.drawable.img_count22 : R.drawable.img_count21);
        txtAdults.setTag(num);
        txtAdults.setText(String.valueOf(num));
        // Returns true on every path, including clamped taps.
        return true;
    }

    /**
     * Moves the child count by one within 0..(9 - adults) and returns false when the value was
     * clamped, so onClick skips repricing; for example, with 4 adults and 5 children, adding gives
     * 6, which clamps to 5 and returns false.
     */
    private boolean changeChildren(boolean add) {
        int adult = txtAdults.getTag() == null ? 0 : (int) txtAdults.getTag();
        int child = txtChildren.getTag() == null ? 0 : (int) txtChildren.getTag();
        int max = 9 - adult;
        int num = add ? child + 1 : child - 1;
        boolean canChange = true;
        if (num < 0) {
            num = 0;
            canChange = false;
        } else if (num > max) {
            num = max;
            canChange = false;
        }
        HelperMethod.setBackgroundDrawable(getActivity(), ((RelativeLayout) btnCutChildren).getChildAt(0), num == 0 ? R.drawable.img_count12 : R.drawable.img_count11);
        HelperMethod.setBackgroundDrawable(getActivity(), ((RelativeLayout) btnAddChildren).getChildAt(0), num == max ? R.drawable.img_count22 : R.drawable.img_count21);
        txtChildren.setTag(num);
        txtChildren.setText(String.valueOf(num));
        return canChange;
    }

    /**
     * Moves the person count by one with a lower bound of 1 only; no upper bound is applied here,
     * so the plus icon always gets its normal image.
     */
    private boolean changePersons(boolean add) {
        int num = txtPersons.getTag() == null ? 0 : (int) txtPersons.getTag();
        int nums = add ? num + 1 : num - 1;
        boolean canChange = true;
        if (nums < 1) {
            nums = 1;
            canChange = false;
        }
        HelperMethod.setBackgroundDrawable(getActivity(), ((RelativeLayout) btnCutPersons).getChildAt(0), nums == 1 ? R.drawable.img_count12 : R.drawable.img_count11);
        HelperMethod.setBackgroundDrawable(getActivity(), ((RelativeLayout) btnAddPersons).getChildAt(0), R.drawable.img_count21);
        txtPersons.setTag(nums);
        txtPersons.setText(String.valueOf(nums));
        return canChange;
    }

    /**
     * Sets the switch, hides the hint beside it (child 1 of its parent) while it is on, and hides
     * the whole row when the product allows at most one person.
     */
    private void changeOrderShare(boolean isChecked) {
        ((Switch) btnSwitch).setChecked(isChecked);
        ((LinearLayout) btnSwitch.getParent()).getChildAt(1).setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
        ((LinearLayout) btnSwitch.getParent()).setVisibility(argsModel.getMaxPersons() <= 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * A negative amount means there is no valid price: the tag becomes null and the display shows
     * 0.00. For example, refreshMoney(-1, null) shows 0.00 and hides the coupon label.
     */
    private void refreshMoney(double money, CouponModel couponModel) {
        txtTotalMoney.setTag(money < 0 ? null : money);
        txtTotalMoney.setText(HelperMethod.getMoneyNoUnit(money < 0 ? 0.00 : money));
        txtTotalCoupon.setTag(couponModel);
        txtTotalCoupon.setText(couponModel == null ? "" : ("已优惠" + HelperMethod.getMoney(couponModel.getCouponPrice())));
        // The coupon label shows only for a coupon with a positive discount amount.
        txtTotalCoupon.setVisibility(couponModel == null || !(couponModel.getCouponPrice() > 0) ? View.GONE : View.VISIBLE);
    }

    /**
     * Syncs the rows with lstGuests, assuming at most one entry was added or removed since the
     * last call. A longer list inflates a row for the last entry, a shorter one removes the first
     * row whose card number is no longer listed, and an equal one rewrites the rows of entries
     * flagged as edited.
     */
    private void refreshGuest() {
        if (lstGuests.size() > layoutGuest.getChildCount()) {
            int index = lstGuests.size() - 1;
            GuestModel model = lstGuests.get(index);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.include_layout_guest, null);
            TextView txtName = (TextView) view.findViewById(R.id.txt_name);
            TextView txtPhone = (TextView) view.findViewById(R.id.txt_phone);
            TextView txtIdType = (TextView) view.findViewById(R.id.txt_type);
            TextView txtIdCode = (TextView) view.findViewById(R.id.txt_code);
            txtName.setText(model.getName());
            txtPhone.setText(model.getPhone());
            txtIdType.setText(model.getCardTypeGBK());
            txtIdCode.setText(model.getCardNum());
            layoutGuest.addView(view);
        } else if (lstGuests.size() < layoutGuest.getChildCount()) {
            List<String> lstCode = new ArrayList<String>();
            for (GuestModel m : lstGuests) {
                lstCode.add(m.getCardNum());
            }
            TextView txtCode;
            for (int i = 0; i < layoutGuest.getChildCount(); i++) {
                txtCode = (TextView) ((LinearLayout) layoutGuest.getChildAt(i)).findViewById(R.id.txt_code);
                if (!lstCode.contains(txtCode.getText().toString())) {
                    layoutGuest.removeViewAt(i);
                    break;
                }
            }
        } else {
            GuestModel model;
            LinearLayout layout;
            TextView txtName, txtPhone, txtIdType, txtIdCode;
            for (int i = 0; i < lstGuests.size(); i++) {
                model = lstGuests.get(i);
                // Only entries flagged by the edit handler are rewritten, at the row with the same
                // position.
                if (model.isEdit()) {
                    layout = (LinearLayout) layoutGuest.getChildAt(i);
                    txtName = (TextView) layout.findViewById(R.id.txt_name);
                    txtPhone = (TextView) layout.findViewById(R.id.txt_phone);
                    txtIdType = (TextView) layout.findViewById(R.id.txt_type);
                    txtIdCode = (TextView) layout.findViewById(R.id.txt_code);
                    txtName.setText(model.getName());
                    txtPhone.setText(model.getPhone());
                    txtIdType.setText(model.getCardTypeGBK());
                    txtIdCode.setText(model.getCardNum());
                }
            }
        }
        // An empty list removes every row, covering the delete of the last guest.
        if (lstGuests.size() == 0) {
            layoutGuest.removeAllViews();
        } else {
            LinearLayout layout;
            TextView txtIndex, txtDelete, txtEdit;
            // After the sync, every row is renumbered from 1 and its delete and edit handlers are
            // rebound to its current position.
            for (int i = 0; i < layoutGuest.getChildCount(); i++) {
                layout = (LinearLayout) layoutGuest.getChildAt(i);
                txtIndex = (TextView) layout.findViewById(R.id.txt_index);
                txtDelete = (TextView) layout.findViewById(R.id.btn_delete);
                txtEdit = (TextView) layout.findViewById(R.id.btn_edit);
                txtIndex.setText("人员" + (i + 1));
                // The position is captured per row; each handler looks for the entry whose stored
                // index equals that of the entry at this position, which the reset below makes the
                // entry at that same position.
                final int index = i;
                txtDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int j = 0; j < lstGuests.size(); j++) {
                            final GuestModel model = lstGuests.get(j);
                            if (model.getIndex() == lstGuests.get(index).getIndex()) {
                                // A final copy of the position for the dialog callback, which
                                // removes that entry and syncs again so its row is dropped.
                                final int posi = j;
                                new UIAlertView.Builder(getActivity()).setTitle("提示").setMessage("您确认要删除当前出行人\"" + model.getName() + "\" 吗？")
                                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                lstGuests.remove(posi);
                                                refreshGuest();
                                            }
                                        }).setNegativeButton("取消", null).create().show();
                                break;
                            }
                        }
                    }
                });
                txtEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int j = 0; j < lstGuests.size(); j++) {
                            GuestModel model = lstGuests.get(j);
                            if (model.getIndex() == lstGuests.get(index).getIndex()) {
                                // The edit flag makes onActivityResult replace the entry at its
                                // index instead of appending it.
                                model.setEdit(true);
                                Bundle args = new Bundle();
                                args.putParcelable("model", model);
                                args.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) lstGuests);
                                HelperActivity.startActivityForResult(getActivity(), args, GuestActivity.class, 20005);
                                break;
                            }
                        }
                    }
                });
            }
            // Indexes are reset to list positions and edit flags cleared, which keeps the add,
            // edit and delete lookups consistent after each change.
            for (int i = 0; i < lstGuests.size(); i++) {
                GuestModel model = lstGuests.get(i);
                model.setIndex(i);
                model.setEdit(false);
            }
        }
    }

    private void showDetail(boolean isShow) {
        // The panel cannot open while no itemised price array has been stored.
        if ((isShow) && (layoutDetail.getTag() == null)) {
            isShow = false;
        }
        layoutDetail.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            // Rows show only for the current price type and a positive amount: per-person and
            // difference for types other than 1, adult and child for type 1, and coupon for any
            // type.
            double[] money = (double[]) layoutDetail.getTag();
            ((LinearLayout) txtPersonTotalPrice.getParent()).setVisibility(argsModel.getPriceType() != 1 && money[0] > 0 ? View.VISIBLE : View.GONE);// 一口价
            ((LinearLayout) txtDiffTotalPrice.getParent()).setVisibility(argsModel.getPriceType() != 1 && money[1] > 0 ? View.VISIBLE : View.GONE);// 差价
            ((LinearLayout) txtAdultTotalPrice.getParent()).setVisibility(argsModel.getPriceType() == 1 && money[2] > 0 ? View.VISIBLE : View.GONE);// 成人价
            ((LinearLayout) txtChildTotalPrice.getParent()).setVisibility(argsModel.getPriceType() == 1 && money[3] > 0 ? View.VISIBLE : View.GONE);// 儿童价
            ((LinearLayout) txtCouponPrice.getParent()).setVisibility(money[4] > 0 ? View.VISIBLE : View.GONE);  // 优惠券
        }
        // The popup animation runs for both opening and closing.
        HelperMethod.setPopupAnimation(getActivity(), layoutDetail, isShow);
    }

    /**
     * Stores the itemised array for showDetail and submitData and refreshes the panel text; labels
     * carry the count, for example 2 adults gives the adult label followed by "*2".
     */
    private void refreshDetailPrice(double[] value) {
        // The tag is set before the null check, so a null argument also clears the stored array.
        layoutDetail.setTag(value);
        if (value != null) {
            int person = txtPersons.getTag() == null ? 0 : (int) txtPersons.getTag();
            int adult = txtAdults.getTag() == null ? 0 : (int) txtAdults.getTag();
            int child = txtChildren.getTag() == null ? 0 : (int) txtChildren.getTag();
            ((TextView) ((LinearLayout) txtPersonTotalPrice.getParent()).getChildAt(0)).setText("标准价" + (person > 0 ? "*" + person : ""));
            ((TextView) ((LinearLayout) txtDiffTotalPrice.getParent()).getChildAt(0)).setText("差    价");
            ((TextView) ((LinearLayout) txtAdultTotalPrice.getParent()).getChildAt(0)).setText("成人价" + (adult > 0 ? "*" + adult : ""));
            ((TextView) ((LinearLayout) txtChildTotalPrice.getParent()).getChildAt(0)).setText("儿童价" + (child > 0 ? "*" + child : ""));
            txtPersonTotalPrice.setText(HelperMethod.getMoney(value[0]));   // 一口价
            txtDiffTotalPrice.setText(HelperMethod.getMoney(value[1])); // 差价
            txtAdultTotalPrice.setText(HelperMethod.getMoney(value[2]));    // 成人价
            txtChildTotalPrice.setText(HelperMethod.getMoney(value[3]));    // 儿童价
            txtCouponPrice.setText("-" + HelperMethod.getMoney(value[4]));  // 优惠券
        }
    }

    /**
     * Keeps only invoice types 2 and 3, each with its own label; any other type is treated as no
     * invoice, clearing both the tag and the label text in child 0.
     */
    private void refreshInvoice(InvoiceModel model) {
        String txt = "";
        if (model != null) {
            switch (model.getType()) {
                case 2:
                    txt = "个人";
                    break;
                case 3:
                    txt = "公司";
                    break;
                default:
                    model = null;
                    break;
            }
        }
        btnInvoice.setTag(model);
        ((TextView) btnInvoice.getChildAt(0)).setText(txt);
    }

    private void createJsonTestMoney() {
        try {
            Random r = new Random();
            boolean isGo = r.nextBoolean();
            double couponMoney = isGo ? 0.00 : 500.00;  // 这里模拟(去掉)优惠券
            double moneyTotal = 0.00;
            double personTotal = 0.00;
            double diffTotal = 0.00;
            double adultTotal = 0.00;
            double childTotal = 0.00;
            int adult, child, persons;
            double adultPrice, childPrice, personPrice, diffPrice;
            if (argsModel.getPriceType() == 1) {
                adult = (int) txtAdults.getTag();
                child = (int) txtChildren.getTag();
                boolean isDouble = adult % 2 == 0;
                adultPrice = isDouble ? (adult * argsModel.getPrice()) : (adult / 2 * argsModel.getPrice() + argsModel.getAdultPrice());
                childPrice = child * argsModel.getChildPrice();
                moneyTotal = adultPrice + childPrice;
                adultTotal = adultPrice;
                childTotal = childPrice;
            } else {
                persons = (int) txtPersons.getTag();
                personPrice = persons * argsModel.getPrice();
                diffPrice = btnSwitch.isChecked() ? 0 : (argsModel.getMaxPersons() - persons) * argsModel.getDiffPrice();
                moneyTotal = personPrice + diffPrice;
                personTotal = personPrice;
                diffTotal = diffPrice;
            }
            moneyTotal = moneyTotal - couponMoney;  // 去掉优惠券
            JSONObject object = new JSONObject();
            object.put("thePrice", moneyTotal > 0 ? moneyTotal : 0);
            object.put("personTotalPrice", personTotal);
            object.put("diffTotalPrice", diffTotal);
            object.put("adultTotalPrice", adultTotal);
            object.put("childrenTotalPrice", childTotal);
            object.put("couponPrice", couponMoney);
            /*
             * 优惠券
             */
            JSONObject couponObject = new JSONObject();
            couponObject.put("couponId", r.nextInt(999999999));
            couponObject.put("identification", "C00000000" + r.nextInt(9));
            couponObject.put("couponName", couponMoney + "元优惠券");
            couponObject.put("price", couponMoney);
            couponObject.put("discount", 0);
            JSONObject moneyObject = new JSONObject();
            moneyObject.put("success", "T");
            moneyObject.put("coupon", couponObject);
            moneyObject.put("data", object.toString());
            refreshMoneyData(moneyObject.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTestMoney()方法");
            e.printStackTrace();
        }
    }

    private void createJsonTestSubmit() {
        try {
            Random r = new Random();
            JSONObject data = new JSONObject();
            data.put("outerId", r.nextInt(9999));
            data.put("id", r.nextInt(9999));
            data.put("orderNum", r.nextInt(9999));
            data.put("money", txtTotalMoney.getTag().toString());
            data.put("bookTime", TimeUtil.Time2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
            JSONObject object = new JSONObject();
            object.put("success", "T");
            object.put("message", "");
            object.put("data", data);
            submitDataResult(object.toString());
        } catch (Exception e) {
            ToastUtil.showShort(getActivity(), com.tools.R.string.data_exception);
            Functions.ShowExceptionLog("异常：" + getActivity().getClass().getSimpleName() + " --> createJsonTestSubmit()方法");
            e.printStackTrace();
        }
    }

    /**
     * Returns this activity, so the anonymous listeners can reach the outer instance without a
     * qualified this.
     */
    private Activity getActivity() {
        return LineBookActivity.this;
    }

}
