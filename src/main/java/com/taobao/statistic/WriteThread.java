/*
 * Background thread that sends queued session and trace batches to NDKIIPLayer.WriteData, one at a
 * time. TraceWriter calls enqueue and then notifies lockObject, and run sleeps on that monitor
 * while the queue is empty. After exit sets the stop flag, run keeps going until the queue is
 * empty and then ends.
 */
package com.taobao.statistic;

import java.util.ArrayList;

// notes:
// 这个线程最终要发送出去的数据包括：
// 1. session
// 2. traceBuffer
class WriteThread extends Thread {
	final TraceWriter owner;

	private ArrayList pendingWrites = new ArrayList();
	private volatile boolean exitRequested = false;
	public volatile Integer lockObject = new Integer(1);

	WriteThread(TraceWriter owner) {
		this.owner = owner;
	}

	public void enqueue(byte[] sessionBuffer, byte[] buffer) {
		synchronized (pendingWrites) {
			pendingWrites.add(new WriteItem(this, sessionBuffer, buffer));
		}
	}

	public void exit(boolean force) {
		// 强制结束线程，在当前结束工作中，没有必要去判断force的情况。

		// 结束当前发送线程
		try {
			// join(100) waits at most 100 ms for the thread to finish. While the thread sleeps on
			// lockObject it cannot finish, so in that case this is just a 100 ms pause before the
			// flag is set.
			join(100);
		} catch (InterruptedException _e) {
			_e.printStackTrace();
			ExceptionReporter.reportException(_e);
		}
		Logger.info("WriteTracesThread", "doExit-Continue");
		exitRequested = true;

		// 线程可能处于wait状态，需要notify下。
		synchronized (lockObject) {
			lockObject.notify();
			Logger.info("WriteTracesThread", "doExit-Notify");
		}

	}

	public void run() {

		// The loop ends only when a stop was requested and nothing is queued, so batches enqueued
		// before exit are still written.
		while (exitRequested == false || pendingWrites.size() != 0) {

			if (pendingWrites.size() == 0) {
				synchronized (lockObject) {
					while (pendingWrites.size() == 0) {
						try {
							lockObject.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							ExceptionReporter.reportException(e);
						}

						// 可能是退出时的唤醒，这里添加对退出的判断
						if (exitRequested == true) {
							break;
						}
					}
				}
			}

			WriteItem currentWrite = null;
			if (!pendingWrites.isEmpty()) {
				synchronized (pendingWrites) {
					// Takes the most recently queued batch first, so several pending batches are
					// sent newest to oldest.
					currentWrite = (WriteItem) pendingWrites.get(pendingWrites
							.size() - 1);
					pendingWrites.remove(pendingWrites.size() - 1);
				}
			}
			if (currentWrite != null) {

				// 需要上传的数据
				Logger.info("WriteTracesThread", "WriteData");

				byte[] sessionBuffer = currentWrite.getSessionData();
				byte[] tracesBuffer = currentWrite.getTraceData();

				if (sessionBuffer != null && tracesBuffer != null) {
					NDKIIPLayer.WriteData(sessionBuffer, tracesBuffer);
					Logger.info("WriteTracesThread", "WriteDataSuccess");

					// 写入成功后，通知监听者做相应的处理
					if (exitRequested == false) {
						TraceWriter.getInstance().onWriteSuccess();
						Logger.info("WriteTracesThread", "Notife success.");
					}
				}
			}
		}
		Logger.info("WriteTracesThread", "run-Done");
	}
}
