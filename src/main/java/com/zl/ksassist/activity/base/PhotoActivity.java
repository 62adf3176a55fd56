/*
 * Shows one image full screen, passed in through a static field. actionLuanch stores the Drawable,
 * then starts the screen with FLAG_ACTIVITY_NEW_TASK so that a non-Activity context can launch it.
 * onCreate shows the image fit-centred if one is set, and onDestroy clears it only when the screen
 * is finishing.
 */
package com.zl.ksassist.activity.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.zl.ksassist.R;

public class PhotoActivity extends SecondaryBaseActivity {

    /**
     * Holds one image at a time; a second launch replaces the first.
     */
    private static Drawable drawable = null;

    private ImageView img;

    public static void actionLuanch(Context context, Drawable drawable) {
        PhotoActivity.drawable = drawable;
        context.startActivity(new Intent(context, PhotoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_layout);
        // The click on btn_back is routed through SecondaryBaseActivity.onClick, which finishes
        // the screen.
        findViewById(R.id.btn_back).setOnClickListener(this);

        img = (ImageView) findViewById(R.id.img);
        if (drawable != null) {
            img.setImageDrawable(drawable);
        }
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    protected void onDestroy() {
        // Releases the static reference so the image is not held after the screen closes; a
        // screen recreated on rotation still shows it.
        if (isFinishing()) {
            drawable = null;
        }
        super.onDestroy();
    }
}
