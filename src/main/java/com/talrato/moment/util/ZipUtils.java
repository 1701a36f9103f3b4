/*
 * Adds two static unzip overloads for zip streams that pass straight to the inherited FileUnzipper
 * methods, so older callers keep the unzip name.
 */
package com.talrato.moment.util;

import com.talrato.moment.callback.ValueConsumer;
import com.google.common.base.Function;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The older name of FileUnzipper, with its stream forms under the older name unzip.
 */
public class ZipUtils extends FileUnzipper {

	/**
	 * The stream, folder, overwrite flag and progress consumer go to unzipStream unchanged.
	 */
	public static List<File> unzip(InputStream zipStream, File dir, boolean overwrite, ValueConsumer<Integer> progress) throws IOException {
		return unzipStream(zipStream, dir, overwrite, progress);
	}

	public static List<File> unzip(InputStream zipStream, Function<String, File> targetFile, EntryHandler handler, boolean overwrite, ValueConsumer<Integer> progress) throws IOException {
		return unzipEntries(zipStream, targetFile, handler, overwrite, progress);
	}
}
