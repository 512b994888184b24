package com.garmerel.palsons_derma.novalesnc.hp_chart;

/**
 * One bar of an HPBarChart: its label, its value on the chart's scale and the text shown beside it.
 */
public class BarData {
    String label, valueLabel;
    /**
     * When drawn, value is capped at the chart's maximum. label goes above the bar and valueLabel
     * beside it.
     */
    int value;

    public BarData(String label, int value, String valueLabel) {
        this.label = label;
        this.value = value;
        this.valueLabel = valueLabel;
    }
}
