/*
 * Collects CDN statistics for a single audio download and reports failures. handleException reads
 * mStartRequestTime and mEndRequestTime, so both must hold the request start time and the response
 * time before it is called. It sorts the throwable into an error type and fills cdnData with
 * connect time, speed, byte count and duration, either measured or set to zero. It then stamps the
 * record and sends it both to XDCSCollectUtil and to HttpUrlUtil.statDownLoadCDN. statMessage
 * sends the same record with a caller-supplied type and message.
 */
package com.ximalaya.ting.android.framework.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.httputil.HttpUrlUtil;
import com.ximalaya.ting.android.opensdk.util.NetworkType;
import com.ximalaya.ting.himalaya.utils.SharedPreferencesUtil;
import com.ximalaya.ting.android.player.cdn.CdnCollectDataForPlay;
import com.ximalaya.ting.android.player.cdn.CdnUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

/** 音频下载Cdn工具类*/
public class DownloadCDNManager
{
	/**
	 * Milliseconds from mStartRequestTime to the failure. It is computed here only when cdnData
	 * has no connect time yet.
	 */
	public long connectTime = 0l;
	public long downloadTime = 0l;
	/**
	 * Start point for the connect-time measurement.
	 */
	public long mStartRequestTime = 0l;
	/**
	 * Start point for the download-time measurement in the IOException and fallback branches.
	 */
	public long mEndRequestTime = 0l;
	public long mLimitConnectTime;
	/**
	 * Speed in KB/s. It keeps its previous value, initially 0, when the measured download time is
	 * zero.
	 */
	public float mDownloadSpeed = 0f;
	public long mLimitDownloadSpeed;
	
	public boolean shouldSendCdnData = false;
	public boolean isSystemException = false;
	
