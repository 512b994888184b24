/*
 * Stand-in for the MaterialEditText library, which no registry here serves: a plain EditText with
 * the members the app calls. The floating label mode and the error colour are kept; the error text
 * itself shows through EditText's own setError.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class MaterialEditText extends AppCompatEditText {
    public static final int FLOATING_LABEL_NORMAL = 1;

    private int floatingLabel;
    private int errorColor;

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the mode and draws no label, unlike the library, which floats the hint above the
     * text.
     */
    public void setFloatingLabel(int mode) {
        floatingLabel = mode;
    }

    /**
     * Stored but never applied, whereas the library paints error text and underline in this
     * colour.
     */
    public void setErrorColor(int color) {
        errorColor = color;
    }
}
