/*
 * Shows the about screen with a title, a back button and an icon image, and frees the image
 * backgrounds when destroyed. The icon also works as a hidden trigger: each fiftieth tap shows the
 * install channel read by ChannelReaderUtil in a toast.
 */
package com.jalvovik.haiertravel.personal.setting;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.leon.channel.helper.ChannelReaderUtil;
import com.jalvovik.extend.helpers.HelperMethod;
import com.tools.utils.ToastUtil;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout  btnBack;
    private TextView        txtTitle;
    private ImageView       img;

    /**
     * Counts taps on the icon since the last reveal; it goes back to 0 when it reaches 50.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(this);
        setContentView(R.layout.activity_about);

        // 初始化View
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

    private void initView() {
        btnBack     = findViewById(R.id.btn_back);
        txtTitle    = findViewById(R.id.txt_title);
        img         = findViewById(R.id.img);

        initBackground();
        initData();

        btnBack.setOnClickListener(this);
        img.setOnClickListener(this);
    }

    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
        HelperMethod.setBackgroundDrawable(getActivity(), img, HelperMethod.getIcon(1));
    }

    /**
     * Clears the same two views that initBackground filled, then the activity's bitmap drawables.
     */
    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBackgroundDrawable(img);
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        txtTitle.setText("关于我们");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.img:
                count++;
                // Example: taps 1 to 49 only count up; the 50th resets the count and reads the
                // channel, so the toast comes again on taps 100, 150 and so on.
                if (count >= 50) {
                    count = 0;
                    String channel = ChannelReaderUtil.getChannel(getActivity());
                    // An empty or null channel still resets the counter but shows no toast.
                    if (!TextUtils.isEmpty(channel)) {
                        ToastUtil.showShort(getActivity(), channel);
                    }
                }
                break;
        }
    }

    /**
     * Returns this, giving the helpers the Activity type they take.
     */
    private Activity getActivity() {
        return this;
    }

}
