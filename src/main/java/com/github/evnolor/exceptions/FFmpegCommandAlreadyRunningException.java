/*
 * Checked exception with no message, fields or constructors of its own.
 */
package com.github.evnolor.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
}
