/*
 * Holds shared string keys and one int request code as non-final public static fields.
 */
package com.synelix.libs.utils;

public class KeyWordUtils {

	public static String 	CONFIRM = "confirm",
							SEND_TEXT = "send text",
							WALLPAPER = "wallpaper",
							COLOR = "color",
							NetworkInAvailable = "NetworkInAvailable";
	
	public static int     GALLERY_PICTURE = 1000;
}
