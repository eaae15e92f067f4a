/*
 * Shows today's log file from external storage behind a text gate. onCreate inflates the layout
 * and calls initViews, which hides the log panel and attaches passwordWatcher to the password
 * field. When the field's text equals the unlock word, the watcher swaps the password panel for
 * the log panel and calls readLog, which loads the file into the text view and then scrolls to its
 * end.
 */
package com.telvavan.app.lib.base;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.storage.StorageUtils;
import app.ui.base.BaseActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogActivity extends BaseActivity
{
	/**
	 * The pattern gives names in year-month-day form, so readLog opens the file for the current
	 * local date.
	 */
	public DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	public ScrollView scrollView;
	public View logLayout;
	public TextView logText;
	
	public View pwdLayout;
	public EditText pwdEdit;
	
	// The log stays hidden until the unlock word is typed
	public TextWatcher passwordWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// The whole field is compared on every edit, so the panels switch as soon as the last
			// needed character is typed, and no other text has any effect.
			if(pwdEdit.getText().toString().equals("devuser"))
			{
				pwdLayout.setVisibility(View.GONE);
				logLayout.setVisibility(View.VISIBLE);
				hideKeyboard(pwdEdit);
				readLog();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.screen_exception_log);
		setupWindow();
		setActionBarTitle("Bug Log");
		
		// initViews must run before any typing, because the watcher reads pwdEdit, pwdLayout and
		// logLayout.
		initViews();
		initData();
	}
	
	/**
	 * Returning false for volume-down reports the key as unhandled without passing it to the
	 * superclass; other keys go through the normal handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			return false;
		
		return super.onKeyDown(keyCode, event);
	}
	
	public final void readLog()
	{
		String filePath = "/telvavan/log/" + dateFormat.format(new Date()) + ".txt";
		StorageUtils storageUtils = StorageUtils.getInstance();
		byte[] data = storageUtils.readBytes(storageUtils.openInputStream(filePath));
		// If the file is missing or unreadable and data is null, the text view keeps whatever it
		// showed before.
		if(data != null)
		{
			logText.setText(new String(data));
			// Posting defers the scroll until after the new text is laid out, so fullScroll
			// measures the full height rather than the old one.
			new Handler().post(new Runnable()
			{
				@Override
				public void run()
				{
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}
	}
	
	public void initViews()
	{
		scrollView = (ScrollView) findViewById(ViewIds.scroll_view);
		
		logLayout = findViewById(ViewIds.layout_log);
		logText = (TextView) findViewById(ViewIds.tv_log);
		// The log panel is hidden at start so only the password panel shows until the watcher
		// swaps them.
		logLayout.setVisibility(View.GONE);
		
		pwdLayout = findViewById(ViewIds.layout_pwd);
		pwdEdit = (EditText) findViewById(ViewIds.et_pwd);
		pwdEdit.addTextChangedListener(passwordWatcher);
	}
}
