package com.telnetec.ads;

import android.content.Context;

import java.io.File;

public final class FileLocator
{
	/**
	 * Returns the named file in the SDK's data folder (FileUtil.getCacheDirPath) of the running
	 * application, making the folder when it is missing; null when there is no application yet.
	 */
	public static File getFile(String name)
	{
		try
		{
			Context context = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			if (context == null)
			{
				return null;
			}
			File dir = new File(FileUtil.getCacheDirPath(context));
			dir.mkdirs();
			return new File(dir, name);
		}
		catch (Throwable e)
		{
		}
		return null;
	}
}
