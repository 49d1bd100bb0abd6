/*
 * Drives a screen that shows and switches a vehicle's lights and lighting modes. Seven buttons
 * (the power button plus six layouts) are each tied to a SmartModel in mapMenu, keyed by the
 * button's view id. initMenu fills that map, then refreshView asks HelperData for the device
 * status and updates each icon. A tap runs a chain of status query, then device action, then
 * another status query. The loading dialog closes when the chain's last message arrives, and the
 * backgrounds set on create are cleared in onDestroy.
 */
package com.jalvovik.haiertravel.personal.smart;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.single.SmartModel;
import com.jalvovik.extend.models.travel.car.CarModel;
import com.tools.utils.SizeUtil;
import com.tools.views.LoadingDialogView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SmartLightActivity extends Activity implements View.OnClickListener {

    private RelativeLayout btnBack, btnPower;
    private TextView txtTitle;
    private ImageView img;

    private List<ViewGroup> lstLayouts;
    private Map<Integer, SmartModel> mapMenu;

    private Bundle args;
    private CarModel argsModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(getActivity()); //设置全屏
        setContentView(R.layout.activity_smart_light);

        //接收参数
        args = getIntent().getExtras();
        // argsModel is passed to every HelperData call on this screen, so it must be set before
        // initView starts the first query.
        argsModel = args.getParcelable("model");

        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling so the helper can add its own exit step.
        HelperMethod.onBackPressed(getActivity());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the drawables set in initBackground and changeButton, and the bitmaps the
        // helper holds for this activity.
        gcBackground();
    }

    private void initView() {
        //初始化控件
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        img = (ImageView) findViewById(R.id.img);

        btnPower = (RelativeLayout) findViewById(R.id.btn_power);

        //初始化按钮
        lstLayouts = new ArrayList<>();
        // The power button must stay at index 0, because querySmartStatus calls changeButton(0,
        // ...) for the overall light state.
        lstLayouts.add(btnPower);
        lstLayouts.add((LinearLayout) findViewById(R.id.btn_layout1));
        lstLayouts.add((LinearLayout) findViewById(R.id.btn_layout2));
        lstLayouts.add((LinearLayout) findViewById(R.id.btn_layout3));
        lstLayouts.add((LinearLayout) findViewById(R.id.btn_layout4));
        lstLayouts.add((LinearLayout) findViewById(R.id.btn_layout5));
        lstLayouts.add((LinearLayout) findViewById(R.id.btn_layout6));

        initBackground();
        // Must exist before initData, since initMenu fills it and changeButton reads it;
        // LinkedHashMap keeps the buttons' insertion order.
        mapMenu = new LinkedHashMap<>(); //存储菜单

        initData();

        //绑定事件，设置监听
        btnBack.setOnClickListener(this);
        for (int i = 0; i < lstLayouts.size(); i++) {
            // Each button passes its own view id to submitData, and that id is the key of its
            // SmartModel in mapMenu.
            lstLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitData(view.getId());
                }
            });
        }
    }

    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), img, R.drawable.img_bg_smart2);
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
    }

    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(img);
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        for (int i = 0; i < lstLayouts.size(); i++) {
            // Child 0 of each button holds the state icon set by changeButton.
            HelperMethod.clearBackgroundDrawable(lstLayouts.get(i).getChildAt(0));
        }

        HelperMethod.clearBitmapDrawable(getActivity());
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //初始化标题
        txtTitle.setText("灯光");
        txtTitle.setTextColor(getResources().getColor(R.color.font_content));
        //设置背景图等比例
        ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
        // Scales the image to a 627:522 ratio across the screen width less 150dp; multiplying
        // before dividing avoids integer truncation. E.g. first screen value 1080 and 150dp =
        // 450px gives 630 * 522 / 627 = 524.
        layoutParams.height = ((SizeUtil.getWindowScreen(getActivity())[0] - SizeUtil.dip2px(getActivity(), 150)) * 522) / 627;
        img.setLayoutParams(layoutParams);
        //初始化按钮
        initMenu();
        //刷新
        refreshView();
    }

    @Override
    public void onClick(View v) {
        // Only the back button reaches this listener; the menu buttons have their own listeners
        // bound in initView.
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * 刷新信息
     */
    private void refreshView() {
        // Closed once querySmartStatus passes its result code on to the handler below, whether or
        // not the query succeeded.
        final LoadingDialogView dialog = LoadingDialogView.LoadingDialog(getActivity());

        querySmartStatus(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 提交信息
     */
    private void submitData(int id) {
        final LoadingDialogView dialog = LoadingDialogView.LoadingDialog(getActivity());
        actionSmartDevice(id, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 初始化按钮
     */
    private void initMenu() {
        //菜单数据
        List<SmartModel> lstModels = new ArrayList<>();
        // Type "2" entries count as lights for the overall switch in querySmartStatus. Each
        // type/flag pair is matched against the status list the device returns.
        lstModels.add(new SmartModel("2", "0", "开关",
                R.drawable.img_smart_power01, R.drawable.img_smart_power00));
        lstModels.add(new SmartModel("2", "2", "顶灯",
                R.drawable.img_smart_light_11, R.drawable.img_smart_light_10));
        lstModels.add(new SmartModel("2", "3", "氛围",
                R.drawable.img_smart_light_21, R.drawable.img_smart_light_20));
        lstModels.add(new SmartModel("2", "1", "车门",
                R.drawable.img_smart_light_31, R.drawable.img_smart_light_30));

        lstModels.add(new SmartModel("3", "2", "睡眠",
                R.drawable.img_smart_mode_11, R.drawable.img_smart_mode_10));
        lstModels.add(new SmartModel("3", "1", "欢迎",
                R.drawable.img_smart_mode_21, R.drawable.img_smart_mode_20));
        lstModels.add(new SmartModel("3", "3", "阅读",
                R.drawable.img_smart_mode_31, R.drawable.img_smart_mode_30));

        //显示菜单数据，多余的按钮自动隐藏
        mapMenu.clear();
        for (int i = 0; i < lstLayouts.size(); i++) {
            ViewGroup layout = lstLayouts.get(i);

            // Seven models fill all seven layouts, so none are hidden now; any extra layouts
            // become INVISIBLE and keep their space.
            if (i < lstModels.size()) {
                layout.setVisibility(View.VISIBLE);

                SmartModel sModel = lstModels.get(i);
                mapMenu.put(layout.getId(), sModel);
                // Must come after the put above, because changeButton looks up the model in
                // mapMenu by the layout id.
                changeButton(i, sModel.isChecked());
                // The power button is a RelativeLayout and gets no label; each LinearLayout shows
                // the name in its child 1.
                if (layout instanceof LinearLayout) {
                    ((TextView) layout.getChildAt(1)).setText(sModel.getName());
                }
            } else {
                layout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 修改按钮状态
     */
    private void changeButton(int i, boolean isCheck) {
        ViewGroup layout = lstLayouts.get(i);
        SmartModel sModel = mapMenu.get(layout.getId());
        // A checked model shows its select icon, otherwise its normal icon.
        int res = isCheck ? sModel.getIconSelect() : sModel.getIconNormal();
        HelperMethod.setBackgroundDrawable(getActivity(), layout.getChildAt(0), res);
    }

    /**
     * 查询智能车开关状态
     */
    private void querySmartStatus(final Handler handler) {
        HelperData.querySmartStatus(getActivity(), argsModel, new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                // Only code 4001 is treated as success with a List<SmartModel> in obj; any other
                // code skips the update and is just forwarded.
                if (msg.what == 4001) {
                    List<SmartModel> lstModels = (List<SmartModel>) msg.obj;
                    boolean isOpen = false;
                    for (int i = 0; i < lstModels.size(); i++) {
                        SmartModel sModel = lstModels.get(i);
                        //显示开关状态
                        if (sModel.getType().equals("2")) { //只要有一个灯打开了，总开关就打开
                            // A logical OR across all type "2" entries: once one light is on,
                            // isOpen stays true.
                            if (!isOpen) isOpen = sModel.isChecked();
                        }
                        //获取与之匹配的菜单Item（对于选中状态来说）
                        for (int j = 0; j < lstLayouts.size(); j++) {
                            ViewGroup layout = lstLayouts.get(j);
                            SmartModel sModel1 = mapMenu.get(layout.getId());
                            // Example: a returned entry with type "2" and flag "2" matches the 顶灯
                            // button at index 1, which is then checked or cleared. The break stops
                            // at the first match.
                            if (sModel1.getType().equals(sModel.getType())
                                    && sModel1.getFlag().equals(sModel.getFlag())) { //将数据与原始数据对比赋值
                                sModel1.setChecked(sModel.isChecked());
                                //修改状态
                                changeButton(j, sModel.isChecked());
                                break;
                            }
                        }
                    }
                    ((SmartModel) mapMenu.get(btnPower.getId())).setChecked(isOpen);
                    changeButton(0, isOpen);
                }
                // Only the result code is forwarded, not the list, so callers can react to success
                // or failure alone.
                handler.sendMessage(handler.obtainMessage(msg.what));
            }
        });
    }

    /**
     * 控制智能车
     */
    private void actionSmartDevice(final int id, final Handler handler) {
        // Refreshes status first, so the checked flag of mapMenu.get(id) is current when it goes
        // to the device.
        querySmartStatus(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 4001) {
                    HelperData.actionSmartDevice(getActivity(), argsModel, mapMenu.get(id), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 4001) {
                                // On success, queries again so the icons match the new device
                                // state. The caller's handler is passed on, so its dialog closes
                                // only after this final query.
                                querySmartStatus(handler);
                            } else {
                                // A failed action skips the re-query and passes the error code
                                // straight to the caller.
                                handler.sendMessage(handler.obtainMessage(msg.what));
                            }
                        }
                    });
                } else {
                    handler.sendMessage(handler.obtainMessage(msg.what));
                }
            }
        });
    }

    /**
     * Returns this activity; it is used as the context for every HelperMethod, HelperData and
     * dialog call here.
     */
    private Activity getActivity() {
        return this;
    }
}
