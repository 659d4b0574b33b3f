/*
 * Settings screen where the user picks one of four background colours, edits a nickname, cycles
 * the word-explanation language, shares an invite or opens a web board. initViews finds the views
 * and attaches the listeners. It then calls loadSettings to read saved values and selectColor to
 * apply the stored colour. Colour and language changes go to AppPrefs at once, but the nickname is
 * stored only when saveNickname runs, from the save button or the keyboard's done/enter action.
 * CookieSyncManager is created in onCreate, then started and stopped with onResume and onPause.
 */
package com.zalrotro.child.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.zalrotro.child.BackgroundResources;
import com.zalrotro.child.prefs.AppPrefs;
import com.zalrotro.child.utils.AppUtils;
import com.zalrotro.korea.study.basic.R;

import java.util.Locale;

public class Setting_Activity extends Activity
{
	private RelativeLayout mainLayout;
	private EditText nicknameInput;
	private Button colorButton0, colorButton1, colorButton2, colorButton3;
	private Button inviteButton, boardButton;
	private TextView localeText, wordExplainText;	

	/**
	 * Positions in explainLanguages, kept in range by taking them modulo its length.
	 */
	private int wordExplainIndex, localeIndex;
	/**
	 * The four-slot array is replaced in loadSettings by the string-array resource, so the
	 * wrap-around in the listeners uses that resource's length.
	 */
	private String[] explainLanguages = new String[4];

	//추천하기 버튼 동작.
	private OnClickListener inviteListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			String errorMessage = null;

