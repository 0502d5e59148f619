// Stand-in for Android-PickerView 4.x (not served by any registry): a dialog of up to three linked
// option columns; confirm reports the selected index of each column.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private final NumberPicker wheel3;
    private List<T> items1;
    private List<? extends List<T>> items2;
    private List<? extends List<? extends List<T>>> items3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        super(context, null);
        this.listener = listener;
        wheel1 = addColumn();
        wheel2 = addColumn();
        wheel3 = addColumn();
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill2();
            }
        });
        wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill3();
            }
        });
    }

    public void setPicker(List<T> options1Items, List<? extends List<T>> options2Items,
                          List<? extends List<? extends List<T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        setValues(wheel1, names(items1));
        wheel1.setValue(0);
        fill2();
    }

    private void fill2() {
        int i = wheel1.getValue();
        setValues(wheel2, names(items2 != null && i < items2.size() ? items2.get(i) : null));
        wheel2.setValue(0);
        fill3();
    }

    private void fill3() {
        int i = wheel1.getValue();
        int j = wheel2.getValue();
        List<T> list = null;
        if (items3 != null && i < items3.size() && items3.get(i) != null && j < items3.get(i).size()) {
            list = items3.get(i).get(j);
        }
        setValues(wheel3, names(list));
        wheel3.setValue(0);
    }

    private static String[] names(List<?> list) {
        if (list == null) return new String[0];
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) names[i] = String.valueOf(list.get(i));
        return names;
    }

    @Override
    protected void onSubmit(View submitView) {
        if (listener != null) {
            listener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), wheel3.getValue(), submitView);
        }
    }
}
