/*
 * Turns an RSS XML string into a list of ItemModel entries using a pull parser. parseRSS walks
 * start and end tags and collects title, link, description, date and image text into locals. Those
 * locals are reset at each item start and copied into a new ItemModel at each item end. The
 * private helpers derive the shown description text and, when no image tag was seen, an image URL
 * from the raw description.
 */
package com.synelix.libs.utils;

import android.util.Xml;

import com.synelix.libs.model.ItemModel;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class XMLParser {

	/**
	 * Parse RSS
	 * 
	 * @param XML
	 * @param maxItem
	 * @return
	 */
	public static ArrayList<ItemModel> parseRSS(String XML, int maxItem) {

		// Returned even after a parse error, so callers get whatever items were completed before
		// the failure, possibly none.
		ArrayList<ItemModel> fList = new ArrayList<ItemModel>();

		try {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(new StringReader(XML));

			String title = "";
			String link = "";
			String description = "";
			String pubDate = "";
			String img = "";
			int eventType = xpp.getEventType();

			// With maxItem of 0 or less, the first completed item is still added before the size
			// check returns, so one item comes back.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {

					String tag = xpp.getName();

					// Clears values from the previous item, including channel-level title or link
					// read before the first item.
					if (tag.equals("item")) {
						title = "";
						link = "";
						description = "";
						pubDate = "";
						img = "";

					} else if (tag.equals("title")) {
						// next() steps past the start tag, and only a TEXT event is taken, so an
						// empty element leaves the value unchanged.
						if (xpp.next() == XmlPullParser.TEXT)
							title = xpp.getText();

					} else if (tag.equals("link")) {
						if (xpp.next() == XmlPullParser.TEXT) {
							link = xpp.getText();
							// A link without "http" anywhere is treated as relative and gets the
							// fixed host prefixed.
							if (!link.contains("http"))
								link = "http://cand.com.vn" + link;
						}

					} else if (tag.equals("description")) {
						if (xpp.next() == XmlPullParser.TEXT)
							description = xpp.getText();

					} else if (tag.equals("pubDate")) {
						xpp.next();
						pubDate = xpp.getText();
					} else if(tag.equals("summaryImg")) {
						// img may end up null here; the null check at item end sends that case to
						// the description fallback.
						xpp.next();
						img = xpp.getText();
					
					} else if(tag.equals("image")) {
						xpp.next();
						img = xpp.getText();
					}
					else if(tag.equals("content")) {
						// Image URL is taken from the first attribute of the content tag
						try {
							// Any exception, such as when the tag has no attributes, is ignored
							// and img keeps its earlier value.
							img = xpp.getAttributeValue(0);
							xpp.next();
						} catch(Exception ex) {
	
						}
					}
				}

				else if (eventType == XmlPullParser.END_TAG) {

					if (xpp.getName().equals("item")) {
						ItemModel fItem = new ItemModel();
						fItem.mDate = pubDate;
						fItem.mTitle = title;
						fItem.mLink = link;
						fItem.mDescription = getDescriptionText(description);
						if(img == null || img.equals("")) {
							fItem.mImage = getDescriptionImage(description);
						}
						else {
							img = img.trim();
							// Image paths for links on that site are made absolute with its host.
							if(fItem.mLink.contains("24h.com.vn"))  {
								img = "http://24h.com.vn" + img;
							}
							fItem.mImage = img;
						}
									
						fList.add(fItem);
						
						if(fList.size() >= maxItem) {
							return fList;
						}
					}
				}
				eventType = xpp.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return fList;
	}

	/**
	 * Replaces each tag with a space and collapses whitespace runs, e.g. "<p>Hi</p><b>x</b>"
	 * becomes " Hi x ".
	 */
	private static String removeTags(String text) {
		return text.replaceAll("<.*?>", " ").replaceAll("\\s+", " ");
	}

	private static String getDescriptionText(String Description) {
		String dc = Description;
		dc = removeTags(dc);
		try {
			// A missing ">" or "&nbsp;" gives indexOf -1, so substring throws and the catch runs;
			// then text with "(TNO)" keeps only its last "(TNO)" onward, e.g. "abc (TNO) news"
			// becomes "(TNO) news".
			dc = dc.substring(0, dc.indexOf(">"));
			dc = dc.substring(0, dc.indexOf("&nbsp;"));
		} catch (Exception e) {
			if(dc.contains("(TNO)"))
				dc = dc.substring(dc.lastIndexOf("(TNO)"), dc.length());
		}
		return dc;
	}

	private static String getDescriptionImage(String Description) {
		String dc = Description;
		try {
			if(dc.contains(".jpg"))
				dc = dc.substring(0, dc.lastIndexOf(".jpg")) + ".jpg";
			else if(dc.contains(".JPG"))
				dc = dc.substring(0, dc.lastIndexOf(".JPG")) + ".JPG";
			else if(dc.contains(".png"))
				dc = dc.substring(0, dc.lastIndexOf(".png")) + ".png";
			else if(dc.contains(".PNG"))
				dc = dc.substring(0, dc.lastIndexOf(".PNG")) + ".PNG";
			if(dc.contains("http")) {
				dc = dc.substring(dc.lastIndexOf("http"), 
						dc.length());
			} else {
				if(dc.contains("src=\"")) {
					dc = dc.substring(dc.lastIndexOf("src=\""), 
							dc.length());
					// A relative src becomes absolute, e.g. 'src="/a.png' becomes the fixed host
					// followed by "/a.png".
					dc = dc.replace("src=\"", "http://khoahoc.tv");
				}
			}
		} catch(Exception ex) {
			
		}
		
		return dc;
	}
}
