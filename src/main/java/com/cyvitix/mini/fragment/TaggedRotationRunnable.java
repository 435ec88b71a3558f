/*
 * Advances the special-items pager one page per tick and wraps to page 0 after the last page,
 * counting only specials stored under the fragment's current lastUpdateTag.
 */
package com.cyvitix.mini.fragment;

import android.database.Cursor;
import android.view.View;

import com.cyvitix.mini.ds.cache.SpecialDataStore;
import com.cyvitix.mini.db.columns.NewSpecialColumns;

import java.util.Timer;

final class TaggedRotationRunnable
implements Runnable{

	final TaggedRotationTask task;
	private final Timer timer;
	
	TaggedRotationRunnable(TaggedRotationTask task, Timer timer){
		this.task = task;
		this.timer = timer;
	}
	
	@Override
	public final void run(){
		Cursor c = null;
		int index = task.fragment.specialPager.getCurrentItem();

		try{
			// コンテントプロバイダよりデータ収集
			c = task.fragment.getActivity().getContentResolver().query(SpecialDataStore.contentUri, NewSpecialColumns.COLUMNS, "TAG=?", new String[]{task.fragment.lastUpdateTag}, null);

			// The tag is read again on every tick, so after refresh() replaces it the count covers
			// the new rows. With 0 matching rows, index+1 can never equal 0, so it always scrolls
			// right. Any exception cancels the timer and ends the rotation.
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
