package com.welrotro.cartoon.util;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Fragment 在 onCreateView 中调用 initView，BaseFragment 在 onActivityCreated 中调用 initData
 */
public interface InterfaceBaseFragment {

	View initView(LayoutInflater inflater, int resId);

	void initData();
}
