package com.garmerel.palsons_derma.novalesnc.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Helper {
    /**
     * Pixels of the given dp on this screen; it needs no context, so field initialisers can use it.
     */
    public static int getDp(int dp) {
        // Uses the system display metrics. For example, 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The bitmap as a base64 JPEG, the form the API takes images in.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 90. NO_WRAP keeps the base64 text free of line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }
}
