/*
 * Shared paging values held as strings: a changeable page size and a fixed start value.
 */
package com.example.entity;

/**
 * 分页
 *
 */
public class PageInformation {
	
	public static String showNumber="10";//每页要显示的
	public static final String queryNum="1";//从哪开始读取
}
