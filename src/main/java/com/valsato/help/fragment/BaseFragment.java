/*
 * Base for fragments whose views are injected by xUtils and which report themselves to a host
 * implementing BackHandledInterface, so the host can route back presses; subclasses supply
 * onBackPressed.
 */
package com.valsato.help.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valsato.help.impl.BackHandledInterface;

import org.xutils.x;

public abstract class BaseFragment extends Fragment {
	protected BackHandledInterface mBackHandledInterface;
	private boolean injected = false;
	public abstract boolean onBackPressed();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stays null if the host does not implement the interface, yet onStart and onHiddenChanged
		// use it unchecked, so hosts must implement it.
		if (getActivity() instanceof BackHandledInterface) {
			mBackHandledInterface = (BackHandledInterface) getActivity();
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		injected = true;
		// Inflates the @ContentView layout and injects fields; the flag stops onViewCreated from
		// injecting a second time.
		return x.view().inject(this, inflater, container);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			mBackHandledInterface.setSelectedFragment(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// 告诉FragmentActivity，当前Fragment在栈顶
		mBackHandledInterface.setSelectedFragment(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reached without injection only when a subclass overrides onCreateView without calling
		// super.
		if (!injected) {
			x.view().inject(this, this.getView());
		}
	}
}
