/*
 * Completion listener for the VR conversion step. A successful conversion advances the task to its
 * next state. A failed one falls back to copying the source video over the target so the upload
 * can still go on. Progress comes from the enclosing Publisher's TaskProgressListener.
 */
package com.talrato.moment.service;

import com.talrato.moment.base.FileLog;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

class CopyVideoListener extends Publisher.TaskProgressListener {
	
	final Publisher publisher;
	final Publisher.Task task;
	final File sourceFile;
	final File targetFile;
	
	CopyVideoListener(final Publisher publisher, final Publisher.Task listenerTask, final Publisher.Task task, final File source, final File target) {
		// The qualified super call binds the inherited progress listener to this publisher.
		publisher.super(listenerTask);
		this.publisher = publisher;
		this.task = task;
		this.sourceFile = source;
		this.targetFile = target;
	}
	
	@Override
	public void onComplete(final boolean success, String output) {
		// If conversion fails, the task still advances once Files.copy(source, target) returns; only
		// an IOException from it fails the task.
		if (success) {
			publisher.notifyAndProcessNextState(task);
		} else {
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
