/*
 * Lets the user pick a city from a searchable list with a letter index, and returns the chosen
 * name. initData builds lstCity with an optional checked row for the located city first, followed
 * by every HelperData.lstCity entry. It marks the first city of each pinyin initial and builds the
 * letter bar from those initials. refreshView copies lstCity, or the rows whose name or pinyin
 * matches the search text, into lstData, the list the adapter shows. Edits trigger refreshView
 * after a delay and the search key triggers it at once, while letter taps scroll via
 * moveToPosition, which shares move and mIndex with the scroll listener to finish a jump.
 */
package com.jalvovik.haiertravel.single.city;

import android.app.Activity;
import android.content.Intent;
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.cosmoplat.rv.R;
import com.jalvovik.extend.adapters.search.CitySelectViewAdapter;
import com.jalvovik.extend.helpers.HelperData;
import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.travel.line.CityModel;
import com.tools.interfaces.OnItemClickListener;
import com.tools.utils.InputMethodManagerUtil;
import com.tools.utils.SizeUtil;

import java.util.ArrayList;
import java.util.List;

public class CitySearchActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private CitySelectViewAdapter adapter;
    private List<CityModel> lstData;
    private Bundle args;
    private AMapLocation argsLocation;

    private RelativeLayout btnBack;
    private EditText txtSearch;
    private LinearLayout layout;

    /**
     * Set by moveToPosition when the target row lies below the screen; the next onScrolled call
     * clears it and finishes aligning row mIndex to the top.
     */
    private boolean move = false;
    private int mIndex = 0;

    private List<CityModel> lstCity;
    private InputMethodManagerUtil immUtil;
    /**
     * Holds the pending delayed refresh so that the next edit can remove it from txtSearch's
     * queue.
     */
    private Runnable searchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelperMethod.setFullScreen(this);
        setContentView(R.layout.activity_city_search);
        args = getIntent().getExtras();
        // May be null, in which case initData adds no location row.
        argsLocation = args.getParcelable("location");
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
        txtSearch = (EditText) findViewById(R.id.txt_search);
        layout = (LinearLayout) findViewById(R.id.layout);

        initBackground();

        lstData = new ArrayList<>();
        lstCity = new ArrayList<>();
        adapter = new CitySelectViewAdapter(getActivity(), lstData);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        immUtil = new InputMethodManagerUtil(getActivity());
        initData();

        btnBack.setOnClickListener(this);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes lstData, the filtered list, so after a search it points into
                // the matches and not into lstCity; the name is returned unchanged.
                CityModel cityModel = lstData.get(position);
                Intent intent = new Intent();
                intent.putExtra("data", cityModel.getName());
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
                // Example: a jump to row 20 whose scrollToPosition leaves row 12 first visible
                // gives index 8, and scrolling by child 8's top offset puts row 20 at the top. The
                // range check skips the step if the row is still not among the laid-out children.
                if (move) {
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
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit replaces any pending refresh with one 1000 ms later. The run reads the
                // text as it is when it fires, not when it was typed.
                txtSearch.removeCallbacks(searchTask);
                searchTask = new Runnable() {
                    @Override
                    public void run() {
                        HelperMethod.clearFocus(immUtil, txtSearch);
                        refreshView();
                    }
                };
                txtSearch.postDelayed(searchTask, 1000L);
            }
        });
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // The search key refreshes at once and returns true to consume the action; a
                // refresh already posted by afterTextChanged is not removed and still runs later.
                // Other actions return false so their default handling applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    HelperMethod.clearFocus(immUtil, txtSearch);
                    refreshView();
                    return true;
                }
                return false;
            }
        });
    }

    private void initBackground() {
        HelperMethod.setBackgroundDrawable(getActivity(), btnBack.getChildAt(0), R.drawable.action_back1);

        HelperMethod.setBackgroundDrawable(getActivity(), findViewById(R.id.img_glass), R.drawable.action_search2);
    }

    private void gcBackground() {
        HelperMethod.clearBackgroundDrawable(btnBack.getChildAt(0));

        HelperMethod.clearBackgroundDrawable(findViewById(R.id.img_glass));
        HelperMethod.clearBitmapDrawable(getActivity());
    }

    private void initData() {
        // The located city goes in first as a checked row with only a name set, and letter taps
        // skip checked rows.
        lstCity.clear();
        if (argsLocation != null) {
            CityModel cityModel = new CityModel();
            cityModel.setName(argsLocation.getCity());
            cityModel.setChecked(true);
            lstCity.add(cityModel);
        }

        List<String> lstLetter = new ArrayList<>();
        for (int i = 0; i < HelperData.lstCity.size(); i++) {
            CityModel cityModel = HelperData.lstCity.get(i);
            // A city with empty pinyin gets the letter "", which is recorded like any other but
            // dropped by initLetter, so it adds no index entry.
            String letter = TextUtils.isEmpty(cityModel.getPinyin()) ? "" : cityModel.getPinyin().substring(0, 1);
            // First-of-initial is judged against every letter seen so far, not just the previous
            // row, so for pinyin BJ, SH, BD only BJ and SH are marked. setFirst changes the model
            // objects held in HelperData.lstCity, so the flag stays on those shared objects.
            cityModel.setFirst(!lstLetter.contains(letter));
            if (cityModel.isFirst()) {
                lstLetter.add(letter);
            }
            lstCity.add(cityModel);
        }
        initLetter(lstLetter);
        int index = 0;
        showLetterChecked(index);
        refreshView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // On each touch-down, if immUtil judges the touch to be outside the focused view, the
            // keyboard is hidden and focus is dropped; the event is always passed on to super, so
            // the touch still reaches its target.
            if (immUtil.isShouldHideKeyboard(v, ev)) {
                immUtil.hideKeyboard(v.getWindowToken());
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void refreshView() {
        // The filter is trimmed, so whitespace-only input counts as empty and shows every row.
        // Names are matched on the text as typed, while pinyin is matched on its uppercase form,
        // so "bj" matches a pinyin containing "BJ".
        String filter = txtSearch.getText().toString().trim();
        lstData.clear();
        // If lstCity is empty, lstData stays empty, and notifyDataSetChanged still runs so the
        // list is cleared on screen.
        if (!HelperMethod.isNullOrEmpty(lstCity)) {
            if (!TextUtils.isEmpty(filter)) {
                for (CityModel cityModel : lstCity) {
                    if (cityModel.getName().contains(filter) ||
                            cityModel.getPinyin().contains(filter.toUpperCase())) {
                        lstData.add(cityModel);
                    }
                }
            } else {
                lstData.addAll(lstCity);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void initLetter(List<String> lstLetter) {
        layout.removeAllViews();
        String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        int margin = SizeUtil.dip2px(getActivity(), 1.5f);
        int height = SizeUtil.dip2px(getActivity(), 15);
        // One TextView per non-empty initial, 15 dp high with 1.5 dp padding, in the order each
        // initial first appears rather than alphabetically; removeAllViews above keeps a rebuild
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
                    // i is a position in lstData, the filtered rows the adapter shows.
                    for (int i = 0; i < lstData.size(); i++) {
                        CityModel cityModel = lstData.get(i);
                        // The first unchecked row in lstData with this initial is the target, so a
                        // letter whose cities have all been filtered out by the search does
                        // nothing.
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
        int size = lstCity.size();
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

        // Example with rows 5 to 12 visible: targets 3 and 5 use scrollToPosition; target 8 is on
        // screen, so child 3's top offset is scrolled away to put it at the top; target 20 is
        // first brought into view and move is set so that onScrolled finishes the alignment.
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
