/*
 * Holds the app's server endpoints, preference file name, version string and SD card cache paths
 * as static strings built by concatenation. Most endpoints start from HOST1. Several end in an
 * open query parameter such as sid=, cid= or keyword=, so callers append the value directly; for
 * example, MAIN_MORE_PATH followed by a sid forms a complete request. The download and image cache
 * paths nest under CACHE_DIR_PATH.
 */
package com.lorretix.config;

import android.os.Environment;

public class ConfigInfo {
	private static final String HOST = "http://portal.example/hzxd_pay/";
	public static final String GET_CELL_PATH = HOST + "getcellid.php";
	public static final String TEL = "";

	/** 根域名 **/
	public static final String HOST1 = "http://news.example/";
	/** 首页提示接口 **/
	public static final String MAIN_PATH = HOST1 + "index.php";
	/** 首页更多接口 **/
	public static final String MAIN_MORE_PATH = HOST1
			+ "morenews.php?topicid=0&sid=";
	/** 评论提交接口 **/
	public static final String POST_COMMENT_PATH = HOST1
			+ "postcomment.php?cid=";
	/** 提交信息评论的接口 **/
	public static final String POST_INFOR_COMMENT_PATH = HOST1
			+ "postcomment.php?cid=1";
	public static final String COMMENT_PATH = HOST1 + "commentlist.php?cid=";
			
	/** 热点图片接口 **/
	public static final String PHOTOS_PATH = HOST1 + "photos.php?sid=";
	// 热搜提示接口
	public static final String SEARCH_PATH_TIP = HOST1
			+ "search.php?keyword=";
	// 嘭嘭接口
	public static final String BOBO_PATH = HOST1 + "topic.php?id=1";
	// 嘭嘭接口更多
	public static final String BOBO_MORE_PATH = HOST1 + "morenews.php?topicid=1&sid=";

	// 大众明星接口
	public static final String CHEER_PATH = HOST1 + "cheer.php";
	// 中国梦接口
	public static final String DREAMER_PATH = HOST1 + "dreamer.php";

	/** 上传统计信息接口 **/
	public static final String SYSTEM_INFO_PATH = "http://stats.example/zgmsx/report.php?";
	public static final String SYSTEM_INFO_EXTRA = "system";

	/** 意见反馈接口 **/
	public static final String FEEDBACK_PATH = HOST1 + "feedback.php"; // 意见反馈，通用
	/** vitamio接口 **/
	public static final String VITAMIO_PATH = "http://portal.example/down/vitamo/Vitamio-";
	/** 关于我们接口 **/
	public static final String ABOUT_PATH = HOST1 + "aboutus.php"; // 关于我们

	/** 获取用户信息接口 **/
	public static final String GET_USER_PATH = HOST1 + "getuser.php";

	public static final String SHEARPREFENCE_FILE = "dreamshare";
	public static String TOKEN_STRING = "TOKEN_PLACEHOLDER";

	// 版本升级接口
	public static String APP_VERSION = "1.0.1";
	/**
	 * Evaluated once when the class loads, so the version query uses whatever APP_VERSION held
	 * then. With 1.0.1 it ends in version=1.0.1, and assigning APP_VERSION later does not change
	 * this string.
	 */
	public static String UPDATE_APP_PATH = "http://stats.example/zgmsx/update.php?type=android&version="
			+ APP_VERSION;

	/**SD卡缓存路径**/
	public static final String CACHE_DIR_PATH = Environment
			.getExternalStorageDirectory().getAbsoluteFile()
			+ "/.chinadream_cache/";
	public static final String DWONLOAD_CACHE_PATH = CACHE_DIR_PATH + "download_cache/";
	public static final String IMAGE_CACHE_PATH = CACHE_DIR_PATH + "image_cache/";

	public static final String PHOTOS_PREFIX = HOST1 + "public/";

}
