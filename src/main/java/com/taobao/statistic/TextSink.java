package com.taobao.statistic;

/**
 * Destination that receives text output one string at a time.
 */
public interface TextSink {
	public void write(String text);
}
