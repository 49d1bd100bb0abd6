/*
 * Controls a car's air conditioner, with the car passed in the intent extras under "model". On
 * open it shows power off and 26 as placeholders, then queries the device and displays the entry
 * of type "1". Every control button goes through submitData: it queries first, sends the command
 * only when the query ends with 4001, and after a command that ends with 4001 it queries again so
 * the screen shows the reported state. A loading dialog stays up until the whole chain finishes.
 * The power state lives in btnPower's tag and the temperature in txtTemp's text, and
 * actionSmartDevice reads both to build the next command.
 */
package com.jalvovik.haiertravel.personal.smart;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.single.SmartModel;
import com.jalvovik.extend.models.travel.car.CarModel;
import com.tools.utils.SizeUtil;
import com.tools.views.LoadingDialogView;

import java.util.List;

/**
 * 智能空调
 */
public class SmartACActivity extends Activity implements View.OnClickListener {
    //region Parameter — 参数
    private Bundle args;
    // 车辆
    private CarModel argsModel;
    // 返回按钮
    private RelativeLayout btnBack;
    // 页头文字
    private TextView txtTitle;
    // 图片
    private ImageView img;
    // 温度
    private TextView txtTemp;
    // 电源
    private RelativeLayout btnPower;
    // 升温
    private RelativeLayout btnTempUp;
    // 降温
    private RelativeLayout btnTempDown;
    // 风速
    private RelativeLayout btnSpeed;
    // 暖气
    private RelativeLayout btnHot;
    // 冷气
    private RelativeLayout btnCold;

    // 电源按钮动画
    private AnimationDrawable anim;
    //endregion

