/*
 * Callback pair: one receives a string code, the other takes no arguments.
 */
package com.example.entity.listener;

public interface OnZhiFuBaoListener {
	
	public void onZhiFuBaoListener(String code);
	
	public void onZhiFuBaoTongListener();

}
