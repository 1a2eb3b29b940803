/*
 * Builds a frameless dialog whose only content is one ImageView; the caller shows and dismisses
 * it.
 */
package com.dalbenia.rkinternational.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;

/**
 * A dialog with no frame that shows only the given image while a request runs.
 */
public class TransparentProgressDialog extends Dialog {

    public TransparentProgressDialog(Context context, int resourceIdOfImage) {
        super(context);
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the image visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ImageView image = new ImageView(context);
        image.setImageResource(resourceIdOfImage);
        setContentView(image);
    }
}
