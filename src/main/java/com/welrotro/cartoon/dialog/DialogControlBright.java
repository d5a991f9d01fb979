/*
 * Brightness dialog with a 0–255 slider, a switch back to system brightness and a keep-screen-on
 * checkbox. onCreate reads the system mode and brightness and the user's stored value. The slider
 * then writes the window brightness and the system setting, and saves the user value. The system
 * checkbox restores the values captured at onCreate or reapplies the user value. The wake checkbox
 * stores its state and notifies OnWakeLockListener.
 */
package com.welrotro.cartoon.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.storage.ConfigPrefrences;

public class DialogControlBright extends Dialog {

	private Activity ctx;
	/**
	 * screenMode and screenBrightness hold the system values captured at onCreate and are what the
	 * system checkbox restores; userBrightness follows the slider.
	 */
	private int screenMode,screenBrightness,userBrightness;
	public DialogControlBright(Activity context) {
		super(context, R.style.noBgDialog);
		ctx = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_control_brightness);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
		
		try {
			screenMode = Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
			screenBrightness = Settings.System.getInt(ctx.getContentResolver() , Settings.System.SCREEN_BRIGHTNESS);
			Log.i("info", "screenMode"+screenMode+",screenBrightness="+screenBrightness);
			
			userBrightness = ConfigPrefrences.getBrightUser();
			// A stored value of 0 counts as unset, so the slider starts at the current system
			// brightness.
			if(userBrightness == 0){
				userBrightness = screenBrightness;
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		
		SeekBar mSeekBar = (SeekBar) findViewById(R.id.ctl_seekbar);
		CheckBox mCheckSystem = (CheckBox) findViewById(R.id.check_system);
		CheckBox mCheckWake = (CheckBox) findViewById(R.id.check_wakelock);
		
		//最大亮度
		mSeekBar.setMax(255);
		//初始化亮度
		mSeekBar.setProgress(userBrightness);
		//亮度改变
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				//开启滑动亮度时 设置为非系统自动亮度
				if(screenMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
					setScreenMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// fromUser is not checked, so every progress change is applied and saved.
				userBrightness = progress;
				setScreenBrightness(userBrightness);
				ConfigPrefrences.setBrightUser(userBrightness);
			}
		});
		
		//系统亮度
		mCheckSystem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					setScreenBrightness(screenBrightness);//恢复系统亮度
					setScreenMode(screenMode);
				} else {
					// Unchecking leaves automatic mode so the user's manual value can show.
					if(screenMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
						setScreenMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					}
					setScreenBrightness(userBrightness);//恢复用户亮度
				}
			}
		});
		
		//屏幕常亮
		boolean isWakeLock = ConfigPrefrences.isBrightWakelock();
		// Set before the listener is attached, so restoring the saved state does not fire the
		// callback.
		mCheckWake.setChecked(isWakeLock);
		mCheckWake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				ConfigPrefrences.setBrightWakelock(isChecked);
				if(mOnWakeLockListener!=null){
					mOnWakeLockListener.WakeLockChange(isChecked);
				}
			}
		});
	}

	private void setScreenMode(int value) {
		Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, value);
	}
	
	private void setScreenBrightness(float value) {
		Window mWindow = getWindow();
		WindowManager.LayoutParams mParams = mWindow.getAttributes();
		// Maps the 0–255 range to the window's 0–1 scale; 128 gives about 0.50.
		mParams.screenBrightness = value / 255.0F;
		mWindow.setAttributes(mParams);
		Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) value);
	}

	/**
	 * When null, a wake change is only stored in preferences.
	 */
	public OnWakeLockListener mOnWakeLockListener;
	public void setOnWakeLockListener(OnWakeLockListener mOnWakeLockListener) {
		this.mOnWakeLockListener = mOnWakeLockListener;
	}
	public interface OnWakeLockListener{
		void WakeLockChange(boolean isWakelock);
	}
	
	
}
