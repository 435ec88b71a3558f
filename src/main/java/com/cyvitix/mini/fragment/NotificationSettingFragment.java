/*
 * Shows the two push-notification settings, delivery time and notification type, as a two-row
 * list. Tapping a row opens a single-choice dialog. Choosing an item saves it through
 * NotificationUtil at once and then rebuilds both rows through updateItems. The mode argument
 * chooses between the settings layout and the tutorial layout, and it also sets which analytics
 * category each tap is sent under. In tutorial mode, back and finish buttons hand control to the
 * hosting TutorialActivity.
 */
package com.cyvitix.mini.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cyvitix.mini.R;
import com.cyvitix.mini.activity.TutorialActivity;
import com.cyvitix.mini.util.GAUtil;
import com.cyvitix.mini.util.MPUtil;
import com.cyvitix.mini.util.NotificationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lint check is suppressed because of the constructor that takes a mode; that constructor also
 * stores mode in the arguments, so an instance the framework re-creates still gets it.
 */
@SuppressLint("ValidFragment")
public final class NotificationSettingFragment extends Fragment {

	/**
	 * Wraps the same list object as items for the fragment's whole view life; updateItems changes
	 * that list's contents rather than replacing it.
	 */
	private SimpleAdapter adapter;
	private List<Map<String, String>> items;
	/**
	 * Overwritten from the arguments in onCreateView, so the value set by the constructor is not
	 * what the view code relies on.
	 */
	int mode;

	/**
	 * Values stored under the "mode" argument; a value other than these two inflates no layout in
	 * onCreateView.
	 */
	public static int SETTING_MODE = 1;
	public static int TUTORIAL_MODE = 2;

	/** For the framework, which re-creates the fragment with this; mode comes from the arguments. */
	public NotificationSettingFragment() {
	}

	/**
	 * The arguments Bundle is what survives re-creation; the field assignment only matters until
	 * onCreateView runs.
	 */
	public NotificationSettingFragment(int mode) {
		this.mode = mode;
		Bundle arguments = new Bundle();
		arguments.putInt("mode", mode);
		setArguments(arguments);
	}

	/**
	 * Dialog option strings for the time row; an item's position here is also its index in the
	 * dialog.
	 */
	ArrayList<String> timeOptions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reads the mode from the arguments so a re-created fragment, built with the empty
		// constructor, behaves like the original.
		mode = getArguments().getInt("mode");
		View rootView = null;
		if (this.mode == NotificationSettingFragment.SETTING_MODE) {
			rootView = inflater.inflate(R.layout.notification_settings_page,
					container, false);
		} else if (this.mode == NotificationSettingFragment.TUTORIAL_MODE) {
			rootView = inflater.inflate(R.layout.notification_tutorial_page,
					container, false);
		}

		items = new ArrayList<Map<String, String>>();
		// The "main" key fills text1 and "sub" fills text2 of the two-line row; updateItems writes
		// exactly these keys.
		final String fromColumns[] = { "main", "sub" };
		final int toIds[] = { android.R.id.text1, android.R.id.text2 };

		adapter = new SimpleAdapter(getActivity(), items,
				android.R.layout.simple_list_item_2, fromColumns, toIds);

		// Both layouts must contain a list with android.R.id.list.
		final ListView listView = (ListView) rootView
				.findViewById(android.R.id.list);

		listView.setAdapter(adapter);

