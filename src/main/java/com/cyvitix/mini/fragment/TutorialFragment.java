/*
 * Displays one tutorial page whose next button records the tap with both analytics helpers and
 * then asks the hosting TutorialActivity to advance to the next page; each resume logs a page
 * view.
 */
package com.cyvitix.mini.fragment;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyvitix.mini.R;
import com.cyvitix.mini.activity.TutorialActivity;
import com.cyvitix.mini.util.GAUtil;
import com.cyvitix.mini.util.MPUtil;

/**
 * Tutorial Fragment
 */

@SuppressLint("ValidFragment")
public final class TutorialFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_tutorial, container, false);

		Button nextPageButton = (Button) view.findViewById(R.id.tutorial_next_page_button);
		// The handler casts the host to TutorialActivity, so the fragment must be hosted by one,
		// or a tap throws ClassCastException.
		nextPageButton.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

                        FragmentActivity activity = 
                                TutorialFragment.this.getActivity();
    			        Application application = activity.getApplication();

    			        GAUtil.trackEvent(
    			                "Tutorial Features Introduction",
    			                "TapNextButton", "-1", -1,
    			                application);
    			        MPUtil.track(
    			                "Tutorial Features Introduction",
    			                "TapNextButton", "-1", application);

						((TutorialActivity) TutorialFragment.this.getActivity()).selectNextPage();
					}
				});

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// set the page view
		GAUtil.trackPageView("/tutorial", this.getActivity().getApplication());
	}

}
