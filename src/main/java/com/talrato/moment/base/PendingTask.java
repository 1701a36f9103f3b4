package com.talrato.moment.base;

/**
 * Work that TalratoFragment.runWhenResumed runs once the fragment is resumed.
 */
public interface PendingTask extends Runnable {
}
