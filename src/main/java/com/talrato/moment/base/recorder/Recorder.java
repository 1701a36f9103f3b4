/*
 * Declares the five states that recorder views move through.
 */
package com.talrato.moment.base.recorder;

public interface Recorder {
	public enum State { IDLE, PREPARED, RECORDING, PAUSED, FINISHED };
}