    //region Override Method — 重写方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(getActivity());
        setContentView(R.layout.activity_smart_ac);
        // The intent must carry extras with a Parcelable under "model"; with no extras, getExtras
        // returns null and the next line throws.
        args = getIntent().getExtras();
        argsModel = args.getParcelable("model");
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
        gcBackground();
    }
    //endregion

    //region Private Method — 私有方法
    private void initView() {
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);

        img = (ImageView) findViewById(R.id.img);
        txtTemp = (TextView) findViewById(R.id.txt_temp);

        btnPower = (RelativeLayout) findViewById(R.id.btn_power);
        btnTempUp = (RelativeLayout) findViewById(R.id.btn_temp_up);
        btnTempDown = (RelativeLayout) findViewById(R.id.btn_temp_down);
        btnSpeed = (RelativeLayout) findViewById(R.id.btn_speed);
        btnHot = (RelativeLayout) findViewById(R.id.btn_hot);
        btnCold = (RelativeLayout) findViewById(R.id.btn_cold);

        // initBackground runs before initData because initData's showPower uses the anim that
        // initBackground fetches.
        initBackground();
        initData();

        btnBack.setOnClickListener(this);
        btnPower.setOnClickListener(this);
        btnTempUp.setOnClickListener(this);
        btnTempDown.setOnClickListener(this);
        btnSpeed.setOnClickListener(this);
        btnHot.setOnClickListener(this);
        btnCold.setOnClickListener(this);
    }

    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), img, R.drawable.img_bg_smart1);
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
        HelperMethod.setBackgroundDrawable(getActivity(), btnPower.getChildAt(0), R.drawable.img_smart_power01);
        HelperMethod.setBackgroundDrawable(getActivity(), btnTempUp.getChildAt(0), R.drawable.action_arrow);
        HelperMethod.setBackgroundDrawable(getActivity(), btnTempDown.getChildAt(0), R.drawable.action_arrow);
        HelperMethod.setBackgroundDrawable(getActivity(), btnSpeed.getChildAt(0), R.drawable.img_smart_ac_speed);
        HelperMethod.setBackgroundDrawable(getActivity(), btnHot.getChildAt(0), R.drawable.img_smart_ac_hot);
        HelperMethod.setBackgroundDrawable(getActivity(), btnCold.getChildAt(0), R.drawable.img_smart_ac_cold);

        // Takes the background of the first child of btnPower's parent as the power animation; the
        // cast requires that background to be an AnimationDrawable, and a missing background
        // leaves anim null.
        anim = (AnimationDrawable) ((RelativeLayout) btnPower.getParent()).getChildAt(0).getBackground();
    }

    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(img);
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnPower.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnTempUp.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnTempDown.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnSpeed.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnHot.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(btnCold.getChildAt(0));
        HelperMethod.clearBitmapDrawable(getActivity());

        // Stops a running power animation when the screen is destroyed, which changeButton(false)
        // does.
        if (anim != null && anim.isRunning()) {
            changeButton(false);
        }
    }

    private void initData() {
        txtTitle.setText("空调");
        txtTitle.setTextColor(getResources().getColor(R.color.font_content));

        ViewGroup.LayoutParams params = img.getLayoutParams();
        // Height is the first value from SizeUtil.getWindowScreen minus 100 dp, scaled by 471/840
        // with truncating integer division. For example, with 1080 px and 100 dp equal to 300 px,
        // (1080 - 300) * 471 / 840 = 367380 / 840 = 437 px. Multiplying before dividing keeps the
        // fraction from rounding to zero.
        params.height = ((SizeUtil.getWindowScreen(getActivity())[0] - SizeUtil.dip2px(getActivity(), 100)) * 471) / 840;
        img.setLayoutParams(params);

        // Placeholder state shown until refreshView's query replaces it with the device's values.
        showPower(false);
        showTemp(26);
        refreshView();
    }
    //endregion

    //region Event — 事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            // 电源
            // 下降温度
            // 上升温度
            // 风速
            // 暖气
            // 冷气
            case R.id.btn_power:
            case R.id.btn_temp_down:
            case R.id.btn_temp_up:
            case R.id.btn_speed:
            case R.id.btn_hot:
            case R.id.btn_cold:
                submitData(v.getId());
                break;
        }
    }
    //endregion

    //region Private Method — 私有方法
    private void refreshView() {
        final LoadingDialogView dialog = LoadingDialogView.LoadingDialog(getActivity());
        querySmartStatus(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dialog.dismiss();
            }
        });
    }

    private void submitData(final int id) {
        final LoadingDialogView dialog = LoadingDialogView.LoadingDialog(getActivity());
        querySmartStatus(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 4001 is the only code on which the chain continues to send the command; any
                // other code just closes the dialog.
                if (msg.what == 4001) {
                    actionSmartDevice(id, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 显示电源
     *
     * @param flag 状态
     */
    private void showPower(boolean flag) {
        // The tag holds a Boolean that actionSmartDevice unboxes with a cast, so it must be set
        // before any power click; initData does this through showPower(false).
        btnPower.setTag(flag);
        changeButton(flag);
    }

    /**
     * 显示温度
     *
     * @param temperature 温度
     */
    private void showTemp(int temperature) {
        txtTemp.setText(String.valueOf(temperature));
    }

    //region 切换按钮背景
    private void changeButton(boolean flag) {
        // Without anim, isShow stays true, so the static icon always shows and the sibling stays
        // hidden. With anim, true starts the animation, hides the static icon and shows the
        // animated sibling, and false does the reverse.
        boolean isShow = true;
        if (anim != null) {
            isShow = !flag;
            if (flag) {
                anim.start();
            } else {
                anim.stop();
            }
        }
        btnPower.getChildAt(0).setVisibility(isShow ? View.VISIBLE : View.GONE);
        ((RelativeLayout) btnPower.getParent()).getChildAt(0).setVisibility(isShow ? View.GONE : View.VISIBLE);
    }
    //endregion

    //endregion

    //region Service Method — 服务方法
    /**
     * 查询智能空调状态
     */
    private void querySmartStatus(final Handler handler) {
        // On 4001 the result list in msg.obj updates the power and temperature views before the
        // caller's handler is notified.
        HelperData.querySmartStatus(getActivity(), argsModel, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 4001) {
                    List<SmartModel> models = (List<SmartModel>) msg.obj;
                    // Only the first model whose type is "1" is applied; if none matches, the
                    // views keep their current values.
                    for (int i = 0; i < models.size(); i++) {
                        SmartModel model = models.get(i);
                        if (model.getType().equals("1")) {
                            showPower(model.isChecked());
                            showTemp(model.getValue());
                            break;
                        }
                    }
                }
                // Forwards only the what code to the caller, not the list in msg.obj.
                handler.sendMessage(handler.obtainMessage(msg.what));
            }
        });
    }

    private void actionSmartDevice(int viewId, final Handler handler) {
        // Every command uses type "1", the same type that querySmartStatus reads back.
        SmartModel smartModel = new SmartModel();
        smartModel.setType("1");
        switch (viewId) {
            // 关空调
            // 开空调
            case R.id.btn_power:
                smartModel.setFlag("0");
                // Sends the power state currently shown, as stored in the tag by showPower.
                smartModel.setChecked((boolean) btnPower.getTag());
                break;
            // 升高空调温度
            case R.id.btn_temp_up:
                smartModel.setFlag("1");
                // The new temperature is the shown value plus one, for example 26 becomes 27; no
                // range limit is applied here.
                smartModel.setValue(Integer.valueOf(txtTemp.getText().toString()) + 1);
                break;
            // 降低空调温度
            case R.id.btn_temp_down:
                smartModel.setFlag("1");
                smartModel.setValue(Integer.valueOf(txtTemp.getText().toString()) - 1);
                break;
            // 风速
            case R.id.btn_speed:
                smartModel.setFlag("2");
                break;
            // 开启暖气
            case R.id.btn_hot:
                smartModel.setFlag("3");
                break;
            // 开启冷气
            case R.id.btn_cold:
                smartModel.setFlag("4");
                break;
        }
        // If no case set a flag, nothing is sent and the caller's handler gets 4003 at once, which
        // ends the dialog.
        if (!TextUtils.isEmpty(smartModel.getFlag())) {
            HelperData.actionSmartDevice(getActivity(), argsModel, smartModel, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 4001) {
                        // After a 4001 command, it queries again and passes the caller's handler
                        // along, so the dialog closes only after the refreshed state is shown.
                        querySmartStatus(handler);
                    } else {
                        handler.sendMessage(handler.obtainMessage(msg.what));
                    }
                }
            });
        } else {
            handler.sendMessage(handler.obtainMessage(4003));
        }
    }
    //endregion

    private Activity getActivity() {
        // Gives the anonymous Handler classes a reference to the activity, since this inside them
        // refers to the inner class.
        return this;
    }
}
