package com.peldera.olympicgames.archerymasterchampion;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Name dialog that sends a filtered player name to the Unity side through
 * MainActivity.TextUserName, then closes.
 */
public class DialogEditName extends Dialog implements
		DialogInterface.OnCancelListener {

	/**
	 * Longest name passed on to Unity.
	 */
	private static final int NAME_MAX = 16;

	private EditText edit_text;
	private Handler initHandler;

	public DialogEditName(Context context) {
		super(context, R.style.NobackDialogX);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window throws AndroidRuntimeException.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_edit_name);

		edit_text = (EditText) findViewById(R.id.dialog_edit_name_text);
		edit_text.setText("");

		// Bound to the looper of the thread running onCreate, so the delayed focus runs on the UI
		// thread.
		initHandler = new Handler();
		// Back key or outside touch hides the keyboard the same way the buttons do.
		setOnCancelListener(this);

		findViewById(R.id.dialog_edit_name_button_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Filtered like a chat message; an empty name sends nothing but still
						// closes the dialog.
						String name = BadWords.getChangedString(BadWords.fixString(edit_text.getText().toString()), NAME_MAX);
						if (!name.equals("")) {
							MainActivity.TextUserName(name);
						}
						closeKeyboard();
						dismiss();
					}
				});

		findViewById(R.id.dialog_edit_name_button_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						closeKeyboard();
						dismiss();
					}
				});
	}

	/**
	 * The dialog object is reused across showDialog calls, so the text is cleared on every show.
	 */
	@Override
	public void show() {
		super.show();
		// On the first show, Dialog.show runs onCreate first, so edit_text already exists here.
		edit_text.setText("");
		// The 200 ms delay lets the window attach and take focus first. The keyboard only opens
		// for a focused view.
		initHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				edit_text.requestFocus();
				openKeyboard();
			}
		}, 200);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		closeKeyboard();
		dismiss();
	}

	private void openKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit_text, 0);
	}

	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_text.getWindowToken(), 0);
	}
}
