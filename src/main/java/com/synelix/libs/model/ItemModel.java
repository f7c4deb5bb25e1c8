/*
 * Plain holder for one feed entry, filled field by field by XMLParser.parseRSS.
 */
package com.synelix.libs.model;

public class ItemModel {

	public String mTitle,
					mLink,
					mDescription,
					mDate,
					mImage;
}
