package com.ximalaya.ting.android.opensdk.util;

/**
 * Base of the framework's FileUtil; all of its helpers are static and live in FileUtil.
 */
public class FileUtilBase {
}
