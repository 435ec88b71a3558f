/*
 * Advances the special-items pager one page per tick and wraps to the first page after the last,
 * counting pages over all rows in the specials store.
 */
package com.cyvitix.mini.fragment;

import android.database.Cursor;
import android.view.View;

import java.util.Timer;

final class RotationRunnable
implements Runnable{
	
	final RotationTask task;
	private final Timer timer;
	
	RotationRunnable(RotationTask task, Timer timer){
		this.task = task;
		this.timer = timer;
	}
	
	@Override
	public final void run(){
		Cursor c = null;
		int index = task.fragment.specialPager.getCurrentItem();
		
		try{
			c = task.fragment.querySpecials();
			
			// E.g. with 3 rows, index 2 gives 3 == 3, so it jumps to 0. Any exception cancels the
			// whole timer and ends the rotation.
			if((index+1) == c.getCount()){
				task.fragment.specialPager.setCurrentItem(0, true);
			}else{
				task.fragment.specialPager.arrowScroll(View.FOCUS_RIGHT);
			}
		}catch(Exception e){
			this.timer.cancel();
		}finally{
			if(c!=null){c.close();}
		}
	}
}
