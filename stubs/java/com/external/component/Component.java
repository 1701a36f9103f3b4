/*
 * Stand-in for com.external.component.Component (an outside package with no known artifact): the
 * object graph that the older Application class, Talrato, builds at start and hands out; no caller
 * reads anything from it, so it holds only the application it was made for.
 */
package com.external.component;

import android.content.Context;

public class Component {
    final Context application;

    Component(Context application) {
        this.application = application;
    }
}
