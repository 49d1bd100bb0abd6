/*
 * Shows one room's details in a full-screen popup: its images, name, intro, devices grouped by
 * type, rooms left, price and a booking button. createView must run first, because it inflates the
 * layout, finds the child views and builds the PopupWindow that showView and the click handler
 * use. showView stores the RoomModel in argsData, fills the views through initData and
 * refreshList2, then shows the popup at the bottom of the activity's decor view. onClick reads
 * argsData, so it relies on showView having been called. The backdrop (layout) stays transparent
 * while the popup opens and closes, and switches to a shade colour 300 ms after showing.
 */
package com.jalvovik.extend.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.extend.models.travel.camp.RoomModel;
import com.jalvovik.haiertravel.camp.CampDetailActivity;
import com.jalvovik.haiertravel.single.image.ImageActivity;
import com.tools.Common;
import com.tools.helpers.HelperActivity;
import com.tools.utils.SizeUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CampRoomView implements View.OnClickListener {

    private Activity context;

    /**
     * view is the inflated root handed to the PopupWindow; layout is its R.id.layout child, whose
     * background is toggled by changeBackground and whose click closes the popup.
     */
    private View layout,
            view;

    private PopupWindow window;

    private LinearLayout btnPrice,
            layoutList;

    /**
     * Room currently on display; set by showView and read by onClick for the image list, the count
     * and the booking call.
     */
    private RoomModel argsData;

    private RelativeLayout btnClose;

    private ImageView image;

    private TextView txtPage,
            txtName,
            txtContent,
            txtCount,
            btnSubmit;

    public CampRoomView(Activity context) {
        this.context = context;
    }

    /**
     * Must be called once before showView, which uses view, window and the looked-up children
     * without null checks.
     */
    public void createView() {
        view = LayoutInflater.from(context).inflate(R.layout.layout_popup_camp_room, null);
        layout = view.findViewById(R.id.layout);
        btnClose = (RelativeLayout) view.findViewById(R.id.btn_close);
        image = (ImageView) view.findViewById(com.tools.R.id.image);
        txtPage = (TextView) view.findViewById(R.id.txt_page);
        txtName = (TextView) view.findViewById(R.id.txt_name);
        layoutList = (LinearLayout) view.findViewById(R.id.layout_list);
        txtContent = (TextView) view.findViewById(R.id.txt_content);
        txtCount = (TextView) view.findViewById(R.id.txt_count);
        btnPrice = (LinearLayout) view.findViewById(R.id.btn_price);
        btnSubmit = (TextView) view.findViewById(R.id.btn_submit);

        // The close icon is drawn on btnClose's first child, so the layout must keep an icon view
        // at index 0 of btn_close.
        HelperMethod.setBitmapDrawable(context, btnClose.getChildAt(0), R.drawable.action_close3);

        initWindow();

        // Registering the backdrop as well as the close button lets a tap on the shaded area close
        // the popup the same way.
        layout.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        image.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout:
            case R.id.btn_close: // 关闭
                closeView();
                break;
            case com.tools.R.id.image: // 看图片
                // The image viewer opens only when the room has at least one image; the cast needs
                // getImages() to hold an ArrayList of Parcelable items, or it throws
                // ClassCastException.
                if (argsData.getImages().size() > 0) {
                    Bundle args = new Bundle();
                    args.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) argsData.getImages());
                    HelperActivity.startActivity(context, args, ImageActivity.class);
                }
                break;
            case R.id.btn_submit: // 预订
                // Booking is ignored when Common.isSindarMap is set, when checkLogin returns
                // false, or when the room's count is 0, the same case initData marks with the
                // sold-out styles.
                if (Common.isSindarMap || !HelperMethod.checkLogin(context) || argsData.getCount() == 0) {
                    return;
                }

                // The room is handed to CampDetailActivity first; the popup closes 1000 ms later
                // on the thread whose looper this Handler captured, here the UI thread running
                // onClick.
                CampDetailActivity.refreshBookListener(context, argsData);
                // 执行关闭操作
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeView();
                    }
                }, 1000);

                break;
        }
    }

    private void initWindow() {
        // MATCH_PARENT in both directions makes the popup cover the screen, so the dimmed backdrop
        // behind the content comes from layout's background and not from the window.
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setAnimationStyle(com.tools.R.style.popwindow_anim_style);
    }

    private void initData(RoomModel data) {
        // The page counter appears only with two or more images, the rooms-left text only when
        // count is above 0, and the intro block only when the intro is non-empty.
        txtPage.setVisibility(data.getImages().size() > 1 ? View.VISIBLE : View.GONE);
        txtCount.setVisibility(data.getCount() > 0 ? View.VISIBLE : View.GONE);
        ((LinearLayout) txtContent.getParent()).setVisibility(TextUtils.isEmpty(data.getIntro()) ? View.GONE : View.VISIBLE);
        // The divider between intro and device list shows only when both are present; an empty
        // intro or an empty device list hides it.
        view.findViewById(R.id.view_line).setVisibility(TextUtils.isEmpty(data.getIntro()) || data.getDevices().size() == 0 ? View.GONE : View.VISIBLE);
        ((TextView) btnPrice.getChildAt(0)).setTextColor(context.getResources().getColor(data.getCount() > 0 ? R.color.font_money : R.color.font_hint));
        ((TextView) btnPrice.getChildAt(1)).setTextColor(context.getResources().getColor(data.getCount() > 0 ? R.color.font_money : R.color.font_hint));
        btnSubmit.setBackgroundResource(data.getCount() > 0 ? R.drawable.text_bg_book1 : R.drawable.text_bg_book2);

        HelperMethod.loadImage(context, image, data.getImage(), true);
        // For example 4 images gives "4张", and a count of 2 gives "仅剩2间".
        txtPage.setText(data.getImages().size() + "张");
        txtName.setText(data.getName());
        txtContent.setText(Html.fromHtml(data.getIntro()));
        txtCount.setText("仅剩" + data.getCount() + "间");
        ((TextView) btnPrice.getChildAt(1)).setText(HelperMethod.getMoneyNoUnit(data.getPrice()));
        btnSubmit.setText(data.getCount() > 0 ? "预订" : "订完");

        // 1.文字版本;2.图标版本
        refreshList2(data);
    }

    /** 1.文字版本 */
    private void refreshList1(RoomModel model) {
        // A LinkedHashMap keeps device types in first-seen order; devices typed A, B, A give
        // A:[first, third], B:[second], so each type becomes one titled row.
        Map<String, List<TypeModel>> map = new LinkedHashMap<>();

        // 获取分类并保存
        for (TypeModel item : model.getDevices()) {
            List<TypeModel> _list = new ArrayList<>();
            if (map.containsKey(item.getType())) {
                _list.addAll(map.get(item.getType()));
            }
            _list.add(item);
            map.put(item.getType(), _list);
        }

        // removeAllViews runs on every call, so showing another room replaces the rows instead of
        // appending to them.
        layoutList.setVisibility(map.size() > 0 ? View.VISIBLE : View.GONE);
        layoutList.removeAllViews();

        // 间距
        int margin_1 = SizeUtil.dip2px(context, 3);
        // 行间距
        int margin_2 = SizeUtil.dip2px(context, 5);
        // 间距
        int margin_3 = SizeUtil.dip2px(context, 10);
        // 标题宽度
        int width_1 = SizeUtil.dip2px(context, 70);
        // 内容宽度 = 屏幕宽度 - 外边距 - 标题宽度 - 行间距
        int width_2 = SizeUtil.getWindowScreen(context)[0] - SizeUtil.dip2px(context, 30) - width_1 - margin_2;

        // 初始化
        for (Object objs : map.keySet().toArray()) {
            List<TypeModel> _list = map.get(objs);

            // 大布局
            LinearLayout l0 = new LinearLayout(context);
            LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(-1, -2);
            lp0.topMargin = margin_3;
            l0.setLayoutParams(lp0);
            l0.setOrientation(LinearLayout.HORIZONTAL);
            layoutList.addView(l0);

            // 标题
            TextView txt0 = new TextView(context);
            txt0.setLayoutParams(new LinearLayout.LayoutParams(width_1, -2));
            txt0.setLineSpacing(margin_2, 0f);
            txt0.setTextSize(12);
            txt0.setText(String.valueOf(objs));
            txt0.setTextColor(context.getResources().getColor(R.color.font_title));
            l0.addView(txt0);

            // 内容
            LinearLayout l1 = new LinearLayout(context);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(-1, -2);
            lp1.leftMargin = margin_1;
            l1.setLayoutParams(lp1);
            l1.setOrientation(LinearLayout.VERTICAL);
            l0.addView(l1);

            int i = 0;
            // The outer loop starts a new line each pass; the inner loop adds names until their
            // summed measured width would pass width_2, then breaks with i still on that name so
            // it opens the next line.
            while (i < _list.size()) {
                LinearLayout l2 = new LinearLayout(context);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(-1, -2);
                lp2.topMargin = (l1.getChildCount() == 0 ? 0 : margin_3);
                l2.setLayoutParams(lp2);
                l2.setOrientation(LinearLayout.HORIZONTAL);
                int width_3 = 0;

                for (; i < _list.size(); ++i) {
                    // 内容填充
                    String add = "";
                    // The first name of a type has no separator, later names on the same line get
                    // " | ", and a name that starts a wrapped line gets "| ".
                    if (l1.getChildCount() != 0 || l2.getChildCount() != 0) {
                        add = l2.getChildCount() == 0 ? "| " : " | ";
                    }

                    TextView txt1 = new TextView(context);
                    txt1.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                    txt1.setTextSize(12);
                    txt1.setText(add + _list.get(i).getName());
                    txt1.setTextColor(context.getResources().getColor(R.color.font_content));
                    // measure(0, 0) uses UNSPECIFIED specs, giving the text's natural width before
                    // it is attached to any layout.
                    txt1.measure(0, 0);

                    width_3 = width_3 + txt1.getMeasuredWidth();

                    if (width_3 > width_2) {
                        break;
                    }

                    l2.addView(txt1);
                }
                l1.addView(l2);
            }
        }
    }

    /** 2.图标版本 */
    private void refreshList2(RoomModel model) {
        Map<String, List<TypeModel>> map = new LinkedHashMap<>();

        // 获取分类并保存
        for (TypeModel item : model.getDevices()) {
            List<TypeModel> _list = new ArrayList<>();
            if (map.containsKey(item.getType())) {
                _list.addAll(map.get(item.getType()));
            }
            _list.add(item);
            map.put(item.getType(), _list);
        }

        layoutList.setVisibility(map.size() > 0 ? View.VISIBLE : View.GONE);
        layoutList.removeAllViews();

        // 横间距 = 2dip
        int margin_1 = SizeUtil.dip2px(context, 2);
        // 文字间距 = 3dip
        int margin_2 = SizeUtil.dip2px(context, 3);
        // 行间距 = 5dip
        int margin_3 = SizeUtil.dip2px(context, 5);
        // 间距 = 10dip
        int margin_4 = SizeUtil.dip2px(context, 10);
        // 标题宽度 = 70dip
        int width1 = SizeUtil.dip2px(context, 70);
        // 图标高度 = 12dip
        int height1 = SizeUtil.dip2px(context, 12);
        // 图标宽度 = 18dip
        int width2 = SizeUtil.dip2px(context, 18);

        // 初始化
        for (Object objs : map.keySet().toArray()) {
            List<TypeModel> _list = map.get(objs);

            // 大布局
            LinearLayout l0 = new LinearLayout(context);
            LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(-1, -2);
            lp0.topMargin = margin_4;
            l0.setLayoutParams(lp0);
            l0.setOrientation(LinearLayout.HORIZONTAL);
            layoutList.addView(l0);

            // 标题
            TextView txt0 = new TextView(context);
            txt0.setLayoutParams(new LinearLayout.LayoutParams(width1, -2));
            txt0.setLineSpacing(margin_3, 0f);
            txt0.setTextSize(12);
            txt0.setText(String.valueOf(objs));
            txt0.setTextColor(context.getResources().getColor(R.color.font_title));
            l0.addView(txt0);

            // 内容
            LinearLayout l1 = new LinearLayout(context);
            l1.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            l1.setOrientation(LinearLayout.VERTICAL);
            l0.addView(l1);

            // Rows needed for three devices per row, rounded up: 7 devices give 7 / 3 = 2 plus 1
            // for the remainder, so 3 rows.
            int _count = _list.size() / 3 + (_list.size() % 3 == 0 ? 0 : 1);

            for (int i = 0; i < _count; i++) {
                // 一行三列
                LinearLayout l2 = new LinearLayout(context);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(-1, -2);
                lp2.topMargin = l1.getChildCount() == 0 ? 0 : margin_4;
                l2.setLayoutParams(lp2);
                l2.setOrientation(LinearLayout.HORIZONTAL);
                l1.addView(l2);

                // Every row gets three weight-1 cells even past the end of the list, so columns
                // line up; with 7 devices the last row holds one filled cell and two empty ones.
                for (int j = 0; j < 3; j++) {
                    int index = i * 3 + j;
                    // 一个一列；含图标
                    LinearLayout l3 = new LinearLayout(context);
                    LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(-1, -1);
                    lp3.leftMargin = margin_2;
                    lp3.weight = 1;
                    l3.setLayoutParams(lp3);
                    l3.setOrientation(LinearLayout.HORIZONTAL);
                    l2.addView(l3);

                    if (index < _list.size()) {
                        TypeModel device = _list.get(index);

                        // 图标
                        ImageView img3 = new ImageView(context);
                        // Icons are 18 × 12 dp with a 2 dp top margin, and the name beside them is
                        // cut with an ellipsis after two lines.
                        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(width2, height1);
                        lp4.topMargin = margin_1;
                        img3.setLayoutParams(lp4);
                        HelperMethod.loadImage(context, img3, device.getImage(), true);
                        l3.addView(img3);

                        // 内容
                        TextView txt3 = new TextView(context);
                        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(-2, -2);
                        lp5.leftMargin = margin_2;
                        txt3.setLayoutParams(lp5);
                        txt3.setEllipsize(TextUtils.TruncateAt.END);
                        txt3.setMaxLines(2);
                        txt3.setTextSize(12);
                        txt3.setText(device.getName());
                        txt3.setTextColor(context.getResources().getColor(R.color.font_content));
                        l3.addView(txt3);
                    }
                }
            }
        }
    }

    /** 显示 */
    public void showView(RoomModel data) {
        this.argsData = data;

        // Scrolling back to the top first means a reopened popup does not keep the previous room's
        // scroll position.
        view.findViewById(com.tools.R.id.scrollView).scrollTo(0, 0);
        initData(data);

        // The shade is held off for 300 ms so it appears after the popup has started sliding in.
        changeBackground(false);

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeBackground(true);
            }
        }, 300);

        window.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /** 关闭 */
    public boolean closeView() {
        if (window != null && window.isShowing()) {
            changeBackground(false);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    window.dismiss();
                }
            }, 50);
            return true;
        } else {
            return false;
        }
    }

    /** 更新背景底色 */
    private void changeBackground(boolean show) {
        layout.setBackgroundColor(context.getResources().getColor(show ? com.tools.R.color.shade_black50 : android.R.color.transparent));
    }

    /** 更新动画 */
    public void updateAnimation(boolean isAnimation) {
        // Has effect only while the popup is showing; style 0 turns the window animation off, and
        // update() applies the change to the open window.
        if (window != null && window.isShowing()) {
            window.setAnimationStyle(isAnimation ? com.tools.R.style.popwindow_anim_style : 0);
            window.update();
        }
    }

}
