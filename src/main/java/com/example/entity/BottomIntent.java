/*
 * Empty class with no members; its annotation only suppresses one lint check.
 */
package com.example.entity;

import android.annotation.SuppressLint;

@SuppressLint("ResourceAsColor")
public class BottomIntent {
}