		timeOptions = NotificationUtil.getNotificationTimeList();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the time row and 1 the type row, following the order of fromNames
				// in updateItems.
				if (0 == position) {

					// Analytics trackers
					if (mode == NotificationSettingFragment.SETTING_MODE) {
						GAUtil.trackEvent("Push Notification Settings",
								"TapPushNotificationTime", "-1", -1,
								getActivity().getApplication());
						MPUtil.track("Push Notification Settings",
								"TapPushNotificationTime", "-1",
								getActivity().getApplication());
					} else if (mode == NotificationSettingFragment.TUTORIAL_MODE) {
						GAUtil.trackEvent("Tutorial Push Notification Setting",
								"TapPushNotificationTime", "-1", -1,
								getActivity().getApplication());
						MPUtil.track("Tutorial Push Notification Setting",
								"TapPushNotificationTime", "-1",
								getActivity().getApplication());
					}

					// The array keeps the order of timeOptions, so the dialog's which index maps
					// straight back to the same string.
					final String[] options = timeOptions
							.toArray(new String[0]);
					final String targetTime = NotificationUtil
							.getNotificationTime(
									getActivity().getApplication());
					// indexOf gives -1 when the saved time is not one of the options; the dialog
					// then shows no item checked.
					final int selected = timeOptions.indexOf(targetTime);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle(getString(R.string.notification_setting));
					builder.setSingleChoiceItems(options, selected,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									String selectedTime = options[which];
									NotificationUtil.saveNotificationTime(
											getActivity().getApplication(),
											selectedTime);

									// Rows are rebuilt before dismissing so the list shows the new
									// value; there is no OK button, because a tap commits the
									// choice.
									updateItems();
									dialog.dismiss();
								}
							});
					builder.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Closes the dialog without saving anything.
									dialog.cancel();
								}
							});
					builder.show();
					GAUtil.trackPageView("/setting/push_notification/time",
							getActivity().getApplication());
				} else if (1 == position) {

					// Analytics trackers
					if (mode == NotificationSettingFragment.SETTING_MODE) {
						GAUtil.trackEvent("Push Notification Settings",
								"TapPushNotificationType", "-1", -1,
								getActivity().getApplication());
						MPUtil.track("Push Notification Settings",
								"TapPushNotificationType", "-1",
								getActivity().getApplication());
					} else if (mode == NotificationSettingFragment.TUTORIAL_MODE) {
						GAUtil.trackEvent("Tutorial Push Notification Setting",
								"TapPushNotificationType", "-1", -1,
								getActivity().getApplication());
						MPUtil.track("Tutorial Push Notification Setting",
								"TapPushNotificationType", "-1",
								getActivity().getApplication());
					}

					// The dialog index is saved as is, so the order of typeNames is the same index
					// space NotificationUtil uses to read and save types by index.
					final String[] options = typeNames();
					final int selected = NotificationUtil
							.getIndexByNotificationType(NotificationUtil
									.getNotificationType(
											getActivity().getApplication()));

					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle(getString(R.string.notification_type));
					builder.setSingleChoiceItems(options, selected,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									NotificationUtil
											.saveNotificationTypeByIndex(
													getActivity()
															.getApplication(),
													which);
									updateItems();
									dialog.dismiss();
								}
							});
					builder.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					builder.show();
					GAUtil.trackPageView("/setting/push_notification/type",
							getActivity().getApplication());
				}
			}
		});
		// First fill of the rows, after the adapter exists, because updateItems notifies that
		// adapter.
		updateItems();

		// Only the tutorial layout has these buttons, and the host activity is cast to
		// TutorialActivity, so tutorial mode must run inside that activity.
		if (this.mode == NotificationSettingFragment.TUTORIAL_MODE) {
			final Button backButton = (Button) rootView
					.findViewById(R.id.backButton);

			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Analytics trackers
					GAUtil.trackEvent(
							"Tutorial Push Notification Setting",
							"TapBackButton", "-1", -1,
							getActivity().getApplication());
					MPUtil.track("Tutorial Push Notification Setting",
							"TapBackButton", "-1",
							getActivity().getApplication());

					((TutorialActivity) getActivity()).selectPreviousPage();
				}
			});

			final Button finishButton = (Button) rootView
					.findViewById(R.id.finishButton);
			finishButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Analytics trackers
					GAUtil.trackEvent(
							"Tutorial Push Notification Setting",
							"TapFinishButton", "-1", -1,
							getActivity().getApplication());
					MPUtil.track("Tutorial Push Notification Setting",
							"TapFinishButton", "-1",
							getActivity().getApplication());

					((TutorialActivity) getActivity()).finishTutorial();
				}
			});
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Analytics trackers
		GAUtil.trackPageView("/setting/push_notification",
				getActivity().getApplication());
	}

	/**
	 * Builds the two rows as label plus current value, reading the type index and the time string
	 * from NotificationUtil.
	 */
	void updateItems() {
		String timeName = getString(R.string.notification_setting);
		String notificationTypeName = getString(R.string.notification_type);
		final int selectedIndex = NotificationUtil
				.getIndexByCurrentNotificationType(getActivity()
						.getApplicationContext());
		final String[] types = typeNames();
		// selectedIndex indexes a three-element array, so it has to be 0, 1 or 2.
		final String typeSetting = types[selectedIndex];

		final String fromNames[] = { timeName, notificationTypeName };

		final String timeSetting = NotificationUtil.getNotificationTime(
				getActivity().getApplicationContext());

		final String settings[] = { timeSetting, typeSetting };

		List<Map<String, String>> items = new ArrayList<Map<String, String>>();

		for (int i = 0; i < fromNames.length; i++) {
			Map<String, String> itemMap = new HashMap<String, String>();
			itemMap.put("main", fromNames[i]);
			itemMap.put("sub", settings[i]);
			items.add(itemMap);
		}
		// The new rows are copied into the list the adapter wraps, and notifyDataSetChanged
		// redraws them.
		this.items.clear();
		this.items.addAll(items);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The labels are in index order: 0 all, 1 following, 2 favorite. The same array supplies both
	 * the dialog options and the row text.
	 */
	String[] typeNames() {
		return new String[] { getString(R.string.notification_type_all),
				getString(R.string.notification_type_following),
				getString(R.string.notification_type_favorite) };
	}
}
