/*
 * Image view that takes its height from the height measure spec and scales its width to keep the
 * drawable's aspect ratio, saving that width in AppPrefs. If measuring throws, it clears
 * customMeasureEnabled and falls back to normal ImageView measuring.
 */
package com.zalrotro.child.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalrotro.child.prefs.AppPrefs;

public class ResizeHorizontalImageView extends AppCompatImageView {

    /**
     * Starts true and turns false after a failed measure; nothing in this class sets it back.
     */
    public boolean customMeasureEnabled = true;

    public ResizeHorizontalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try{
            Drawable d = getDrawable();
            if(d == null) {
                // No drawable means the view takes no space.
                setMeasuredDimension(0,0);
            } else {
                int w = 0, h = 0;
                w = MeasureSpec.getSize(heightMeasureSpec);
                // Example: height 300 with a 200x400 drawable gives 300 * 200 / 400 = 150 px wide.
                // An intrinsic height of 0 throws ArithmeticException and takes the fallback path.
                w = (w * d.getIntrinsicWidth())/d.getIntrinsicHeight();
                h = View.MeasureSpec.getSize(heightMeasureSpec);
                setMeasuredDimension(w,h);
                AppPrefs.setImageWidth(w);
            }
        } catch (Exception e) {
            customMeasureEnabled = false;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
