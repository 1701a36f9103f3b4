/*
 * Stages reported for a file transfer, from start to completion or failure.
 */
package com.talrato.moment.model.enums;

public enum FileTransferEvent { START, PROGRESS, COMPLETE, FAIL }
