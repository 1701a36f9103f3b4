/*
 * Stand-in for Fabric (io.fabric.sdk.android, which no registry here serves): starts the kits
 * that the app hands it, once each.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {
    private static Fabric singleton;

    private final List<Kit> kits = new ArrayList<>();

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits) {
                singleton.kits.add(kit);
                kit.onStart(context);
            }
        }
        return singleton;
    }
}
