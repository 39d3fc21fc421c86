/*
 * Callback for JSON results, with a variant that adds a boolean flag.
 */
package com.example.entity.listener;

import org.json.JSONObject;

public interface OnMyTaskListener {
	
	public void onMyTaskListener(JSONObject obj);
	
	public void onMyTaskListener(JSONObject obj, boolean b);

}
