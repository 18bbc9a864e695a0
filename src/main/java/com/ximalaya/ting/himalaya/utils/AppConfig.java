/*
 * Constants and static paths for app setup: debug and logging switches, init server bases, a
 * public key, and init file URLs and work folders that are built from these when the class loads.
 */
package com.ximalaya.ting.himalaya.utils;

import java.io.Serializable;

/**
 * App配置
 */
public class AppConfig implements Serializable {

	// Debug开关
	public static final boolean DEBUG = true;
	/**
	 * The first three init server bases each feed the initUrl with the same number below.
	 */
	public static final String SERVER_URL_INIT_1 = "http://192.168.3.58:22236";
	public static final String SERVER_URL_INIT_2 = "https://init1.example";
	public static final String SERVER_URL_INIT_3 = "https://init2.example";
	public static final String SERVER_URL_INIT_4 = "http://192.168.3.54:21236";
	// 测试服
	public static final String SERVER_URL_TEST = "http://192.168.3.57:21236";
	// 公钥
	public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCKKqFcEpUwEJEJj1b434F5NkGRhKGMHCgeOl0L+RMNf4G6w2JLa8v6HXJZRdSA/sr5NGrHg9jXyudl+LoDKM1rHP90S8/S9ZW7eg5q6Upp5PcAGMDeQwFarlKMFwphvmJKHmGgDXrliLDk0nsVw6duVl/RGJPkL/KQ29bEHrkxIwIDAQAB";
	// Init模块代码root
	public static final String INIT_M_PATH = "/cf/";
	// 服务器的init配置文件名字
	public static final String INIT_L_PATH = "/init.json";
	// 加密的init配置文件名字
	public static final String INIT_L_DES_PATH = INIT_L_PATH + ".des";
	/**
	 * Each init URL is the base + "/cf/" + the API version from DeviceInfo + "/init.json.des",
	 * fixed once at class load.
	 */
	public static String initUrl1 = SERVER_URL_INIT_1 + INIT_M_PATH
			+ DeviceInfo.getApiVersion() + INIT_L_DES_PATH;
	public static String initUrl2 = SERVER_URL_INIT_2 + INIT_M_PATH
			+ DeviceInfo.getApiVersion() + INIT_L_DES_PATH;
	public static String initUrl3 = SERVER_URL_INIT_3 + INIT_M_PATH
			+ DeviceInfo.getApiVersion() + INIT_L_DES_PATH;
	// 日志输出log开关
	public static final boolean LOG_TO_FILE = false;
	// 发生crash输出log
	public static final boolean CRASH_LOG_TO_FILE = true;
	// 文件夹路径
	public static String WORK_FOLDER = FileUtils.getWorkFolder();
	public static String APP_IMG_DIR = FileUtils.getImageFolder("image/");
	public static String APP_DOWNLOAD_DIR = WORK_FOLDER + "download/";
	/**
	 * The %s placeholder is meant for String.format, and the crash folder nests under it, so it
	 * carries the placeholder too.
	 */
	public static String APP_LOG_DIR = WORK_FOLDER + "Log/%s/";
	public static String APP_CRASH_LOG_DIR = APP_LOG_DIR + "crash/";

}
