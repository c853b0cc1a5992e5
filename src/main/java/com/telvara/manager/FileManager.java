/*
 * Manages one app folder at the root of external storage. It builds the folder path, creates the
 * folder, totals and deletes the files directly inside it, and formats byte counts for display.
 * Every filesystem method checks isAvailable first, so when storage is not mounted nothing is
 * created, the size is 0 and nothing is deleted.
 */
package com.telvara.manager;

import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class FileManager {

	/**
	 * 一级目录名称
	 */
	private static final String MAIN_DIRECTORY = "BanKe";

	/**
	 * 创建一级目录
	 */
	public static void createMainDirectory() {
		if (isAvailable()) {
			File dir = new File(getMainDirectoryPath());
			if (!dir.exists()) {
				// mkdir creates only the final level, and its result is not checked.
				dir.mkdir();
			}
		}
	}

	/**
	 * 获取一级目录路径
	 * 
	 * @return eg : /mnt/sdcard/BanKe/
	 */
	public static String getMainDirectoryPath() {
		String path = Environment.getExternalStorageDirectory().getPath();
		StringBuilder dirBuilder = new StringBuilder(path);
		dirBuilder.append("/").append(MAIN_DIRECTORY).append("/");
		return dirBuilder.toString();
	}

	/**
	 * 根据路径删除文件
	 */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			return file.delete();
		}
		return false;
	}

	public static boolean deleteFile(File file) {
		if (file != null && file.exists()) {
			return file.delete();
		}
		return false;
	}

	public static boolean isAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static long getFileSize() {
		long len = 0;
		if (isAvailable()) {
			File mainDir = new File(getMainDirectoryPath());
			if (mainDir.exists() && mainDir.isDirectory()) {
				File[] files = mainDir.listFiles();
				if (files != null && files.length > 0) {
					for (File file : files) {
						// Only direct children are summed, so for a subdirectory only
						// File.length() of the directory entry is counted, not its contents.
						len += file.length();
					}
				}
			}
		}
		return len;
	}

	public static String getFormatSize(long size) {

		String resultStr; // 保存结果
		// Each step divides by 1024 and stops at the first unit whose value is below 1. For
		// example, 500 bytes is 0.49 KB, so the result is "0K"; 1536 bytes is 1.5 KB, so "1.50KB";
		// 5242880 bytes is 5120 KB and then 5.0 MB, so "5.00MB".
		double kiloByte = size / 1024.0;
		if (kiloByte < 1) {
			resultStr = "0K";
			return resultStr;
		}

		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Double.toString gives the shortest decimal text, so HALF_UP rounding to two places
			// works on that text rather than on the double's binary expansion.
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			resultStr = result1.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "KB";
			return resultStr;
		}

		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			resultStr = result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "MB";
			return resultStr;
		}

		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			resultStr = result3.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "GB";
			return resultStr;
		}

		BigDecimal result4 = new BigDecimal(teraBytes);
		resultStr = result4.setScale(2, BigDecimal.ROUND_HALF_UP)
				.toPlainString() + "TB";
		return resultStr;

	}

	public static boolean deleteFileCaches() {
		if (isAvailable()) {
			File mainDir = new File(getMainDirectoryPath());
			if (mainDir.exists() && mainDir.isDirectory()) {
				File[] files = mainDir.listFiles();
				if (files != null && files.length > 0) {
					for (File file : files) {
						// Each deleteFile result is discarded, and File.delete only removes empty
						// directories, so a non-empty subdirectory stays. The method returns true
						// in every case.
						deleteFile(file);
					}
				}
			}
		}
		return true;
	}

}
