/*
 * Kinds of extra files: sticker, music, photo, video and text.
 */
package com.talrato.moment.model.enums;

public enum ExtraFileType { STICKER, MUSIC, PHOTO, VIDEO, TEXT }
