/*
 * Process-wide listener list for download progress. Events may be raised from any thread. dispatch
 * runs each event at once when already on the main thread, or posts it there otherwise, so
 * listeners always run on the main thread. Each event iterates a copy taken under the lock, so a
 * listener may unregister itself during its callback without breaking the loop.
 */
package com.welrotro.cartoon.controller;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * 下载事件：DownComicServer 发出，界面注册接收；在主线程分发
 */
public class DownloadEventHandle {

	/**
	 * Created lazily by getInstance under the class lock.
	 */
	private static DownloadEventHandle instance = null;

	/**
	 * Guarded by this object's lock through the synchronized methods.
	 */
	private final ArrayList<InterfaceDownloadEvent> listeners = new ArrayList<InterfaceDownloadEvent>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized DownloadEventHandle getInstance() {
		if (instance == null) {
			instance = new DownloadEventHandle();
		}
		return instance;
	}

	public synchronized void regDownloadEventListener(InterfaceDownloadEvent l) {
		// Null and duplicate listeners are ignored, so each listener is called once per event.
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public synchronized void unRegDownloadEventListener(InterfaceDownloadEvent l) {
		listeners.remove(l);
	}

	private synchronized ArrayList<InterfaceDownloadEvent> copy() {
		return new ArrayList<InterfaceDownloadEvent>(listeners);
	}

	/**
	 * On the main thread the event runs synchronously, before the caller continues. From another
	 * thread it is queued behind earlier posts, so events keep their order.
	 */
	private void dispatch(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}

	/** 一集的图片列表和总字节数已取得 */
	public void onDownloadComicEntity(final String serial_id, final String set_id, final int sizeCount) {
		dispatch(new Runnable() {
			@Override
			public void run() {
				for (InterfaceDownloadEvent l : copy()) {
					l.onDownloadComicEntity(serial_id, set_id, sizeCount);
				}
			}
		});
	}

	/** 一页下载完成(最后一页除外) */
	public void onDownloadComicPicOver(final String serial_id, final String set_id, final int size) {
		dispatch(new Runnable() {
			@Override
			public void run() {
				for (InterfaceDownloadEvent l : copy()) {
					l.onDownloadComicPicOver(serial_id, set_id, size);
				}
			}
		});
	}

	/** 一集下载完成 */
	public void onDownloadSelectionOver(final String serial_id, final String set_id) {
		dispatch(new Runnable() {
			@Override
			public void run() {
				for (InterfaceDownloadEvent l : copy()) {
					l.onDownloadSelectionOver(serial_id, set_id);
				}
			}
		});
	}

	public interface InterfaceDownloadEvent {
		void onDownloadSelectionOver(String serial_id, String set_id);

		void onDownloadComicPicOver(String serial_id, String set_id, int size);

		void onDownloadComicEntity(String serial_id, String set_id, int sizeCount);
	}
}
