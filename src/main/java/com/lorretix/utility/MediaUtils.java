/*
 * Sorts an extension into "photo" or "file" using a fixed list of five image extensions.
 */
package com.lorretix.utility;

/**
 * 文件类型
 */
public class MediaUtils {

	/** 图片扩展名返回"photo"，其他返回"file" */
	public static String getContentType(String ext) {
		// Lower-casing makes "JPG" count as a photo; a null ext throws here.
		String e = ext.toLowerCase();
		if ("jpg".equals(e) || "jpeg".equals(e) || "png".equals(e) || "gif".equals(e)
				|| "bmp".equals(e)) {
			return "photo";
		}
		return "file";
	}
}
