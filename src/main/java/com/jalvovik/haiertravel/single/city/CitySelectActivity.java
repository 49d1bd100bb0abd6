/*
 * Shows the camp or car city list with a letter index and returns the tapped city's name. initView
 * binds the views, attaches the adapter to lstData and calls initData, which picks
 * HelperData.lstCampCity or lstCarCity by the "flag" extra. initData marks the first city of each
 * pinyin initial, fills lstData and builds the letter bar. Tapping a letter jumps to that
 * initial's first row through moveToPosition, which shares move and mIndex with the scroll
 * listener to finish jumps to rows below the screen. Tapping a row sets result 3003 with the name
 * under "data" and goes back.
 */
package com.jalvovik.haiertravel.single.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cosmoplat.rv.R;
import com.jalvovik.extend.adapters.search.CitySelectViewAdapter;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.travel.line.CityModel;
import com.tools.interfaces.OnItemClickListener;
import com.tools.utils.SizeUtil;

import java.util.ArrayList;
import java.util.List;

public class CitySelectActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private CitySelectViewAdapter adapter;
    private List<CityModel> lstData;
    private Bundle args;

    private RelativeLayout btnBack;
    private TextView txtTitle;
    private LinearLayout layout;

    /**
     * True only between moveToPosition's below-screen case and the next onScrolled call, which
     * clears it.
     */
    private boolean move = false;
    /**
     * Adapter position of the last jump target, read by the scroll listener only while move is
     * true.
     */
    private int mIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(this);
        setContentView(R.layout.activity_city_select);
        args = getIntent().getExtras();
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
        mRecyclerView = (RecyclerView) findViewById(R.id.content_view);
        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        layout = (LinearLayout) findViewById(R.id.layout);

        initBackground();

        lstData = new ArrayList<>();
        adapter = new CitySelectViewAdapter(getActivity(), lstData);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        initData();

        btnBack.setOnClickListener(this);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CityModel cityModel = lstData.get(position);
                Intent intent = new Intent();
                // Any occurrence of "全部" is stripped from the returned name.
                intent.putExtra("data", cityModel.getName().replace("全部", ""));
                getActivity().setResult(3003, intent);
                getActivity().onBackPressed();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //获取第一个可见的item position
                int index = layoutManager.findFirstVisibleItemPosition();
                showLetterChecked(index);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (move) {
                    // Example: a jump to row 20 whose scrollToPosition leaves row 12 first visible
                    // gives index 8, and scrolling by child 8's top offset puts row 20 at the top.
                    // If the row is still not among the laid-out children, nothing more happens.
                    move = false;
                    //mIndex相对第一个可见item的偏移
                    int index = mIndex - layoutManager.findFirstVisibleItemPosition();

                    //再次判断mIndex是否在当前屏幕里
                    if (index >= 0 && index < mRecyclerView.getChildCount()) {
                        int top = mRecyclerView.getChildAt(index).getTop();
                        mRecyclerView.scrollBy(0, top);
                    }
                }
            }
        });
    }

    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);
    }

    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        txtTitle.setText("城市列表");

        List<CityModel> data = new ArrayList<>();
        int flag = args.getInt("flag", 0);
        // Any value but 20004, including the default 0 when the extra is absent, selects the camp
        // list.
        if (flag != 20004) {
            data.addAll(HelperData.lstCampCity);
        } else {
            data.addAll(HelperData.lstCarCity);
        }

        lstData.clear();
        List<String> lstLetter = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            CityModel cityModel = data.get(i);
            String letter = TextUtils.isEmpty(cityModel.getPinyin()) ? "" : cityModel.getPinyin().substring(0, 1);
            // First-of-initial is judged against every letter seen so far, not just the previous
            // row, so for pinyin BJ, SH, BD only BJ and SH are marked. The flag is set on the
            // model objects shared with HelperData's lists.
            cityModel.setFirst(!lstLetter.contains(letter));
            if (cityModel.isFirst()) {
                lstLetter.add(letter);
            }
            lstData.add(cityModel);
        }

        adapter.notifyDataSetChanged();
        initLetter(lstLetter);
        int index = 0;
        showLetterChecked(index);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            getActivity().onBackPressed();
        }
    }

    private void initLetter(List<String> lstLetter) {
        layout.removeAllViews();
        String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        int margin = SizeUtil.dip2px(getActivity(), 1.5f);
        int height = SizeUtil.dip2px(getActivity(), 15);
        // One 15 dp TextView per distinct non-empty initial, in first-appearance order; cities
        // with empty pinyin contribute "" and get no entry. removeAllViews above keeps a rebuild
        // from doubling the bar.
        for (String letter : lstLetter) {
            if (TextUtils.isEmpty(letter)) {
                continue;
            }

            TextView textView = new TextView(getActivity());//字母列表
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
            textView.setLayoutParams(layoutParams);
            textView.setPadding(margin, margin, margin, margin);
            textView.setTextSize(10);
            textView.setText(letter);
            textView.setTextColor(getResources().getColor(R.color.color_19c0df));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String word = ((TextView) view).getText().toString();
                    // Rows marked checked are skipped; the first other row whose pinyin starts
                    // with the letter is scrolled to, and the loop stops there.
                    for (int i = 0; i < lstData.size(); i++) {
                        CityModel cityModel = lstData.get(i);
                        if (!cityModel.isChecked() && !TextUtils.isEmpty(cityModel.getPinyin()) && cityModel.getPinyin().substring(0, 1).equals(word)) {
                            showLetterChecked(i);
                            moveToPosition(i);
                            break;
                        }
                    }
                }
            });
            layout.addView(textView);
        }
    }

    private void showLetterChecked(int index) {
        int size = lstData.size();
    }

    /**
     * 滚动到制定位置
     *
     * @param mIndex
     */
    private void moveToPosition(int mIndex) {
        this.mIndex = mIndex;
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        //获取第一个可见view的位置
        int firstItem = mLayoutManager.findFirstVisibleItemPosition();
        //获取最后一个可见view的位置
        int lastItem = mLayoutManager.findLastVisibleItemPosition();

        // Example with rows 5 to 12 visible: target 3 uses scrollToPosition; target 8 is on
        // screen, so child 3's top offset is scrolled away; target 20 is first brought into view
        // and move is set so that onScrolled completes the alignment.
        if (mIndex <= firstItem) {
            mRecyclerView.scrollToPosition(mIndex);
        } else if (mIndex <= lastItem) {
            //当要置顶的项在当前显示的ItemView中，则计算要滑动的距离
            int top = mRecyclerView.getChildAt(mIndex - firstItem).getTop();
            //然后调用recyclerView的scrollBy来滑动
            mRecyclerView.scrollBy(0, top);
        } else {
            //当要置顶的项超出当前显示的item项，
            //则先利用scrollToPosition将要置顶项显示出来
            mRecyclerView.scrollToPosition(mIndex);
            move = true;
        }
    }

    private Activity getActivity() {
        return this;
    }
}
