package com.talrato.moment.framework.unity;

/**
 * The encoder thread's work: TalratoCodecControl's encode loop.
 */
final class EncodeRunner implements Runnable {
	static Runnable create() {
		return new EncodeRunner();
	}

	@Override
	public void run() {
		TalratoCodecControl.runEncode();
	}
}
