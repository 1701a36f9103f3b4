/*
 * Names three control modes: preview, record and clip editing.
 */
package com.talrato.moment.model.enums;

public enum ControlMode {
	PREVIEW,
	RECORD,
	CLIP_EDIT
}
