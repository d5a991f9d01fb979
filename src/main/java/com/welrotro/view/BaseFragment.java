/*
 * Base fragment that runs initData once its activity is created and offers a progress dialog. The
 * no-argument show waits 1.5 seconds before displaying a fixed "please wait" message. Calling
 * hideProgressDialog cancels that pending show and dismisses any visible dialog, and onDestroy
 * calls it.
 */
package com.welrotro.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welrotro.cartoon.dialog.DialogProgress;
import com.welrotro.cartoon.util.InterfaceBaseFragment;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment implements
		InterfaceBaseFragment, View.OnClickListener {

	public DialogProgress mProgressDialog;
	
	/**
	 * Posted by showProgressDialog(); after the 1500 ms delay it shows the dialog with a fixed
	 * message.
	 */
	private Runnable mRunableProgress = new Runnable() {
		@Override
		public void run() {
			showProgressDialog("请稍候...");
		}
	};
	
	public Handler handlerBase = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the host activity has finished onCreate, so initData can use getActivity.
		initData();
	}

	@Override
	public void onDestroy() {
		hideProgressDialog();
		super.onDestroy();
	}

	public void showProgressDialog() {
		handlerBase.postDelayed(mRunableProgress, 1500);
	}
	
	public void showProgressDialog(String msg) {
		// Does nothing while the fragment is not visible. It also does nothing if a dialog is
		// already showing, so it never stacks two dialogs.
		if (isVisible() && (mProgressDialog == null || !mProgressDialog.isShowing())) {
				mProgressDialog = new DialogProgress(getActivity());
				mProgressDialog.setText(msg);
				mProgressDialog.show();
		}
	}

	public void hideProgressDialog() {
		// Cancels any delayed show before dismissing, so a dialog cannot pop up after hiding.
		handlerBase.removeCallbacks(mRunableProgress);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

}
