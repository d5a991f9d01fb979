/*
 * Measures and deletes directory trees recursively, and formats byte counts with binary units up
 * to TB.
 */
package com.welrotro.cartoon.util;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小与清理
 */
public class DataCleanManager {

	/** 文件夹大小(字节) */
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		// listFiles is null for a plain file or an unreadable directory; a file then counts its
		// own length and anything else counts 0.
		File[] list = file.listFiles();
		if (list == null) {
			return file.isFile() ? file.length() : 0;
		}
		for (File f : list) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	/** 删除文件夹内容，deleteThisPath 为 true 时连同文件夹本身 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
		if (filePath == null || filePath.length() == 0) {
			return;
		}
		File file = new File(filePath);
		File[] list = file.listFiles();
		if (list != null) {
			for (File f : list) {
				// Children go first because File.delete fails on a directory that is not empty.
				deleteFolderFile(f.getAbsolutePath(), true);
			}
		}
		// With deleteThisPath false the top directory is kept but emptied; a plain file path is
		// deleted either way.
		if (deleteThisPath || !file.isDirectory()) {
			file.delete();
		}
	}

	/** 字节数转为 B/KB/MB/GB/TB */
	public static String getFormatSize(double size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		int i = 0;
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		if (i == 0) {
			return (long) size + units[0];
		}
		// Example: 1536 is divided once to 1.5 and prints "1.50KB". Values of 1024 TB and up stay
		// in TB because the loop stops at the last unit.
		return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
	}
}
