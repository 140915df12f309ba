/*
 * Counts and times two start/complete cycles, a general one and an upload one, in a lazily built
 * singleton, and turns them into short summary strings. markStart and markUploadStart record a
 * start time, and the matching complete call measures from it, so each complete pairs with the
 * most recent start. Two static helpers build JSON reports and send them through TrackSender under
 * event 6003.
 */
package com.taobao.statistic;

import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/** 关于上传详细数据统计 */
class UploadStatistics {
	private static UploadStatistics instance = null;
	private static ReentrantLock instanceLock = new ReentrantLock();
	private long startCount = 0L;
	private long completeCount = 0L;
	private long doCompleteCount = 0L;
	private long maxCompleteDuration = 0L;
	/**
	 * Starts at 200, so only intervals shorter than 200 ms lower it; the summaries print 0 for it
	 * while no start has been counted.
	 */
	private long minCompleteDuration = 200L;
	private long totalCompleteDuration = 0L;
	private long uploadStartCount = 0L;
	private long uploadCompleteCount = 0L;
	private long maxUploadDuration = 0L;
	/**
	 * Follows the same rule as minCompleteDuration, with a starting value of 3000 ms.
	 */
	private long minUploadDuration = 3000L;
	private long totalUploadDuration = 0L;
	private long lastStartTime = 0L;
	private long lastUploadStartTime = 0L;
	private UploadStatistics() {
	}
	static UploadStatistics getInstance() {
		if (instance == null) {
			try {
				instanceLock.lock();
				if (instance == null) {
					instance = new UploadStatistics();
				}
			} finally {
				instanceLock.unlock();
			}
		}
		return instance;
	}
	static void reportUploadResult(long packageSize, long uploadTimeConsume, long timeFromLast, boolean uploadSuccess, boolean fileClean){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("packageSize", packageSize);
			jsonObj.put("uploadTimeConsume", uploadTimeConsume);
			jsonObj.put("timeFromLast", timeFromLast);
            // A failed upload is sent as the string "true" under uploadFail rather than as a false
            // uploadSuccess; fileClean is added only when it is true.
            if(uploadSuccess){
                jsonObj.put("uploadSuccess", uploadSuccess);
            }else{
                jsonObj.put("uploadFail", "true");
            }

            if(fileClean){
                jsonObj.put("fileClean", fileClean);
            }
		} catch (JSONException e) {
			e.printStackTrace();
			ExceptionReporter.reportException(e);
		}
		if (null != jsonObj){
			TrackSender.send("Page_UserTrack", 6003, jsonObj.toString());
		}
	}
	static void reportFileSizeOnBoot(long fileSize){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("fileSizeOnBoot", fileSize);
		} catch (JSONException e) {
			e.printStackTrace();
			ExceptionReporter.reportException(e);
		}
		if (null != jsonObj){
			TrackSender.send("Page_UserTrack", 6003, jsonObj.toString());
		}
	}
	void markStart() {
		synchronized(this){
			this.lastStartTime = System.currentTimeMillis();
			this.startCount ++;
		}
	}
	void markComplete() {
		synchronized(this){
			this.completeCount ++;
			// Measured from the last markStart, so two completes after one start both count from
			// that start.
			long interval = System.currentTimeMillis() - this.lastStartTime;
			if (interval > this.maxCompleteDuration) {
				this.maxCompleteDuration = interval;
			}
			if (interval < this.minCompleteDuration) {
				this.minCompleteDuration = interval;
			}
			this.totalCompleteDuration = this.totalCompleteDuration + interval;
		}
	}
	void markDoComplete() {
		this.doCompleteCount ++;
	}
	void markUploadStart() {
		synchronized(this){
			this.lastUploadStartTime = System.currentTimeMillis();
			this.uploadStartCount ++;
		}
	}
	void markUploadComplete() {
		synchronized(this){
			this.uploadCompleteCount ++;
			long interval = System.currentTimeMillis() - this.lastUploadStartTime;
			if (interval > this.maxUploadDuration) {
				this.maxUploadDuration = interval;
			}
			if (interval < this.minUploadDuration) {
				this.minUploadDuration = interval;
			}
			this.totalUploadDuration = this.totalUploadDuration + interval;
		}
	}
	String getStatsSummary() {
		synchronized(this){
			long avgComplete = 0L;
			if (this.totalCompleteDuration!=0){
				// Integer division over completed cycles: completes of 120 ms and 80 ms give a
				// total of 200, an average of 100, a min of 80 and a max of 120.
				avgComplete = this.totalCompleteDuration / this.completeCount;
			}
			return String.format(
					"Start:%d,Comp:%d,Do_Comp:%d,Max:%d,Min:%d,Avg:%d",
					this.startCount, this.completeCount, this.doCompleteCount,
					this.maxCompleteDuration, this.startCount > 0L ? this.minCompleteDuration
							: 0L, avgComplete);
		}
	}
	String getUploadStatsSummary() {
		synchronized(this){
			long avgUpload = 0L;
			if (this.totalUploadDuration!=0){
				avgUpload = this.totalUploadDuration / this.uploadCompleteCount;
			}
			return String.format(
					"T:%d,C:%d,Max:%d,Min:%d,Avg:%d",
					this.uploadStartCount, this.uploadCompleteCount, this.maxUploadDuration,
					this.uploadStartCount > 0L ? this.minUploadDuration
					   : 0L, avgUpload);
		}
	}
	/**
	 * Drops the shared instance, so the next getInstance builds a fresh one with initial values,
	 * while callers holding the old object keep updating it.
	 */
	void resetInstance(){
		synchronized(this){
			instance = null;
		}
	}
	/**
	 * Restores the initial counters and limits but leaves lastStartTime and lastUploadStartTime,
	 * so a complete right after reset still measures from the earlier start.
	 */
	void reset() {
		this.startCount = 0L;
		this.completeCount = 0L;
		this.maxCompleteDuration = 0L;
		this.maxUploadDuration = 0L;
		this.uploadStartCount = 0L;
		this.uploadCompleteCount = 0L;
		this.minUploadDuration = 3000L;
		this.minCompleteDuration = 200L;
		this.totalCompleteDuration = 0L;
		this.totalUploadDuration = 0L;
		this.doCompleteCount = 0L;
	}
}
