package com.synelix.libs.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class PackageUtils {

	/**
	 * Return package icon
	 * 
	 * @param packageManager
	 * @param packageName
	 * @return
	 */
	public static Bitmap getAppIcon(final PackageManager packageManager,  final String packageName) {
		// Stays null when the package name is not found or its icon is no bitmap, so callers must
		// check for null.
		Bitmap icon = null;
		try {
			// Get app info
			ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
						
			// Get app icon
			icon = ((BitmapDrawable)packageManager.getApplicationIcon(appInfo)).getBitmap();
			
		} catch (PackageManager.NameNotFoundException | ClassCastException e) {
			e.printStackTrace();
		}
		return icon;
	}

	/**
	 * Check is System Package or not
	 * 
	 * @param pkgInfo
	 * @return
	 */
	public static boolean isSystemPackage(PackageInfo pkgInfo) {
		// Only the FLAG_SYSTEM bit of the application flags is tested.
		return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}
	
	/**
	 * Check Package Name is available or not
	 * 
	 * @param context
	 * @param targetPackage
	 * @return
	 */
	public static boolean isPackageExisted(Context context, String targetPackage){
	    PackageManager pm = context.getPackageManager();
	    try {
	        // Only whether the lookup succeeds matters here; the returned info is discarded.
	        pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA); 
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	    return true;
	}
	
}
