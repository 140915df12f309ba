/*
 * Shows an on-screen letter keypad inside a given RelativeLayout and types into one EditText
 * without the system input method. One shared instance exists at a time, and getInstance replaces
 * it when the edit box or the layout changes. show builds the key rows on its first call and only
 * shows them again after that, while close hides them. destroy removes the rows and clears the
 * shared instance. Every key press goes through onKey, which reads the key's current text, so the
 * shift state decides which case gets typed.
 */
package com.taobao.mtop.components.comp.login.input;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taobao.mtop.components.comp.login.LoginActivity;
import com.taobao.mtop.components.security.TBSessionData;

/**
 * 密码安全键盘: 在登录界面内显示的按键板, 输入不经过系统输入法。
 * The keypad sits in the given RelativeLayout below the password box (or at its bottom when the
 * box lies elsewhere) and types into the box at its cursor.
 */
public class ShowInputLayout {
	/**
	 * Each character becomes one key. The row index here equals the row's child index in the
	 * keypad, and the shift loop in onKey depends on that. The control row always comes after
	 * these rows.
	 */
	private static final String[] ROWS = { "1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm" };
	private static final String SHIFT = "⇧";
	private static final String DELETE = "⌫";
	private static final String DONE = "完成";

	/**
	 * Shared across callers. It stays tied to the edit box and layout it was created for until
	 * destroy clears it.
	 */
	private static ShowInputLayout instance = null;

	/**
	 * Set by show and cleared by close, so it mirrors whether the keypad is visible.
	 */
	public boolean isShow = false;

	private RelativeLayout parent;
	private EditText edit;
	private LoginActivity activity;
	private LinearLayout keyboard;
	private boolean upper = false;

	private ShowInputLayout(RelativeLayout parent, EditText edit, LoginActivity activity) {
		this.parent = parent;
		this.edit = edit;
		this.activity = activity;
	}

	public static ShowInputLayout getInstance(RelativeLayout parent, EditText edit, TBSessionData session,
			LoginActivity activity) {
		// A different edit box or layout means the old keypad must leave its layout. destroy also
		// nulls instance, so the check below builds a fresh one.
		if (instance != null && (instance.edit != edit || instance.parent != parent)) {
			instance.destroy();
		}
		if (instance == null) {
			instance = new ShowInputLayout(parent, edit, activity);
		}
		return instance;
	}

	public void show() {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				edit.getWindowToken(), 0);
		// The rows are built only once. Later calls just make the existing keypad visible again.
		if (keyboard == null) {
			keyboard = new LinearLayout(activity);
			keyboard.setOrientation(LinearLayout.VERTICAL);
			// Uses <= on purpose: the extra pass at i == ROWS.length builds the control row. With
			// four letter rows that gives five rows in all.
			for (int i = 0; i <= ROWS.length; i++) {
				LinearLayout row = new LinearLayout(activity);
				if (i < ROWS.length) {
					for (int k = 0; k < ROWS[i].length(); k++)
						addKey(row, ROWS[i].substring(k, k + 1));
				} else {
					addKey(row, SHIFT);
					addKey(row, DELETE);
					addKey(row, DONE);
				}
				keyboard.addView(row);
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// RelativeLayout.BELOW can only place the keypad after a sibling that has an id.
			// Otherwise the keypad is pinned to the bottom of the layout.
			if (edit.getParent() == parent && edit.getId() != View.NO_ID)
				lp.addRule(RelativeLayout.BELOW, edit.getId());
			else
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			parent.addView(keyboard, lp);
		}
		keyboard.setVisibility(View.VISIBLE);
		isShow = true;
	}

	private void addKey(LinearLayout row, final String label) {
		final Button key = new Button(activity);
		key.setText(label);
		key.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads the button's text at click time rather than the captured label, so after
				// shift turns "q" into "Q" the key types "Q".
				onKey(key.getText().toString());
			}
		});
		// Width 0 with weight 1 gives every key in a row the same width.
		row.addView(key, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	final void onKey(String label) {
		// getSelectionStart is -1 when the box has no cursor. Clamping it to 0 makes text go in at
		// the start.
		int start = Math.max(edit.getSelectionStart(), 0);
		if (SHIFT.equals(label)) {
			upper = !upper;
			// Starts at 1 because the digit row has no case. Each key's text is rebuilt from ROWS,
			// so pressing shift twice gives back the original lowercase labels.
			for (int i = 1; i < ROWS.length; i++) {
				LinearLayout row = (LinearLayout) keyboard.getChildAt(i);
				for (int k = 0; k < row.getChildCount(); k++) {
					String c = ROWS[i].substring(k, k + 1);
					((Button) row.getChildAt(k)).setText(upper ? c.toUpperCase() : c);
				}
			}
		} else if (DELETE.equals(label)) {
			// Removes the one character before the cursor. With the cursor at 0 there is nothing
			// to delete.
			if (start > 0)
				edit.getText().delete(start - 1, start);
		} else if (DONE.equals(label)) {
			close();
		} else {
			// Inserts at the cursor. For example, "ab" with the cursor at 1 plus "x" gives "axb".
			edit.getText().insert(start, label);
		}
	}

	public void close() {
		if (keyboard != null)
			keyboard.setVisibility(View.GONE);
		isShow = false;
	}

	public void destroy() {
		close();
		if (keyboard != null)
			parent.removeView(keyboard);
		// Clearing the field makes the next show build and attach a new keypad.
		keyboard = null;
		// Only clears the shared slot when it still points at this object, so destroying a
		// replaced instance cannot drop the current one.
		if (instance == this)
			instance = null;
	}
}
