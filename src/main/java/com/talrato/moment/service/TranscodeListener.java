/*
 * Completion listener for the standard transcode step. On success it clears the publisher's shared
 * conversionFailed flag, stores a bit rate of 4000000 in settings and advances the task. On
 * failure it sets the flag, which makes the low-quality pass be skipped and is passed to the post
 * request. It also lowers the stored bit rate to 2500000 unless a custom one exists, and copies
 * the source video as the target so the upload still proceeds.
 */
package com.talrato.moment.service;

import com.talrato.moment.base.FileLog;
import com.talrato.moment.base.settings.AppSettings;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

class TranscodeListener extends Publisher.TaskProgressListener {
	
	final Publisher publisher;
	final Publisher.Task task;
	final File sourceFile;
	final File targetFile;
	
	TranscodeListener(final Publisher publisher, final Publisher.Task listenerTask, final Publisher.Task task, final File source, final File target) {
		publisher.super(listenerTask);
		this.publisher = publisher;
		this.task = task;
		this.sourceFile = source;
		this.targetFile = target;
	}
	
	@Override
	public void onComplete(final boolean success, String output) {
		final AppSettings settings = AppSettings.getInstance(publisher.context);
		if (task.terminated) {
			publisher.processNext();
		} else if (success) {
			publisher.conversionFailed = false;
			settings.setBitRate(4000000);
			publisher.notifyAndProcessNextState(task);
		} else {
			publisher.conversionFailed = true;
			FileLog.warn(Publisher.TAG, "Failed to convert video : " + sourceFile);
			// Fall back to a lower bit rate unless one has been set already.
			if (settings.getCustomBitRate() == null) {
				settings.setBitRate(2500000);
			}
			try {
				Files.copy(sourceFile, targetFile);
				publisher.notifyAndProcessNextState(task);
			} catch (IOException e) {
				FileLog.logError(e);
				publisher.onProcessFail(task);
			}
		}
	}
}
