/*
 * Timer callback that runs on the Timer's thread and only posts a RotationRunnable to the handler,
 * so the pager moves on the handler's thread.
 */
package com.cyvitix.mini.fragment;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

final class RotationTask
extends TimerTask{
	
	final MainFragment fragment;
	private final Handler handler;
	private final Timer timer;
	
	RotationTask(MainFragment fragment, Handler handler, Timer timer){
		this.fragment = fragment;
		this.handler = handler;
		this.timer = timer;
	}
	
	@Override
	public final void run(){
		this.handler.post(new RotationRunnable(this, this.timer));
	}
}
