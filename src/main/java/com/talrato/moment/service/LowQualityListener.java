/*
 * Completion listener for the low-quality transcode: a terminated task only lets the queue move
 * on, a success advances to the next state, and a failure fails the task with no copy fallback.
 */
package com.talrato.moment.service;

class LowQualityListener extends Publisher.TaskProgressListener {
	
	final Publisher publisher;
	final Publisher.Task task;
	
	LowQualityListener(final Publisher publisher, final Publisher.Task listenerTask, final Publisher.Task task) {
		publisher.super(listenerTask);
		this.publisher = publisher;
		this.task = task;
	}
	
	@Override
	public void onComplete(final boolean success, String output) {
		if (task.terminated) {
			publisher.processNext();
		} else if (success) {
			publisher.notifyAndProcessNextState(task);
		} else {
			publisher.onProcessFail(task);
		}
	}
}
