package com.zalrotro.child.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewCleaner {

    /**
     * Releases a destroyed screen's view tree: drops each background's callback to its view, then
     * removes the children, depth first.
     */
    public static void clean(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clean(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }
}
