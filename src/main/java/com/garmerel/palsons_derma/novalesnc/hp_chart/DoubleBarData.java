package com.garmerel.palsons_derma.novalesnc.hp_chart;

/**
 * One pair of bars of an HPDoubleBarChart: its label, the text shown beside it and the two values.
 */
public class DoubleBarData {
    String label, valueLabel;
    /**
     * The first value is drawn in the primary colour and the second in the accent colour. Both are
     * capped at the chart's maximum.
     */
    int firstValue, secondValue;

    public DoubleBarData(String label, String valueLabel, int firstValue, int secondValue) {
        this.label = label;
        this.valueLabel = valueLabel;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }
}
