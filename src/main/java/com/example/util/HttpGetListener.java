/*
 * Callback interface whose one method receives content as a String.
 */
package com.example.util;

public interface HttpGetListener {
public void getDataByUrl(String content);
}
