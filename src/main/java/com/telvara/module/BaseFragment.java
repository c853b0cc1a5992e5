/*
 * Support-library fragment base that can paint its root white, swallows touches on the root so
 * they do not reach views underneath, and tags the root's first child with a VIEW_INDEX argument.
 * Helpers store a Serializable in the argument bundle, rebuild the view through detach/attach, and
 * finish the host activity once the fragment is attached.
 */
package com.telvara.module;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

public class BaseFragment extends Fragment {

	public boolean mIsSetBgColor = false;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mIsSetBgColor must be set before the view is created to have any effect.
		if (mIsSetBgColor) {
			view.setBackgroundColor(Color.WHITE);
		}
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 消耗TouchEvent，不向下层传递
				return true;
			}
		});

		// When VIEW_INDEX is present, the root must be a ViewGroup with at least one child, or the
		// cast or the child access fails.
		int viewIndex = getViewIndex();
		if (viewIndex != -1) {
			((ViewGroup) view).getChildAt(0).setTag(viewIndex);
		}
	}

	/**
	 * 获取tag
	 *
	 * @return tag
	 */
	public int getViewIndex() {
		Bundle bundle = getArguments();
		return bundle != null ? bundle.getInt("VIEW_INDEX", -1) : -1;
	}

	/**
	 * 获取Serializable
	 *
	 * @return Serializable
	 */
	public Serializable getSerializable() {
		Bundle bundle = getArguments();
		return bundle != null ? bundle.getSerializable("SERIALIZABLE") : null;
	}

	/**
	 * 设置Serializable
	 *
	 * @param arguments 需要传递的参数
	 */
	public void setSerializable(Serializable arguments) {
		Bundle bundle = getArguments();
		// Reuses any existing argument bundle, so keys such as VIEW_INDEX survive next to the
		// stored Serializable.
		bundle = bundle == null ? new Bundle() : bundle;
		bundle.putSerializable("SERIALIZABLE", arguments);
		super.setArguments(bundle);
	}

	public void refresh() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			// 通过detach/attach重建视图
			FragmentTransaction ft;
			Fragment parent = getParentFragment();
			if (parent == null) {
				ft = getActivity().getSupportFragmentManager().beginTransaction();
			} else {
				ft = parent.getChildFragmentManager().beginTransaction();
			}
			ft.detach(this);
			ft.attach(this);
			// Allows state loss, so the rebuild commit does not throw after the activity has saved
			// its state.
			ft.commitAllowingStateLoss();
		}
	}

	public void finish() {
		if (getActivity() != null && isAdded()) {
			getActivity().finish();
		}
	}
}
