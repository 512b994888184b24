/*
 * Single-method callback run by Dialogs when the user presses the positive button.
 */
package com.garmerel.palsons_derma.novalesnc.helper;

public interface IDialog {
    void DialogCallback();
}
