package com.garmerel.palsons_derma.novalesnc.hp_chart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garmerel.palsons_derma.novalesnc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal chart of bar pairs: build() lays out, for each entry, its label, then its first bar in
 * the primary colour and its second in the accent colour, each scaled to the maximum value, with
 * the entry's value text beside them.
 */
public class HPDoubleBarChart extends LinearLayout {
    int maxValue = 100;
    List<DoubleBarData> doubleBarDataList = new ArrayList<>();

    public HPDoubleBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setDoubleBarDataList(List<DoubleBarData> doubleBarDataList) {
        this.doubleBarDataList = doubleBarDataList;
    }

    /**
     * Like HPBarChart.build(): old rows are removed first. Each pair shares one row, so both bars
     * are stacked against a single value text.
     */
    public void build() {
        removeAllViews();
        for (DoubleBarData data : doubleBarDataList) {
            addView(HPBarChart.label(getContext(), data.label));
            LinearLayout bars = new LinearLayout(getContext());
            bars.setOrientation(VERTICAL);
            bars.addView(HPBarChart.track(getContext(), data.firstValue, maxValue, getResources().getColor(R.color.colorPrimary)));
            bars.addView(HPBarChart.track(getContext(), data.secondValue, maxValue, getResources().getColor(R.color.colorAccent)));
            addView(HPBarChart.row(getContext(), bars, data.valueLabel));
        }
    }
}
