/*
 * Holds two fixed 32-character hex strings as shared public constants.
 */
package com.ximalaya.ting.android.framework.constants;

/**
 * 一些常量
 */
public class Constants {
	
    /** MD5校验 **/
	public final static String PACKAGE_MD5 = "087d52913f1a966b4b3cfa0021377103";
	
	public final static String SIGNATURECONSTANT = "22a001357629de32518a24508149689f";

}
