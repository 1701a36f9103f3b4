package com.talrato.moment.model;

/**
 * A list's scroll position that a page keeps to restore it: the first shown row (position, or
 * index) and its offset from the list's start (offset, or top).
 */
public class ListPosition {
	public int position;
	public int index;
	public int offset;
	public int top;
}
