/*
 * An immutable value holding a spot's x and y position and its size, in image pixels; all three
 * are set at construction and only read afterwards.
 */
package com.lanlebex.dollprint.utils;

/**
 * 去痘的位置和大小（图片像素坐标）
 */
public class Pointinfo {
	private int x;
	private int y;
	private int size;

	public Pointinfo(int x, int y, int size) {
		this.x = x;
		this.y = y;
		this.size = size;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getSize() {
		return size;
	}
}
