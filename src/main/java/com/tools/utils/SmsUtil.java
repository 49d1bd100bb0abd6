/*
 * Runs a countdown on a TextView for requesting a verification code again. startTimer shows the
 * seconds left and disables clicks, and a Timer ticks once per second, updating the view on the UI
 * thread through the activity. stopTimer, also called when the count reaches zero, cancels the
 * timer and restores the title and clickability.
 */
package com.tools.utils;

import android.app.Activity;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 *  {@link #startTimer(TextView)} 与 {@link #stopTimer(TextView)} 用于启动与关闭获取验证码的倒计时
 */
public class SmsUtil {

	private Activity context;

	private int count = 0;
	private int intervalTime = 60;
	private String title = "重新获取";

	private Timer timer;
	private TimerTask timerTask;

	public SmsUtil(Activity context){
		this.context = context;
	}
	public void setIntervalTime(int intervalTime){
		this.intervalTime = intervalTime;
	}
	public void setTitle(String title){
		this.title = title;
	}
	/**
	 * 设置倒计时的颜色
	 * @param colors 有效数值为2个，第一个为倒计时数字颜色，第二个为非倒计时状态颜色
	 */
	public void setColors(int[] colors){
		this.colors = colors;
	}
	private int[] colors;

	public void startTimer(final TextView btn){
		// Each start resets the count: with the default 60, the view shows "60s" at once and "59s"
		// after the first one-second tick.
		count = intervalTime;
		refreshButton(btn);
		if(timerTask == null){
			timerTask = new TimerTask() {
				@Override
				public void run() {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							count --;
							if(count <= 0){
								stopTimer(btn);
							} else {
								refreshButton(btn);
							}
						}
					});
				}
			};
		}
		if(timer == null){
			timer = new Timer();
		}
		timer.schedule(timerTask, 1000,1000);
	}
	public void stopTimer(TextView view){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
		count = 0;
		refreshButton(view);
	}
	private void refreshButton(TextView view){
		view.setText(count > 0 ? count + "s" : title);
		view.setClickable(count <= 0);
		if(colors != null && colors.length > 1){
			// colors holds color resource IDs resolved through getResources().getColor: index 0 is
			// used while counting, index 1 otherwise.
			view.setTextColor(context.getResources().getColor(count > 0 ? colors[0] : colors[1]));
		}
	}

}