			// Checks the network first, then whether the target messenger package is installed;
			// getPackageInfo throws NameNotFoundException when it is missing, which shows the
			// preset message and returns before any intent is built.
			if (AppUtils.isNetworkAvailable()) 
			{
				errorMessage = "카카오톡이 설치 되어 있지 않습니다.";

				try 
				{
					PackageManager manager = getPackageManager();
					manager.getPackageInfo("com.kakao.talk", PackageManager.GET_ACTIVITIES);
				} 
				catch (NameNotFoundException e) 
				{
					AppUtils.makeToast(errorMessage, Toast.LENGTH_SHORT).show();
					return;
				}

				try 
				{
					String message = getResources().getString(R.string.invitemsg);
					// The shared link is a store page URL built from this app's own package name.
					String inviteUrl = "https://play.google.com/store/apps/details?id=" + getPackageName(); 

					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					// setPackage limits the send intent to that messenger, and any exception while
					// starting it ends in the catch below with the retry message.
					intent.setPackage("com.kakao.talk");
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, message);
					intent.putExtra(android.content.Intent.EXTRA_TEXT, inviteUrl);
					intent.setType("text/plain");
					startActivity(Intent.createChooser(intent, "Invite"));
				} 
				catch (Exception e) 
				{
					errorMessage = getResources().getString(R.string.retry_msg);
					AppUtils.makeToast(errorMessage, Toast.LENGTH_SHORT).show();
				}
			} 
			else 
			{
				errorMessage = "네트워크가 연결되어 있지 않습니다...";
				AppUtils.makeToast(errorMessage, Toast.LENGTH_SHORT).show();
			}

		}
	};

	//개발자 게시판.
	private OnClickListener boardListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			if (AppUtils.isNetworkAvailable()) 
			{
				Uri uri = Uri.parse("https://devboard.example/189");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} 
			else 
			{
				String errorMessage = getResources().getString(R.string.network_off);
				AppUtils.makeToast(errorMessage, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	//Select Color.
	private OnClickListener colorListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Each colour button's tag must hold its index as text; parseInt throws on a
			// non-numeric tag.
			int index = Integer.parseInt(v.getTag().toString());
			selectColor(index);
		}
	};
	
	//디바이스 언어 매뉴 선택.
	private OnClickListener localeListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{	
			// Advances cyclically, e.g. with four entries index 3 becomes 0, then stores the new
			// value and applies the matching locale at once.
			localeIndex = (localeIndex + 1) % explainLanguages.length;
			localeText.setText(explainLanguages[localeIndex]);
			AppPrefs.setDeviceLanguage(localeIndex);
			applyLocale();
		}
	};
	
	//단어 설명 언어 매뉴 선택.
	private OnClickListener wordExplainListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			wordExplainIndex = (wordExplainIndex + 1) % explainLanguages.length;
			wordExplainText.setText(explainLanguages[wordExplainIndex]);
			// Only stores the choice; it takes effect wherever AppPrefs.getLanguageType is read.
			AppPrefs.setLanguageType(wordExplainIndex);
		}
	};
	
	//닉네임 입력 길이 지정.
	private InputFilter nicknameFilter = new InputFilter() 
	{
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
		{
			int maxLength = 20;
			// Counts what stays of the field after the edit and cuts the insertion to the room
			// left of the 20 characters.
			int keep = maxLength - (dest.length() - (dend - dstart));
			// Example: a field of 18 characters with nothing selected gives keep = 2, so pasting 5
			// characters keeps the first 2; if 3 of those 18 are selected, keep = 5 and the paste
			// is accepted whole by returning null.
			if (keep <= 0) return "";
			return (keep >= end - start) ? null : source.subSequence(start, start + keep);
		}
	};

	//닉네임 입력 엔터키 사용불가.
	private OnKeyListener enterKeyListener = new OnKeyListener() 
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) 
		{
			if (keyCode == KeyEvent.KEYCODE_ENTER) 
			{
				// Consumes both the down and the up event of Enter so the field never acts on it;
				// other keys return false and get default handling.
				return true;
			}
			return false;
		}
	};
	
	//닉네임 저장.
	private OnClickListener saveListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			saveNickname();
		}
	};
	
	//종료.
	private OnClickListener exitListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			finish();
			// Sets the exit animation right after finish; onBackPressed uses the same pair.
			overridePendingTransition(R.anim.normal_activity, R.anim.rightout_activity);
		}
	};

	//View 초기 설정.
	private void initViews() 
	{
		// Background
		mainLayout = findViewById(R.id.setting_main);
		colorButton0 = findViewById(R.id.tb_settings_color_0);
		colorButton1 = findViewById(R.id.tb_settings_color_1);
		colorButton2 = findViewById(R.id.tb_settings_color_2);
		colorButton3 = findViewById(R.id.tb_settings_color_3);
		colorButton0.setOnClickListener(colorListener);
		colorButton1.setOnClickListener(colorListener);
		colorButton2.setOnClickListener(colorListener);
		colorButton3.setOnClickListener(colorListener);

		// Nickname
		nicknameInput = findViewById(R.id.et_settings_input_nickname);
		
		//추천 하기 & 개발자 게시판.
		inviteButton = findViewById(R.id.bt_invite);
		boardButton = findViewById(R.id.bt_board);
		inviteButton.setOnClickListener(inviteListener);
		boardButton.setOnClickListener(boardListener);
		
		ImageButton nickNameSave = findViewById(R.id.ib_settings_nickname_ok);
		ImageButton exit = findViewById(R.id.g_ib_title_exit);
		
		//디바이스 언어.
		RelativeLayout devicelang = findViewById(R.id.setting_deviceexplain);
		// The device-language row is hidden, so only the word-explanation row gets a listener
		// here.
		devicelang.setVisibility(View.GONE);
		
		//단어 설명 언어.
		ImageButton wordexplainbtn = findViewById(R.id.img_wordexplain);
		wordExplainText = findViewById(R.id.main_wordexplain);
		wordexplainbtn.setOnClickListener(wordExplainListener);
		
		nicknameInput.setText(AppPrefs.getNickName());
		nicknameInput.setPrivateImeOptions("defaultInputmode=korean;");
		nicknameInput.setFilters(new InputFilter[] { nicknameFilter });
		nicknameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		nicknameInput.setOnKeyListener(enterKeyListener);
		nickNameSave.setOnClickListener(saveListener);
		exit.setOnClickListener(exitListener);
		// loadSettings writes into wordExplainText and nicknameInput, and selectColor into the
		// colour buttons and mainLayout, so both must run after those views are found.
		loadSettings();
		selectColor(AppPrefs.getBackColor());
	}
	
	//Select Theme Color.
	private void selectColor(int index) 
	{
		// All four buttons are reset to the unselected label and then only the chosen one is
		// marked.
		String selectColor = getResources().getString(R.string.setcolorselect);
		String abc = getResources().getString(R.string.abc);
		colorButton0.setText(abc);
		colorButton1.setText(abc);
		colorButton2.setText(abc);
		colorButton3.setText(abc);
		
		
		switch (index) 
		{
		case 0:
			colorButton0.setText(selectColor);
			break;
		case 1:
			colorButton1.setText(selectColor);
			break;
		case 2:
			colorButton2.setText(selectColor);
			break;
		case 3:
			colorButton3.setText(selectColor);
			break;
		}
		// index also selects the background drawable, so it must be a valid position in
		// BackgroundResources.backgroundIds.
		mainLayout.setBackgroundResource(BackgroundResources.backgroundIds[index]);
		// Writes the index back even on the initial call from initViews, which re-saves the value
		// just read.
		AppPrefs.setBackColor(index);
	}

	//Open Preference Settings.
	private void loadSettings()
	{
		nicknameInput.setText(AppPrefs.getNickName());
		// Puts the cursor after the loaded nickname so typing appends to it.
		nicknameInput.setSelection(nicknameInput.length());
		
		explainLanguages = getResources().getStringArray(R.array.explain_language);
		
		// The modulo keeps a stored index inside the resource array even if the array has fewer
		// entries than the stored value.
		localeIndex = AppPrefs.getDeviceLanguage() % explainLanguages.length;
		
		// The explanation label is filled here from the stored index.
		wordExplainIndex = AppPrefs.getLanguageType() % explainLanguages.length;
		wordExplainText.setText(explainLanguages[wordExplainIndex]);
	}
	
	//닉네임 저장.
	private void saveNickname() 
	{
		AppPrefs.setNickName(nicknameInput.getText().toString());
		// Saving also closes the screen, without the exit animation the title button uses.
		finish();
	}

	
	//Locale Settings.
	private void applyLocale() 
	{
		String language;

		// Index 0 and any value other than 1 to 3 fall through to English.
		switch (localeIndex)
		{
		default:
		case 0:
			language = "en";
			break;
		case 1:
			language = "ko";
			break;
		case 2:
			language = "zh";
			break;
		case 3:
			language = "ja";
			break;
		}
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// Updating the base context's resources affects strings loaded afterwards; views already
		// on screen keep their current text.
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}

	@Override
	public void onBackPressed() 
	{
		finish();
		overridePendingTransition(R.anim.normal_activity, R.anim.rightout_activity);
		// The exit animation is set before the default back handling runs.
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{			
		super.onCreate(savedInstanceState);
		// getInstance in onResume and onPause depends on this instance having been created first.
		CookieSyncManager.createInstance(this);
		
		setContentView(R.layout.settings_activity);
		initViews();
		
		nicknameInput.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				// Only the key-up of Enter counts, so one press saves once; event can be null for
				// plain IME actions, hence the null check.
				boolean isEnterDown = (event != null && event .getKeyCode() == KeyEvent.KEYCODE_ENTER && event .getAction() == KeyEvent.ACTION_UP);
				if (actionId == EditorInfo.IME_ACTION_DONE|| isEnterDown)
				{
					saveNickname();
					handled = true;
				}
				return handled;
			}
		});
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// Cookie syncing is paused while the screen is not in the foreground and restarted in
		// onResume.
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		CookieSyncManager.getInstance().startSync();
	}
}
