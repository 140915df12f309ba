/*
 * Keeps a bounded, oldest-first list of action strings and joins the most recent ones into one
 * separated string; both methods lock the cache so adds and reads don't interleave.
 */
package com.taobao.statistic.library;

import com.taobao.statistic.util.StringUtils;

import java.util.ArrayList;

public class ActionCache {

	private ArrayList actions = new ArrayList();
	private int maxLength = -1;
	private int maxSize = 50;

	public synchronized void addAction(String action) {
		if (StringUtils.isEmpty(action)) {
			return;
		}

		// When the list is full the entry at index 0 is dropped, so with maxSize 50 the 51st add
		// evicts the first.
		if (actions.size() >= maxSize) {
			actions.remove(0);
		}
		actions.add(action);
	}

	public synchronized String getRecentActions(int size, String separater) {
		boolean first = true;
		String allActions = "";

		if (StringUtils.isEmpty(separater)) {
			separater = ",";
		}

		if (size <= 0) {
			return allActions;
		} else if (size < actions.size()) {
			String item;
			// For actions a,b,c,d and size 2, startIndex is 2 and the result is "c,d".
			int startIndex = actions.size() - size;

			for (int i = startIndex; i < actions.size(); i++) {

				item = (String) actions.get(i);

				// The limit counts the item plus the text so far, not the separator; the default
				// maxLength of -1 disables it.
				if (maxLength >= 0 && (item.length() + allActions.length()) > maxLength) {
					break;
				}
				// 跳过空字符串
				if (StringUtils.isEmpty(item)) {
					continue;
				}

				if (!first) {
					allActions += separater;
				}
				first = false;
				allActions += item;

			}
		} else {
			// When size covers the whole list, every entry is joined without the length limit.
			for (String item : (ArrayList<String>) actions) {
				if (!first) {
					allActions += separater;
				}
				first = false;
				allActions += item;
			}
		}
		return allActions;
	}

	public void setMaxLength(int maxLength) {

		this.maxLength = maxLength;
	}

	public void setMaxSize(int maxSize) {
		if (maxSize > 0) {
			this.maxSize = maxSize;
		}
	}
}
