// Stand-in for the Android-PickerView library: up to three linked option columns; the second
// column shows options2.get(first index), the third options3.get(first).get(second). A column
// with nothing to show is hidden and reports index 0.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final OnOptionsSelectListener listener;
    private final int select1, select2, select3;
    private final WheelView wheel1, wheel2, wheel3;
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int select1, int select2, int select3) {
        super(context);
        this.listener = listener;
        this.select1 = select1;
        this.select2 = select2;
        this.select3 = select3;
        wheel1 = new WheelView(context);
        wheel2 = new WheelView(context);
        wheel3 = new WheelView(context);
        for (WheelView wheel : new WheelView[]{wheel1, wheel2, wheel3}) {
            wheel.setCyclic(false);
            addWheel(wheel);
        }
        wheel1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                fillSecond(wheel2.getCurrentItem());
                fillThird(wheel3.getCurrentItem());
            }
        });
        wheel2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                fillThird(wheel3.getCurrentItem());
            }
        });
    }

    /**
     * options2 and options3 may be null for fewer columns. The builder's select options are shown.
     */
    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        fill(wheel1, options1, select1);
        fillSecond(select2);
        fillThird(select3);
    }

    private void fillSecond(int index) {
        int i1 = wheel1.getCurrentItem();
        fill(wheel2, options2 != null && i1 < options2.size() ? options2.get(i1) : null, index);
    }

    private void fillThird(int index) {
        int i1 = wheel1.getCurrentItem();
        int i2 = wheel2.getCurrentItem();
        List<T> items = null;
        if (options3 != null && i1 < options3.size() && i2 < options3.get(i1).size()) {
            items = options3.get(i1).get(i2);
        }
        fill(wheel3, items, index);
    }

    /**
     * Shows items in the wheel at index (kept inside the list), or hides the wheel when there are none.
     */
    private void fill(WheelView wheel, List<T> items, int index) {
        if (items == null || items.isEmpty()) {
            wheel.setAdapter(new ArrayWheelAdapter<>(java.util.Collections.emptyList()));
            wheel.setCurrentItem(0);
            wheel.setVisibility(items == null ? View.GONE : View.INVISIBLE);
            return;
        }
        wheel.setVisibility(View.VISIBLE);
        wheel.setAdapter(new ArrayWheelAdapter<>(items));
        wheel.setCurrentItem(Math.max(0, Math.min(index, items.size() - 1)));
    }

    @Override
    protected void onConfirm() {
        listener.onOptionsSelect(wheel1.getCurrentItem(), wheel2.getCurrentItem(), wheel3.getCurrentItem(), null);
    }
}
