package com.garmerel.palsons_derma.novalesnc.hp_chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.helper.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal bar chart: build() lays out one row per entry, its label above a bar whose length is
 * the entry's share of the maximum value, with the value text beside the bar.
 */
public class HPBarChart extends LinearLayout {
    int maxValue = 100;
    List<BarData> barDataList = new ArrayList<>();

    public HPBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Takes effect only at the next build().
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * The list itself is kept, not copied. Later changes to it show only after build().
     */
    public void setBarDataList(List<BarData> barDataList) {
        this.barDataList = barDataList;
    }

    /**
     * Removes the old rows first, so calling it again replaces the chart instead of appending. An
     * empty list leaves the chart empty.
     */
    public void build() {
        removeAllViews();
        for (BarData data : barDataList) {
            addView(label(getContext(), data.label));
            addView(row(getContext(), track(getContext(), data.value, maxValue, getResources().getColor(R.color.colorPrimary)), data.valueLabel));
        }
    }

    static TextView label(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        return textView;
    }

    /**
     * A bar filled for value/max of its width, the rest left empty.
     */
    static LinearLayout track(Context context, int value, int max, int color) {
        LinearLayout track = new LinearLayout(context);
        // With max 100 and value 30, the fill takes 30% of the width and the rest stays empty. A
        // value above max fills the whole bar.
        track.setWeightSum(max);
        View filled = new View(context);
        filled.setBackgroundColor(color);
        track.addView(filled, new LayoutParams(0, Helper.getDp(16), Math.min(value, max)));
        return track;
    }

    /**
     * The bars across the width, with the value text after them.
     */
    static LinearLayout row(Context context, View bars, String valueLabel) {
        LinearLayout row = new LinearLayout(context);
        // Bars with weight 1 take all the width left after the 56 dp value text, so the bars of
        // every row line up.
        row.addView(bars, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView text = label(context, valueLabel);
        text.setPadding(Helper.getDp(8), 0, 0, 0);
        row.addView(text, new LayoutParams(Helper.getDp(56), LayoutParams.WRAP_CONTENT));
        return row;
    }
}
