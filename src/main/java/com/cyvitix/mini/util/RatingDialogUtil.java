/*
 * Decides when to ask for a store rating from a counter ("RATING_COUNT") and a rated flag
 * ("RATING_RATED") kept in preferences. showRatingDialog shows the dialog only when canRate allows
 * it, and each button updates these values.
 */
package com.cyvitix.mini.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.cyvitix.mini.R;

public class RatingDialogUtil {
	private RatingDialogUtil(){

	}

	public static void showRatingDialog(final Activity activity, final Context context){
		if(canRate(context) == true){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.rating_dialog_title);

			// Marks the app as rated before opening the store page, so the dialog is not offered
			// again.
			builder.setPositiveButton(R.string.rating_dialog_execute_button, new DialogInterface.OnClickListener(){
				@Override
				public final void onClick(DialogInterface dialog, int which){
					RatingDialogUtil.changeToRated(context);

					Uri uri = Uri.parse("market://details?id=com.cyvitix.mini");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(intent);
				}
			});
			// Resets the counter to 0, so three more increments are needed before the dialog can
			// appear again.
			builder.setNeutralButton(R.string.rating_dialog_reset_button, new DialogInterface.OnClickListener(){
				@Override
				public final void onClick(DialogInterface dialog, int which){
					RatingDialogUtil.resetRatingCount(context);
				}
			});
			// Dismissing also sets the rated flag, which stops the dialog for good.
			builder.setNegativeButton(R.string.rating_dialog_dismiss_button, new DialogInterface.OnClickListener(){
				@Override
				public final void onClick(DialogInterface dialog, int which){
					RatingDialogUtil.changeToRated(context);
				}
			});
			// Cancelling with back changes nothing, so the next call shows the dialog again.
			builder.setCancelable(true);
			builder.create().show();
		}
	}

	public static Boolean canRate(Context context){
		if(isRated(context) == true){
			return false;
		}

		int ratingCount = PreferenceUtil.getInt(context, "RATING_COUNT", 0);
		// E.g. a count of 2 returns false, while 3 or more returns true.
		if(ratingCount < 3){
			return false;
		}
		return true;
	}

	public static void changeToRated(Context context){
		PreferenceUtil.putBoolean(context, "RATING_RATED", true);
	}

	/**
	 * Read then write with no locking; each call adds one to the stored count.
	 */
	public static void incrementRatingCount(Context context){
		int ratingCount = PreferenceUtil.getInt(context, "RATING_COUNT", 0);
		PreferenceUtil.putInt(context, "RATING_COUNT", ratingCount + 1);
	}

	public static Boolean isRated(Context context){
		return PreferenceUtil.getBoolean(context, "RATING_RATED", false);
	}

	public static void resetRatingCount(Context context){
		PreferenceUtil.putInt(context, "RATING_COUNT", 0);
	}
}
