/*
 * Splits paths into a file name and an extension, and writes byte arrays into a public
 * external-storage folder. Failures such as no mounted card, a folder that cannot be made or an
 * IOException come back as false rather than as exceptions.
 */
package com.lorretix.photos.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件名与文件写入
 */
public class FileUtils {

	/** 最后一个"/"之后的部分 */
	public static String getFileName(String path) {
		// With no '/' in the path, lastIndexOf gives -1 and the whole path is returned; "a/b.jpg"
		// gives "b.jpg".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** 最后一个"."之后的扩展名，没有则为"" */
	public static String getFileFormat(String path) {
		int index = path.lastIndexOf('.');
		return index < 0 ? "" : path.substring(index + 1);
	}

	/** 写入SD卡的公共目录(如Environment.DIRECTORY_PICTURES)，成功返回true */
	public static boolean writeFile(byte[] data, String dir, String name) {
		if (data == null
				|| !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		File folder = Environment.getExternalStoragePublicDirectory(dir);
		// mkdirs can fail, so a folder that is still missing ends the write before any stream is
		// opened.
		if (!folder.exists() && !folder.mkdirs()) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(folder, name));
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
