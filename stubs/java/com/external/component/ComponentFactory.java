/*
 * Stand-in for com.external.component.ComponentFactory (an outside package with no known
 * artifact): makes the Component for an application.
 */
package com.external.component;

import android.content.Context;

public class ComponentFactory {
    public static Component create(Context context) {
        return new Component(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
