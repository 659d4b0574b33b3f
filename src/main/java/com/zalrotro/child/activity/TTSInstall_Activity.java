/*
 * Shows a dimmed, untitled dialog screen that offers to install a text-to-speech engine from the
 * app store. OK first has the application register its package receiver, then opens the store
 * listing in a new task and closes. Cancel only closes.
 */
package com.zalrotro.child.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.zalrotro.child.ZalrotroApplication;
import com.zalrotro.korea.study.basic.R;

public class TTSInstall_Activity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		// The window's attributes are replaced with default layout params plus a 50% dim behind
		// the dialog.
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.5f;
		getWindow().setAttributes(lpWindow);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ttsinstall_activity);

		ImageButton ibCancel = findViewById(R.id.ib_cancel);
		ImageButton ibOk = findViewById(R.id.ib_ok);

		ibOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ZalrotroApplication) ZalrotroApplication.getInstance()).registerPackageReceiver();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The market scheme needs a store app. Without one, startActivity throws
				// ActivityNotFoundException; nothing is installed then, so the receiver is removed.
				intent.setData(Uri.parse("market://details?id=com.google.android.tts"));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					((ZalrotroApplication) ZalrotroApplication.getInstance()).unregisterPackageReceiver();
				}
				// The dialog closes whether or not the store opened.
				finish();
			}
		});
		ibCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { finish(); }
		});
	}
	
}
