/*
 * Decides when buffered traces should be sent by setting a vote flag, which the caller reads and
 * clears with consumeVote. update records the projected buffer size and the local file size. It
 * votes when the buffer exceeds its limit, on every countLimit-th consecutive call with the local
 * size over its limit, or, when the local size equals the limit exactly, once enough time has
 * passed. Time is measured from timestamp, which a vote and every consumeVote restart.
 */
package com.taobao.statistic.trace.strategy;

import com.taobao.statistic.ExceptionReporter;

public class WriteTraceStrategy {
	private double sizeRatio = 1;

	private int timeThreshold = 0;
	private double localFileLimit = 0;
	private long timestamp = System.currentTimeMillis();
	private long elapsedTime = 0;
	private boolean voteFlag = false;
	private double bufferLimit = 0.0; 
	private double bufferSize = 0.0; 
	private double localFileSize = 0.0;
	private int counter = 0;
	private int countLimit = 0;

	public WriteTraceStrategy(double defaultBufferSize, double defaultSizeRatio,
			int defaultTimeThreshold, double defaultLocalFileThreshold,
			int defaultCountThreshold) {
		// Invalid arguments are only reported; the defaults stay, leaving countLimit at 0, and
		// update then skips the count check.
		if (defaultBufferSize > 0 && defaultTimeThreshold > 0
				&& defaultSizeRatio > 0 && defaultSizeRatio < 1
				&& defaultLocalFileThreshold > 0 && defaultCountThreshold > 0) {
			sizeRatio = defaultSizeRatio;
			timeThreshold = defaultTimeThreshold;
			bufferLimit = defaultBufferSize;
			localFileLimit = defaultLocalFileThreshold;
			countLimit = defaultCountThreshold;
		} else {
			try {
				throw new Exception(
						"The arguments of the WriteTraceStrategy class is unvalid.");
			} catch (Exception _e) {
				_e.printStackTrace();
				ExceptionReporter.reportException(_e);
			}
		}
	}

	public void update(double currentBufferSize, double currentLocalFileSize) {
		bufferSize = currentBufferSize;
		long current = System.currentTimeMillis();
		// elapsedTime only feeds getInfo; the decisions use current - timestamp.
		elapsedTime = System.currentTimeMillis() - timestamp; 
		localFileSize = currentLocalFileSize;
		// A buffer over its limit votes at once: with the 10240 limit, a projected 10300 bytes
		// votes.
		if (currentBufferSize > bufferLimit) { 
			voteFlag = true;
			timestamp = System.currentTimeMillis();
		} else {
			// 第二步判断localFileBuffer
			long localFileSpan = current - timestamp; 
			if (currentLocalFileSize > localFileLimit) { 
				// With countLimit 20 and the counter starting at 0, the 20th consecutive
				// over-limit call sees counter 19 and votes, and the counter then wraps to 0.
				if (countLimit > 0 && counter % countLimit == countLimit - 1) {
					voteFlag = true;
					timestamp = current;
				}
				// The result is always between 0 and countLimit - 1.
				counter = countLimit > 0 ? (counter + 1) % countLimit : 0;
			} else {
				// Dropping below the file limit restarts the count. Only a size exactly equal to
				// the limit reaches the time check.
				if (currentLocalFileSize < localFileLimit) {
					counter = 0;
				} else {
					// The span must pass the threshold, and either the buffer fill ratio must
					// exceed sizeRatio or at least two whole thresholds must have passed. With
					// 60000 ms and 0.3, a span of 70000 ms votes at 4000/10240 (0.39) but not at
					// 2000/10240 (0.20), while 120000 ms votes at any fill.
					if (localFileSpan > timeThreshold
							&& (((double) currentBufferSize) / bufferLimit > sizeRatio || localFileSpan
									/ timeThreshold >= 2)) { 
						voteFlag = true;
						timestamp = current;
					}
				}
			}
		}
	}

	/**
	 * Reading the vote clears it and restarts the clock, even when no vote was pending.
	 */
	public boolean consumeVote() {
		boolean ret = voteFlag;
		voteFlag = false;
		timestamp = System.currentTimeMillis();
		return ret;
	}

	public String getInfo() {
		String ret = "(BufferSize(" + bufferSize + "/" + bufferLimit + "):"
				+ sizeRatio + ",Time(" + elapsedTime + "/" + timeThreshold
				+ "),LocalFileSize(" + localFileSize + "/" + localFileLimit
				+ ")";
		return ret;
	}
}
