/*
 * A dialog built in code: a message, an item list and a button bar, each hidden until a setter
 * uses it. Buttons use index 0 for positive, 1 for neutral and 2 for negative in the shared
 * arrays. Builder stores resource ids and applies them only in create.
 */
package com.taobao.mtop.components.system.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 组件对话框: 标题, 提示文字或选项列表, 至多三个按钮(确定, 中间, 取消)。
 * A button runs its listener and closes the dialog.
 */
public class TBDialog extends Dialog {
	private TextView messageView;
	private ListView listView;
	private LinearLayout buttonBar;
	/**
	 * Indexed 0 to 2. An entry stays null until setButton is called for that index.
	 */
	private Button[] buttons = new Button[3];
	private View.OnClickListener[] listeners = new View.OnClickListener[3];

	public TBDialog(Context context) {
		super(context);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		messageView = new TextView(context);
		// The parts start as GONE so that unused ones take no space.
		messageView.setVisibility(View.GONE);
		content.addView(messageView);
		listView = new ListView(context);
		listView.setVisibility(View.GONE);
		content.addView(listView);
		buttonBar = new LinearLayout(context);
		buttonBar.setVisibility(View.GONE);
		content.addView(buttonBar);
		setContentView(content);
	}

	public void setMessage(CharSequence message) {
		messageView.setText(message);
		messageView.setVisibility(View.VISIBLE);
	}

	public void setItems(String[] items, AdapterView.OnItemClickListener listener) {
		listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(listener);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Creates a button only on the first call for an index. Buttons join the bar in the order of
	 * these first calls, and a repeated call only changes the text and listener.
	 */
	final void setButton(final int which, CharSequence text, View.OnClickListener listener) {
		if (buttons[which] == null) {
			buttons[which] = new Button(getContext());
			buttons[which].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The listener is looked up at click time, so a listener set after the button
					// was created still runs.
					if (listeners[which] != null)
						listeners[which].onClick(v);
					// The dialog closes after every button press, even when that button has no
					// listener.
					dismiss();
				}
			});
			// Width 0 with weight 1 splits the bar evenly among the buttons.
			buttonBar.addView(buttons[which], new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			buttonBar.setVisibility(View.VISIBLE);
		}
		buttons[which].setText(text);
		listeners[which] = listener;
	}

	public void setPositiveButton(View.OnClickListener listener) {
		// Replaces the listener that the index-0 button reads when clicked.
		listeners[0] = listener;
	}

	public void setNeutralButton(View.OnClickListener listener) {
		listeners[1] = listener;
	}

	public void setNegativeButton(View.OnClickListener listener) {
		listeners[2] = listener;
	}

	public static class Builder {
		private Context context;
		private int title;
		private int message;
		/**
		 * A value of 0 means the button was not set, because Android resource ids are never 0.
		 */
		private int[] buttonTexts = new int[3];
		private View.OnClickListener[] buttonListeners = new View.OnClickListener[3];

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int text, View.OnClickListener listener) {
			buttonTexts[0] = text;
			buttonListeners[0] = listener;
			return this;
		}

		public Builder setNeutralButton(int text, View.OnClickListener listener) {
			buttonTexts[1] = text;
			buttonListeners[1] = listener;
			return this;
		}

		public Builder setNegativeButton(int text, View.OnClickListener listener) {
			buttonTexts[2] = text;
			buttonListeners[2] = listener;
			return this;
		}

		public TBDialog create() {
			TBDialog dialog = new TBDialog(context);
			// Skips the title when no title resource id was given.
			if (title != 0)
				dialog.setTitle(title);
			if (message != 0)
				dialog.setMessage(context.getText(message));
			// Goes from index 0 to 2, so the positive button always comes first in the bar.
			for (int i = 0; i < 3; i++) {
				if (buttonTexts[i] != 0)
					dialog.setButton(i, context.getText(buttonTexts[i]), buttonListeners[i]);
			}
			return dialog;
		}
	}
}
