/*
 * Full-screen bottom popup that lists a camp's facilities grouped by type. showView scrolls to the
 * top, rebuilds the list and shows the window. initData groups getDevices() by getType() in
 * first-seen order, then builds for each group a bold title followed by rows of four equal-width
 * cells, each holding an icon and a name. createView must run first, since showView uses the view
 * and window it creates.
 */
package com.jalvovik.extend.view;

import android.app.Activity;
import android.graphics.Typeface;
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
import com.jalvovik.extend.models.travel.camp.CampModel;
import com.tools.utils.SizeUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：营地设施
 */

public class CampDeviceView implements View.OnClickListener {
    private View view;
    private PopupWindow window;

    private RelativeLayout btnClose;
    private LinearLayout layoutList;

    private Activity context;

    public CampDeviceView(Activity activity) {
        this.context = activity;
    }

    public void createView() {
        //-----------------初始化view
        view = LayoutInflater.from(context).inflate(R.layout.layout_popup_camp_device, null);
        btnClose = (RelativeLayout) view.findViewById(R.id.btn_close);
        layoutList = (LinearLayout) view.findViewById(R.id.layout_list);
        //-----------------设置样式信息
        HelperMethod.setBitmapDrawable(context, btnClose.getChildAt(0), R.drawable.action_close);
        //-----------------弹出框
        initWindow();
        //-----------------设置监听信息
        btnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            closeView();
        }
    }

    private void initWindow() {
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setAnimationStyle(com.tools.R.style.popwindow_anim_style);
    }

    private void initData(CampModel campModel) {
        // LinkedHashMap keeps the groups in the order their type first appears among the devices;
        // the key is an Object because its value is only shown through String.valueOf.
        final Map<Object, List<TypeModel>> map = new LinkedHashMap<>();
        for (TypeModel m : campModel.getDevices()) {
            // Each device copies its group's current list into a new one and adds itself; for
            // types A, B, A this yields A=[d1, d3] and B=[d2].
            List<TypeModel> lst = new ArrayList<>();
            if (map.containsKey(m.getType())) {
                lst.addAll(map.get(m.getType()));
            }
            lst.add(m);
            map.put(m.getType(), lst);
        }
        // With no devices the list is hidden; removeAllViews drops views from an earlier showView
        // so they are not duplicated.
        layoutList.setVisibility(map.size() > 0 ? View.VISIBLE : View.GONE);
        layoutList.removeAllViews();
        // Pixel sizes converted from dp: 5 for cell padding and the gap above each name, 10 above
        // and below each group, 20 above each row, and 25 for the icon square.
        final int margin = SizeUtil.dip2px(context, 5);
        final int margin_left = SizeUtil.dip2px(context, 10);
        final int margin_top = SizeUtil.dip2px(context, 20);
        final int img_size = SizeUtil.dip2px(context, 25);
        for (Object shopKey : map.keySet().toArray()) {
            List<TypeModel> models = map.get(shopKey);
            //总布局
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = margin_left;
            params.topMargin = margin_left;
            LinearLayout layout1 = new LinearLayout(context);
            layout1.setLayoutParams(params);
            layout1.setOrientation(LinearLayout.VERTICAL);
            //分类标题
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView txtType = new TextView(context);
            txtType.setLayoutParams(params);
            txtType.setTextSize(14);
            // String.valueOf shows a null type as the text "null".
            txtType.setText(String.valueOf(shopKey));
            txtType.setTextColor(context.getResources().getColor(R.color.font_content));
            txtType.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            layout1.addView(txtType);
            //设施内容
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout layout2 = new LinearLayout(context);
            layout2.setLayoutParams(params);
            layout2.setOrientation(LinearLayout.VERTICAL);
            // The row count is the ceiling of size/4: for 6 devices, 6/4 = 1 plus 1 for the
            // remainder of 2, giving 2 rows; for 8 devices it is 2 plus 0.
            for (int i = 0; i < models.size()/(4)+(models.size()%4==0?0:1); i++) {
                //每行四个设施
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = margin_top;
                LinearLayout layout3 = new LinearLayout(context);
                layout3.setLayoutParams(params);
                layout3.setOrientation(LinearLayout.HORIZONTAL);
                // Each row is at least 60 dp high even when the names are short.
                layout3.setMinimumHeight(SizeUtil.dip2px(context,60));
                for (int j = 0; j < 4; j++) {
                    // Index i*4+j walks the group in row order and gives null past the end, so the
                    // last row is padded with empty cells; with 6 devices, row 1 holds indices 4
                    // and 5 plus two blank cells.
                    final TypeModel typeModel = (i*(4) + j < models.size()) ? models.get(i*(4) + j) : null;
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Weight 1 on all four cells splits the row into equal columns; blank cells
                    // keep that width, so a short last row lines up with the rows above.
                    params.weight = 1f;
                    LinearLayout layout4 = new LinearLayout(context);
                    layout4.setLayoutParams(params);
                    layout4.setGravity(Gravity.CENTER_HORIZONTAL);
                    layout4.setOrientation(LinearLayout.VERTICAL);
                    layout4.setPadding(margin,margin,margin,margin);
                    {
                        if (typeModel != null) {
                            //设施图片
                            params = new LinearLayout.LayoutParams(img_size, img_size);
                            ImageView imgImage = new ImageView(context);
                            imgImage.setLayoutParams(params);
                            // Loads the device icon from getImage() into the 25 dp square through
                            // HelperMethod.
                            HelperMethod.loadImage(context, imgImage, typeModel.getImage(), true);
                            layout4.addView(imgImage);
                            //设施名称
                            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.topMargin = margin;
                            TextView txtTitle = new TextView(context);
                            txtTitle.setLayoutParams(params);
                            txtTitle.setGravity(Gravity.CENTER_HORIZONTAL);
                            txtTitle.setEllipsize(TextUtils.TruncateAt.END);
                            // Names longer than two lines are cut off with an ellipsis at the end.
                            txtTitle.setMaxLines(2);
                            txtTitle.setTextSize(14);
                            txtTitle.setText(typeModel.getName());
                            txtTitle.setTextColor(context.getResources().getColor(R.color.color_666666));
                            layout4.addView(txtTitle);
                        }
                    }
                    layout3.addView(layout4);
                }
                layout2.addView(layout3);
            }
            layout1.addView(layout2);
            layoutList.addView(layout1);
        }
    }

    public void showView(CampModel campModel) {
        view.findViewById(com.tools.R.id.scrollView).scrollTo(0, 0);
        initData(campModel);
        window.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public boolean closeView() {
        if (window != null && window.isShowing()) {
            window.dismiss();
            return true;
        }
        return false;
    }
}
