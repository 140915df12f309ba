package android.taobao.push;

import android.taobao.util.TaoLog;

/**
 * Fetches once, then waits on mutex until an alarm or stop wakes it.
 */
class PullControl$PullThread implements Runnable
{
	final PullControl	control;
	private boolean		running;

	public PullControl$PullThread(PullControl control)
	{
		this.control = control;
		running = true;
	}

	public void run()
	{
		while (running)
		{
			synchronized (control.mutex)
			{
				if (control.callback == null)
				{
					TaoLog.Logd("push", "persistent thread null callback");
					break;
				}

				control.getMessageList();

				try
				{
					// wait releases mutex, so onReceive and stop can take it and notify; an
					// interrupt just starts the next round.
					control.mutex.wait();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();

				}
			}
		}

	}

	public void setRunning(boolean run)
	{
		this.running = run;
	}
}
