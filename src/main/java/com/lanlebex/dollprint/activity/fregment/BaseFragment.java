/*
 * Base class for support-library fragments that logs each lifecycle callback through Utils.LOGD,
 * tagged with the name the subclass returns from getFragmentName. Most overrides call the
 * superclass first and only then log, so the message appears after the framework step has run.
 * onCreateView is the exception: it logs before delegating and returns whatever the superclass
 * builds.
 */
package com.lanlebex.dollprint.activity.fregment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlebex.dollprint.utils.Utils;

public abstract class BaseFragment extends Fragment {
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Utils.LOGD(getFragmentName(), " onAttach()");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.LOGD(getFragmentName(), " onCreate()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.LOGD(getFragmentName(), " onCreateView()");
		// The support Fragment's default returns null, so a subclass with a UI must override this
		// and build its own view.
		return super.onCreateView(inflater, container, savedInstanceState);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Utils.LOGD(getFragmentName(), " onViewCreated()");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Utils.LOGD(getFragmentName(), " onActivityCreated()");
	}

	@Override
	public void onStart() {
		super.onStart();
		Utils.LOGD(getFragmentName(), " onStart()");
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.LOGD(getFragmentName(), " onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
		Utils.LOGD(getFragmentName(), " onPause()");
	}

	@Override
	public void onStop() {
		super.onStop();
		Utils.LOGD(getFragmentName(), " onStop()");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Utils.LOGD(getFragmentName(), " onDestroyView()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Utils.LOGD(getFragmentName(), " onDestroy()");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Utils.LOGD(getFragmentName(), " onDetach()");
	}

	/**
	 * Looks up a string resource through the fragment's Resources, which requires the fragment to
	 * be attached; getResources throws otherwise.
	 */
	public String getResString(int rid) {
		return getResources().getString(rid);
	}

	/**
	 * Supplies the log tag for every lifecycle message above and is called on each callback, so it
	 * should be cheap to compute.
	 */
	public abstract String getFragmentName();

}
