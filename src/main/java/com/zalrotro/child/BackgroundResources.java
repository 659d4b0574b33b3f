/*
 * Lists the drawable backgrounds that screens pick by the stored back-color index.
 */
package com.zalrotro.child;

import com.zalrotro.korea.study.basic.R;

public class BackgroundResources {
    public static final int [] backgroundIds = {R.drawable.yellowb, R.drawable.yellowb2, R.drawable.yellowb3, R.drawable.bluegreen1};
}
