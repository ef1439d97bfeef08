/*
 * Chat dialog that lets the player type a message or pick a canned phrase, then filters the text
 * through BadWords and hands it to MainActivity.TextMessage. onCreate builds the views once and
 * wires the buttons and the list. show() clears the text on every showing and, 200 ms later,
 * focuses the field and raises the soft keyboard. Sending, the cancel button and cancelling the
 * dialog all hide the keyboard before dismissing.
 */
package com.peldera.olympicgames.archerymasterchampion;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogSendMessage extends Dialog implements
		DialogInterface.OnCancelListener {

	private EditText edit_text;
	private Handler initHandler;
	/**
	 * Canned phrases shown in the list; the rows are built in this order, so a clicked row's
	 * position indexes straight into this array.
	 */
	private static final String[] words = {"Hi","Well played","Nice shot","You're awesome!","Oops","That was silly!","Hahaha!","Thanks","Good game","Good luck","Watch and learn!"
		,"&*%#$@!","One more game?","Sorry gotta run","Bad network!","Best shot ever","May the force be with you!" ,"You are so lucky!"};
	public DialogSendMessage(Context context) {
		super(context, R.style.NobackDialogX);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_send_message);

		edit_text = (EditText) findViewById(R.id.dialog_send_message_text);
		edit_text.setText("");
		edit_text.setMaxLines(4);
		edit_text.setTextSize(13);

		// Created here, on the thread running onCreate, so the delayed focus runnable posted in
		// show() runs on that same thread.
		initHandler = new Handler();
		setOnCancelListener(this);

		findViewById(R.id.dialog_send_msg_button_yes).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (edit_text != null) {
							String text = edit_text.getText().toString();
							// The raw text goes through BadWords.fixString, then
							// BadWords.getChangedString with 36; a null or empty result sends
							// nothing, but the keyboard is still hidden and the dialog still
							// closes.
							String msg = BadWords.getChangedString(BadWords.fixString(text), 36);
							if(msg != null &&!msg.equals("")){
								MainActivity.TextMessage(msg);
							}
							closeKeyboard();
							dismiss();
						}
					}
				});

		findViewById(R.id.dialog_send_msg_button_no).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						closeKeyboard();
						dismiss();
					}
				});
		ListView lv = (ListView)findViewById(R.id.message_listview); 
		ArrayList<HashMap<String,Object>> listItem=new ArrayList<HashMap<String,Object>>();  
		// Each phrase becomes a one-entry map whose ItemText key SimpleAdapter binds to the
		// R.id.context view of the item layout.
		for(int i=0;i<words.length;i++)  
		{  
			HashMap<String,Object> map=new HashMap<String, Object>();  
			map.put("ItemText", words[i]); 
			listItem.add(map);  
		}  
		SimpleAdapter mSimpleAdapter=new SimpleAdapter(getContext(),listItem,R.layout.item,new String[]{"ItemText"}, new int[] {R.id.context});  
		lv.setAdapter(mSimpleAdapter);  
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				 // Picking a phrase replaces, rather than appends to, whatever was typed; sending
				 // still needs the send button.
				 edit_text.setText(words[position]);
			}

		});

	}

	@Override
	public void show() {
		// Must run first: on the first showing it triggers onCreate, which creates the edit_text
		// and initHandler used below.
		super.show();
		// Cleared on every show because a dialog built through onCreateDialog is kept and shown
		// again, while onCreate runs only once.
		edit_text.setText("");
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
