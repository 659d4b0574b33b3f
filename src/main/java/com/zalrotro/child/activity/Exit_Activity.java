/*
 * Shows a dimmed, untitled confirmation window with an icon and an exit message, and reports the
 * user's choice to the calling screen as an activity result. Each close path plays the same
 * slide-down and slide-up transition.
 */
package com.zalrotro.child.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotro.korea.study.basic.R;

public class Exit_Activity extends Activity {
    private ImageView exitIcon;

    private void bindButtons() {
        // The view with id ib_cancel reports RESULT_OK and the view with id ib_ok reports
        // RESULT_CANCELED, so the caller's result depends on which view was tapped, not on the id
        // names.
        ImageButton ok = findViewById(R.id.ib_cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
            }
        });

        ImageButton cancel = findViewById(R.id.ib_ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
            }
        });

        TextView exitMessage = findViewById(R.id.tv_exit_msg);

        // exitIcon must be bound before bindButtons runs.
        exitIcon.setBackgroundResource(R.drawable.dognew0);
        exitMessage.setVisibility(View.VISIBLE);
        exitMessage.setText(getString(R.string.exit_msg));
    }

    /**
     * A back press sets no result, so the caller receives the default RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // New LayoutParams replace the window's attributes wholesale, leaving dim-behind at 50
        // percent as the only flag set here.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;

        getWindow().setAttributes(lp);

	    super.onCreate(savedInstanceState);

        setContentView(R.layout.exit_activity);

        // The same animation pair is used on open and on every close.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);

        exitIcon = findViewById(R.id.iv_exit_icon);
        bindButtons();
    }
}
