/*
 * Mutable record for a file, folder or music entry, exposed as public fields; SplashActivity loads
 * one from the database and stores its mDir as the saved-song key.
 */
package com.synelix.model;

public class ItemModel {

	public int mImageId;
	public String mName;
	public String mDate;
	public String mSize;
	public String mImageString;
	public String mDir;
	public String mId;
	
	public String mDisplayName;
	public String mArtist;
	public String mAlbum;
	public String mGenres;
	public String mTime;
	public String mModified;
	
	public String mType;
	public int mColor;
	
	public boolean mIsDirectory;
	public boolean mIsCheck;
	public int mMusicType;
	public String[] mPath;
}
