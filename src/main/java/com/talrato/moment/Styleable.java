package com.talrato.moment;

/**
 * The attribute arrays of the older base views (the declare-styleables of res/values/attrs.xml):
 * each array's order is the index order that its view reads.
 */
public final class Styleable {
	public static final int[] TalratoTabView = R.styleable.TalratoTabView;
	public static final int[] TalratoTabBar = R.styleable.TalratoTabBar;
	public static final int[] TalratoNavigator = R.styleable.TalratoNavigator;
	public static final int[] TalratoLabelCell = R.styleable.TalratoLabelCell;
	public static final int[] TalratoVideoEditor = R.styleable.TalratoVideoEditor;
	public static final int[] TalratoVideoRecorder = R.styleable.TalratoVideoRecorder;

	private Styleable() {
	}
}
