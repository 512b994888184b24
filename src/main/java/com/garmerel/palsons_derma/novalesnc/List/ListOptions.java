/*
 * Holds one selectable option with a string id, its text, an int viewId and a selected flag. The
 * constructor always starts selected at false, so an option only becomes chosen through
 * setSelected; ListQuestions holds a list of these per question.
 */
package com.garmerel.palsons_derma.novalesnc.List;

public class ListOptions {

    String id, option;
    int viewId;
    boolean selected;

    public ListOptions(String id, String option, int viewId) {
        this.id = id;
        this.option = option;
        this.selected = false;
        this.viewId = viewId;
    }


    public String getId() {
        return id;
    }

    public String getOption() {
        return option;
    }

    public int getViewId() {
        return viewId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }
}
