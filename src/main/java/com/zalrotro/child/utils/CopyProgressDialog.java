/*
 * A translucent, untitled dialog that dims the screen behind it by half, cannot be cancelled by
 * the user, and shows the install title and message strings in the file_copy_dialog layout while
 * files are copied.
 */
package com.zalrotro.child.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrotro.korea.study.basic.R;

public class CopyProgressDialog extends Dialog {

    public CopyProgressDialog(Context context) {
        super(context, android.R.style.Theme_Translucent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_copy_dialog);
        // Back presses and outside touches cannot close it; the caller has to dismiss it.
        setCancelable(false);

        final TextView progressTitle = findViewById(R.id.progress_title);
        final TextView progressMsg = findViewById(R.id.progress_msg);

        progressTitle.setText(R.string.dialog_install_title);
        progressMsg.setText(R.string.dialog_install_msg);
    }

}
