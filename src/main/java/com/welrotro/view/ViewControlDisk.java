/*
 * Storage panel showing the used and remaining space of the external storage root, with a progress
 * bar for the used share. Nothing is read at construction; the numbers appear and update only when
 * refresh() is called.
 */
package com.welrotro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.util.Common;
import com.welrotro.cartoon.util.DataCleanManager;

import java.io.File;

/**
 * 存储空间显示控件
 * */
public class ViewControlDisk extends RelativeLayout {
    private Context context;

    private TextView tvSizeUser;
    private TextView tvSizeRemain;

    private ProgressBar mProgress;

    public ViewControlDisk(Context context) {
        super(context);
        this.context = context;
        init(null);
    }

    public ViewControlDisk(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public ViewControlDisk(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_control_disk, this, true);

        mProgress = (ProgressBar) findViewById(R.id.progress);

        tvSizeUser = (TextView) findViewById(R.id.disk_size_user);
        tvSizeRemain = (TextView) findViewById(R.id.disk_size_remain);
    }

    /**
     * NewApi lint is silenced because the long-returning StatFs calls are used only behind the
     * JELLY_BEAN_MR2 check.
     */
    @SuppressLint("NewApi")
	public void refresh() {
        // 获取SDCard的路径
        File path = Environment.getExternalStorageDirectory();
        // 创建一个StatFs对象，传进去一个路径，然后用来获取这个路径的一些属性，返回一个StatFs
        StatFs stat = new StatFs(path.getPath());
        // 获取可使用的block数
        // 获取一个block的大小(格式化的时候指定)
        long availableBlocks, blocksize, totalBlocks;
        // On older releases the int getters are widened into long variables, so the byte products
        // below are computed in long and do not overflow int.
        if (Common.isCompatible(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            availableBlocks = stat.getAvailableBlocksLong();
            blocksize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        }else{
            // 获取block的总数
            totalBlocks = stat.getBlockCount();
            availableBlocks = stat.getAvailableBlocks();
            blocksize = stat.getBlockSize();
        }
        long countSize = totalBlocks * blocksize;
        // Used space is total bytes minus available bytes, where available is what StatFs reports
        // as usable by apps.
        long remainSize = availableBlocks * blocksize;
        tvSizeUser.setText("已用：" + DataCleanManager.getFormatSize(countSize - remainSize));
        tvSizeRemain.setText("剩余容量：" + DataCleanManager.getFormatSize(remainSize));

        // Block counts are divided by 1024 so they fit ProgressBar's int range while keeping the
        // ratio. For example, 16,000,000 blocks in total with 4,000,000 available gives a max of
        // 15625 and a secondary progress of 11718.
        mProgress.setMax((int) (totalBlocks / 1024));
        // Used space goes into secondary progress; primary progress is not set here.
        mProgress.setSecondaryProgress((int) ((totalBlocks - availableBlocks) / 1024));
    }
}
