/*
 * Callback receiving a position, the view involved and a number.
 */
package com.example.entity.listener;

import android.view.View;

public interface OnCheckBottonListener {

	public void checkButton(int posotion, View v, int num);
	
}