	/**
	 * One record per manager, changed in place by both methods, so values from one call remain for
	 * the next.
	 */
	public CdnCollectDataForPlay cdnData = new CdnCollectDataForPlay();
	
	
	public static final String DOWNLOAD_SUCCESS = "success";
	public static final String DOWNLOAD_FAILED = "failed";		
			
	
	/**
	 * downloadCount is the number of bytes received so far. It is read only by the IOException and
	 * fallback branches.
	 */
	public void handleException(Throwable e, long downloadCount, Context mContext) {
		
		/*是dns解析错误*/
		if(e instanceof MalformedURLException)
		{
			shouldSendCdnData = true;
			isSystemException = true;
			
			if(cdnData != null)
			{
				cdnData.setDownloadSpeed("0.0");
				
				// A connect time already recorded (greater than 0) is kept; only a missing one is
				// measured here.
				if(cdnData.getConnectedTime() <= 0)
				{
					connectTime = System.currentTimeMillis() - mStartRequestTime;
					cdnData.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
				}
					
				cdnData.setErrorType("dns_fail");
				cdnData.setExceptionReason(CdnUtil.exception2String(e));
				cdnData.setDownloadResult(DownloadCDNManager.DOWNLOAD_FAILED);
				// These failures happen before data flows, so bytes and time are reported as zero.
				cdnData.setDownloaded("0");
				cdnData.setDownloadTime("0");
			}
				
		}
		/*是dns解析错误*/
		else if(e instanceof UnknownHostException)
		{
			shouldSendCdnData = true;
			isSystemException = true;
			
			if(cdnData != null)
			{
				cdnData.setDownloadSpeed("0.0");

				if (cdnData.getConnectedTime() <= 0)
				{
					connectTime = System.currentTimeMillis() - mStartRequestTime;
					cdnData.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
				}
				
				cdnData.setErrorType("dns_fail");
				cdnData.setExceptionReason(CdnUtil.exception2String(e));
				cdnData.setDownloadResult(DownloadCDNManager.DOWNLOAD_FAILED);
				cdnData.setDownloaded("0");
				cdnData.setDownloadTime("0");
			}
			
		}
		/*是connect错误*/
		else if(e instanceof ConnectTimeoutException)
		{
			shouldSendCdnData = true;
			isSystemException = true;
			
			if(cdnData != null)
			{

				cdnData.setDownloadSpeed("0.0");
				
				if (cdnData.getConnectedTime() <= 0)
				{
					connectTime = System.currentTimeMillis() - mStartRequestTime;
					cdnData.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
				}
						
				cdnData.setErrorType("cdn_connect_timeout");
				cdnData.setExceptionReason(CdnUtil.exception2String(e));
				cdnData.setDownloadResult(DownloadCDNManager.DOWNLOAD_FAILED);
				cdnData.setDownloaded("0");
				cdnData.setDownloadTime("0");
			
			}
			
		}
		/*下载阻塞时的SocketTimeoutException*/
		else if( e instanceof SocketTimeoutException )
		{
			isSystemException = true;
			shouldSendCdnData = true;
					
			if( cdnData != null )
			{
				cdnData.setDownloadSpeed("0.0");
				
				if (cdnData.getConnectedTime() <= 0)
				{
					connectTime = System.currentTimeMillis() - mStartRequestTime;
					cdnData.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
				}
					
				cdnData.setErrorType("cdn_socket_timeout");
				cdnData.setExceptionReason(e.toString() + CdnUtil.exception2String(e));
				// Only this branch marks the record as a timeout. Its reason also starts with the
				// exception's toString.
				cdnData.setTimeout(true);
				cdnData.setDownloadResult(DownloadCDNManager.DOWNLOAD_FAILED);
				cdnData.setDownloaded("0");
				cdnData.setDownloadTime("0");
			
			}
		}
		/*磁盘问题，如无权限创建文件时出现的FileNotFoundException*/
		else if (e instanceof FileNotFoundException)
		{
			shouldSendCdnData = true;
			isSystemException = true;
					
			if(cdnData != null)
			{
				cdnData.setDownloadSpeed("0.0");

				if (cdnData.getConnectedTime() <= 0)
				{
					connectTime = System.currentTimeMillis() - mStartRequestTime;
					cdnData.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
				}
				
				cdnData.setErrorType("system_exception");
				cdnData.setExceptionReason(CdnUtil.exception2String(e));
				cdnData.setDownloadResult(DownloadCDNManager.DOWNLOAD_FAILED);
				cdnData.setDownloaded("0");
				cdnData.setDownloadTime("0");
			}
		}
		/*下载中断*/
		else if(e instanceof IOException)
		{
			shouldSendCdnData = true;
			isSystemException = true;
			
			if( cdnData != null  )
			{
				// Measures only if no speed was recorded yet. For example, 512000 bytes over 2000
				// ms gives 500 KB / 2 s = 250 KB/s.
				if (TextUtils.isEmpty(cdnData.getDownloadSpeed()))
				{
					downloadTime = System.currentTimeMillis() - mEndRequestTime;
					if ( downloadTime != 0)
						mDownloadSpeed = (0+ (float) downloadCount / 1024) / (0+ (float) downloadTime / 1000);
									
					cdnData.setDownloadSpeed("" + CdnUtil.oneDecimal(mDownloadSpeed, true));
					cdnData.setDownloaded(downloadCount + "");
					cdnData.setDownloadTime(downloadTime + "" );
				}
						
						
				if (cdnData.getConnectedTime() <= 0)
				{
					connectTime = System.currentTimeMillis() - mStartRequestTime;
					cdnData.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
				}
				
				// ENOSPC means no space left and EACCES means permission denied. These count as
				// system errors and override the measured bytes and time with zero.
				if(e.getMessage() != null &&(e.getMessage().contains("ENOSPC")||e.getMessage().contains("EACCES")))
				{
					cdnData.setDownloaded("0");
					cdnData.setDownloadTime("0");
					cdnData.setErrorType("system_exception");
				}
				else
					cdnData.setErrorType("cdn_io_exception");
				cdnData.setExceptionReason(CdnUtil.exception2String(e));
				cdnData.setDownloadResult(DownloadCDNManager.DOWNLOAD_FAILED);
			
			}
		}
		/*其他错误*/
		else
		{
			isSystemException = true;
			shouldSendCdnData = true;
			
			if(cdnData != null)
			{
				// Unlike the IOException branch, speed here is measured only when it is null, so
				// an empty string stays as it is.
				if (cdnData.getConnectedTime() <= 0)
				{
					connectTime = System.currentTimeMillis() - mStartRequestTime;
					cdnData.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
				}
				if (cdnData.getDownloadSpeed() == null)
				{
					downloadTime = System.currentTimeMillis() - mEndRequestTime;
					
					if (downloadTime != 0)
						mDownloadSpeed = (0+ (float) downloadCount / 1024) / (0+ (float) downloadTime / 1000);
								
					cdnData.setDownloadSpeed("" + CdnUtil.oneDecimal(mDownloadSpeed, true));
					cdnData.setDownloaded(downloadCount + "");
					cdnData.setDownloadTime(downloadTime + "");
				}
						
				cdnData.setErrorType("cdn_unknown_exception");
				cdnData.setExceptionReason(CdnUtil.exception2String(e));
				cdnData.setDownloadResult(DownloadCDNManager.DOWNLOAD_FAILED);
					
			}
					
		}
		
		
		if(cdnData != null)
		{
			// An empty via value becomes null, and a null or empty status code becomes "".
			if (TextUtils.isEmpty(cdnData.getViaInfo()))
				cdnData.setViaInfo(null);
			
			if (TextUtils.isEmpty(cdnData.getStatusCode()))
				cdnData.setStatusCode("");
			
			cdnData.setTimestamp(System.currentTimeMillis());
			// Any result that does not contain "success" ends as "failed".
			if (cdnData.getDownloadResult() == null || !cdnData.getDownloadResult().contains(DOWNLOAD_SUCCESS))
				cdnData.setDownloadResult(DOWNLOAD_FAILED);
	
			if(!isSystemException)
			{
				if (NetworkType.getNetWorkType(mContext) == NetworkType.NetWorkType.NETWORKTYPE_INVALID)
				{
					return;
				}
				/*2G、3G网络下连接超时、下载慢pin值收集*/
				else if (NetworkType.NetWorkType.NETWORKTYPE_WAP == NetworkType.getNetWorkType(mContext)
						|| NetworkType.NetWorkType.NETWORKTYPE_2G == NetworkType.getNetWorkType(mContext)
						|| NetworkType.NetWorkType.NETWORKTYPE_3G == NetworkType.getNetWorkType(mContext))
				{
					
					mLimitConnectTime = SharedPreferencesUtil.getInstance(mContext).getInt("cdnNotWifiConnectTimeout", 10);
					mLimitDownloadSpeed = SharedPreferencesUtil.getInstance(mContext).getInt("cdnNotWifiAlertRate", 32);

					if (connectTime > mLimitConnectTime * 1000)
					{
						shouldSendCdnData = true;
						cdnData.setErrorType("cdn_connected_too_slow");
						cdnData.setExceptionReason("connected_time=" + connectTime / 1000f + "s, connected_time_threshold="
								+ mLimitConnectTime + "s");
					}
					else if (mLimitDownloadSpeed > mDownloadSpeed)
					{
						shouldSendCdnData = true;
						cdnData.setErrorType("cdn_download_too_slow");
						cdnData.setExceptionReason("download_speed=" + CdnUtil.oneDecimal(mDownloadSpeed, true)
								+ "KB/s, download_speed_threshold=" + mLimitDownloadSpeed + "KB/s");
					}
				}
				/*wifi情况下连接超时、下载慢pin值收集*/
				else if (NetworkType.NetWorkType.NETWORKTYPE_WIFI == NetworkType.getNetWorkType(mContext))
				{
					mLimitConnectTime = SharedPreferencesUtil.getInstance(mContext).getInt("cdnWifiConnectTimeout", 2);
					mLimitDownloadSpeed = SharedPreferencesUtil.getInstance(mContext).getInt("cdnWifiAlertRate", 50);

					if (connectTime > mLimitConnectTime * 1000 )
					{
						shouldSendCdnData = true;
						cdnData.setErrorType("cdn_connected_too_slow");
						cdnData.setExceptionReason("connected_time=" + connectTime / 1000f + "s, connected_time_threshold="
								+ mLimitConnectTime + "s");
					}
					else if (mLimitDownloadSpeed > mDownloadSpeed )
					{
						shouldSendCdnData = true;
						cdnData.setErrorType("cdn_download_too_slow");
						cdnData.setExceptionReason("download_speed=" + CdnUtil.oneDecimal(mDownloadSpeed, true)
								+ "KB/s, download_speed_threshold=" + mLimitDownloadSpeed + "KB/s");
					}
				}
			}
		}
		
		
		
		// Every branch above sets this flag, so each call reports. XDCSCollectUtil receives only
		// the reason text, while statDownLoadCDN receives the whole record.
		if(shouldSendCdnData)
		{
			XDCSCollectUtil.statErrorToXDCS("download", cdnData.getExceptionReason());
			HttpUrlUtil.statDownLoadCDN(cdnData);
		}
	}
	
	/**
	 * Sends the current record with the given type and message, stamped with the current time.
	 */
	public void statMessage(String pMessage, String pErrorType)
	{
		cdnData.setErrorType(pErrorType);
		cdnData.setExceptionReason(pMessage);
		cdnData.setTimestamp(System.currentTimeMillis());
		HttpUrlUtil.statDownLoadCDN(cdnData);
		XDCSCollectUtil.statErrorToXDCS("download", pMessage);
		
		// Clears the type and reason after sending so a later report does not carry them over.
		cdnData.setErrorType("");
		cdnData.setExceptionReason("");
	}
}
