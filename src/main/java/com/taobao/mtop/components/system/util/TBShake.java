/*
 * Turns accelerometer readings into a shake event posted to a caller's Handler. The sensor
 * callback in TBShakeHelper counts readings whose filtered magnitude exceeds 15. A timer started
 * by start() polls that count every 100 ms through checkShake(). Once three strong readings have
 * built up, it sends TBSHAKE_SHAKED and resets the count. clearReference() drops the Handler, so
 * later checks send nothing.
 */
package com.taobao.mtop.components.system.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 摇一摇算法，此处添加防抖动逻辑
 * 
 */
public class TBShake {
	// 信息分发使用的消息类型
	public static final int TBSHAKE_SHAKED = 1;
	
	private TBSensor mShakeSensor;
	private Timer mCheckTimer;
	/**
	 * Package-private so TBShakeHelper can raise it from the sensor callback while the timer
	 * thread reads and resets it.
	 */
	int mShakeCount = 0;
	
	private Handler msgHandler;
	
	/**
	 * 
	 * @param context  业务侧初始化时拿到的Context
	 * @param hd       业务方传入的Handler，用来将摇一摇事件消息分发到其消息队列
	 */
	public TBShake(Context context, Handler hd){
		setmShakeSensor(new TBSensor(context, Sensor.TYPE_ACCELEROMETER, new TBShakeHelper(TBShake.this)));
		msgHandler = hd;
	}
	
	/**
	 * Three or more strong readings since the last reset make one shake; fewer leave the count
	 * untouched so it can keep building across ticks.
	 */
	final void checkShake(){
		if (mShakeCount >= 3){
			if (msgHandler != null){
				Message msg = msgHandler.obtainMessage();
				msg.what = TBShake.TBSHAKE_SHAKED;
				msgHandler.sendMessage(msg);
			}
			// Reset even when the Handler was cleared, so the same readings never produce a second
			// shake.
			mShakeCount = 0;
		}
	}
	
	/**
	 * Activity onDestroy时必须调用此函数以防止内存泄漏
	 */
	public void clearReference(){
		msgHandler = null;
	}

	public TBSensor getmShakeSensor() {
		return mShakeSensor;
	}

	public void setmShakeSensor(TBSensor mShakeSensor) {
		this.mShakeSensor = mShakeSensor;
	}
    /**
     * 启动传感器
     */
    public void start(){
		if(getmShakeSensor() != null){
			// SENSOR_DELAY_UI sets only the reading rate; the check timer below runs on its own
			// 100 ms period.
			getmShakeSensor().startSensor(SensorManager.SENSOR_DELAY_UI);
			//每间隔100ms检测一次是否有晃动动作，去抖动
			mCheckTimer = new Timer("checktimer");
			mCheckTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					checkShake();
				}}, 0, 100);
		}
    }
    
    /**
     * 停止传感器
     * onPause函数中必须调用此函数，否则无法节电
     */
    public void stop(){
    	if(getmShakeSensor() != null){
    		getmShakeSensor().stopSensor();
    		if (mCheckTimer != null){
    			mCheckTimer.cancel();
    		}
    		// Nulled so a repeated stop() skips cancel and start() builds a fresh Timer, since a
    		// cancelled Timer cannot schedule again.
    		mCheckTimer = null;
       	}
    }

	/**
	 * 摇一摇逻辑听功能模块，用来处理低通滤波和晃动大小判定
	 *
	 */
	static class TBShakeHelper implements SensorHelper {
		final TBShake shake;
		TBShakeHelper(TBShake theshake){
			shake = theshake;
		}
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
		
		public void onSensorChanged(SensorEvent event) {
			//根据采集到的三轴加速度数据，做低通滤波
			float[] mGravity = {0, 0, 0};
			float[] linearAcceleration = {0, 0, 0};
			
			final float alpha = 0.8f;

		    // Isolate the force of gravity with the low-pass filter.
		    mGravity[0] = alpha * mGravity[0] + (1 - alpha) * event.values[0];
		    mGravity[1] = alpha * mGravity[1] + (1 - alpha) * event.values[1];
		    mGravity[2] = alpha * mGravity[2] + (1 - alpha) * event.values[2];

		    // Remove the gravity contribution with the high-pass filter.
		    linearAcceleration[0] = event.values[0] - mGravity[0];
		    linearAcceleration[1] = event.values[1] - mGravity[1];
		    linearAcceleration[2] = event.values[2] - mGravity[2];
		    
		    // Because the filtered vector is 0.8 of the raw one, a threshold of 15 means a raw
		    // magnitude above 18.75 counts as strong.
		    if(Math.sqrt(Math.pow(linearAcceleration[0],2)+Math.pow(linearAcceleration[1],2)+Math.pow(linearAcceleration[2],2)) > 15){
		    	shake.mShakeCount++;
		    }
		    
		}
	}
}
