/*
 * Declares one method that returns a map from String keys to Integer values.
 */
package com.synelix.view;

import java.util.HashMap;

public interface FastScrollRecyclerViewInterface {
	public HashMap<String, Integer> getMapIndex();
}
