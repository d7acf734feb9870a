/*
 * Static helpers for an Android app: reading the device build and the app's own package version,
 * running a shell command through su, checking whether a service class is among the running
 * services, and small file and size utilities. No state is kept between calls, and each method
 * works only from its arguments and the Android or java.io calls it makes. getVersionName and
 * getVersionCode both go through getPackageInfo, and deleteFile relies on isEmpty to skip null or
 * empty paths.
 */
package com.android.hht.superstudent.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;

public class HHTUtils {
	//get builtVersion
	public static String getBuiuldVersion() {
		// Drops the first character of the incremental build string, so a value such as "V123"
		// comes back as "123".
		return android.os.Build.VERSION.INCREMENTAL.substring(1);
	}
	//get Build.MODEL
	public static String getProductModel(){
		return android.os.Build.MODEL.toString();
	}

	// 取版本名
	public static String getVersionName(Context context) {
		// As with the build version, the first character of versionName is removed, e.g. "v1.2"
		// becomes "1.2".
		return getPackageInfo(context).versionName.substring(1);
	}

	// 取版本号
	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/**
	 * Looks up this app's own package by its package name; if the lookup throws, the stack trace
	 * is printed and null is returned.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			return pi;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}

	/**
	 * write command to the root and excu the command
	 * @param command
	 */
	public static boolean rootCommandA(String command) { 
		Process process = null; 
		DataOutputStream os = null; 
		try { 
			// Starts a root shell and feeds it the command followed by exit, so the shell ends and
			// waitFor can return; true only means this sequence did not throw, not that the
			// command itself succeeded.
			process = Runtime.getRuntime().exec("su"); 
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command + "\n"); 
			os.writeBytes("exit\n"); 
			os.flush(); 
			process.waitFor(); 
		} catch (Exception e) {
			LogUtils.e("ROOT REE " +e.getMessage());
			return false; 
		} finally { 
			try {
				if (os != null) { 
					os.close(); 
				}
				process.destroy(); 
			} catch (Exception e) { 
				LogUtils.e("Close Exception " + e.getMessage());
			} 
		} 
		LogUtils.d("Root SU ");
		return true; 
	} 
	
	public static boolean isServiceRunning(Context mContext,String className) {  
		boolean isRunning = false;  
		ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);  
		// Only the first 40 services reported by the system are examined, so a class beyond that
		// count is reported as not running.
		List<ActivityManager.RunningServiceInfo> serviceList  = activityManager.getRunningServices(40);  
		if (!(serviceList.size()>0)) {  
			return false;  
		}  
		for (int i=0; i<serviceList.size(); i++) {  
			String mName = serviceList.get(i).service.getClassName().toString();
			// Compares the full class name exactly, and the loop stops at the first match.
			if (mName.equals(className)) {  
				isRunning = true;  
				break;  
			}  
		}  
		return isRunning;  
	}

	/**
	 * judging content is empty
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str){
		if(str == null || str.length() <= 0){
			return true;
		}else return false;
	}
	/**
	 * delete a file/dir
	 * @param path
	 */
	public static void deleteFile(String path){
		if(!isEmpty(path)){
			File file = new File(path);
			if(file.exists()){
				// File.delete does not recurse, so a directory is removed only when it is already
				// empty.
				file.delete();
			}
		}
	}
	/**
	 * judging file is exit
	 * @param path
	 * @return
	 */
	public static boolean isExistFile(String path){
		File file = new File(path);
		return file.exists();
	}
	/**
	 * get the content length of a remote file
	 * @param urlpath
	 * @return
	 */
	public static int getFileSize(String urlpath){
		int file_lenth = 0;
		try {
			URL url = new URL(urlpath);
			HttpURLConnection urlcon = (HttpURLConnection) url
					.openConnection();
			// getContentLength gives -1 when the server sends no length, while a malformed URL or
			// an I/O failure gives 0 instead.
			file_lenth = urlcon.getContentLength();
			urlcon.disconnect();
			LogUtils.d("From Service Get The File Length =="+"  "+ file_lenth);
		} catch (MalformedURLException e) {
			LogUtils.e("MalformedURLException == " , e);
			file_lenth = 0;
		} catch (IOException e) {
			LogUtils.e("IOException == " , e);
			file_lenth = 0;
		}
		return file_lenth;
	}
	
	/**
	 * get local file Size
	 * @param f
	 * @return
	 */
	public static long getFileSizes(File f){
		long s =0;
		try{
			if(f.exists()){
				// The size is taken from the byte count the stream reports as available.
				FileInputStream fis=new FileInputStream(f);
				s=fis.available();
				fis.close();
			}else{
				// A missing file is created empty, and the method returns 0.
				f.createNewFile();
				LogUtils.d("The File No Exists");
			}
		}catch(Exception e){
			LogUtils.e(e.getMessage());
		}
		return s;
	}
	/**
	 * format file size eg:12.00M
	 * @param l
	 * @return
	 */
	public static String FormetFileSize(long l) {
		// "#.00" keeps two decimals without a forced leading zero: 1536 gives 1536/1024 = 1.5,
		// shown as "1.50K"; 512 gives "512.00B"; 0 gives ".00B". The thresholds are powers of 1024
		// (1048576 = 1024², 1073741824 = 1024³).
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (l < 1024) {
			fileSizeString = df.format((double) l) + "B";
		} else if (1024 <= l && l < 1048576) {
			fileSizeString = df.format((double) l / 1024) + "K";
		} else if (1048576 <= l && l < 1073741824) {
			fileSizeString = df.format((double) l / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) l / 1073741824) + "G";
		}
		return fileSizeString;
	}

}
