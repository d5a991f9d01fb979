package com.welrotro.cartoon.util;

/**
 * BaseActivity 在 onCreate 中依次调用 initView、initData
 */
public interface InterfaceBaseActivity {

	void initView();

	void initData();
}
