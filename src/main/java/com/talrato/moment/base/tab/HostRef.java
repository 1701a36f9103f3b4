package com.talrato.moment.base.tab;

/**
 * The Fragment or FragmentActivity that owns a TalratoTabBar's content fragments.
 */
final class HostRef {
    final Object instance;

    HostRef(Object instance) {
        this.instance = instance;
    }
}
