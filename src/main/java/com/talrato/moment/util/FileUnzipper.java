/*
 * Extracts zip archives into a directory entry by entry and returns the files that were written or
 * kept. unzip and unzipStream both lead to unzipEntries, supplying resolveEntry to map names to
 * files and a handler that never claims an entry, so each file entry goes through the default
 * copy. unzipEntries walks the entries in order, creates directories, copies bytes unless the file
 * exists and overwriting is off, and reports an approximate percentage. An exception while
 * handling one entry is printed and only that entry is skipped.
 */
package com.talrato.moment.util;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ValueConsumer;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUnzipper {
    private static final String TAG = "ak";

    public static List<File> unzip(File zipFile, File cacheDir) throws IOException {
        // The FileInputStream is closed when unzipEntries closes its wrapping ZipInputStream.
        return unzipStream(new FileInputStream(zipFile), cacheDir, false, null);
    }

    /**
     * A handler that returns true has taken the current entry's bytes from zipStream itself, and
     * the default file copy is skipped for that entry.
     */
    public interface EntryHandler {
        /**
         * @return true if handled
         */
        boolean onEntryHandled(String entryName, InputStream zipStream);
    }

    /**
     * @param zipStream the source zip input stream
     * @param cacheDir the target unzip cache directory
     * @return List of unzipped files
     */
    public static List<File> unzipStream(InputStream zipStream, File cacheDir, boolean overwriteExistFiles, ValueConsumer<Integer> zipProgressListener) throws IOException {
        // The handler always returns false, so no entry is diverted from the normal file copy.
        return unzipEntries(zipStream, entry -> resolveEntry(cacheDir, entry), (e, z) -> false, overwriteExistFiles, zipProgressListener);
    }

    // rejects entries whose path would end up outside the target directory
    private static File resolveEntry(File dir, String entryName) {
        File file = new File(dir, entryName);
        try {
            // Canonical paths resolve ".." segments, so an entry such as "../x" under /c resolves
            // outside /c and fails the check. The appended separator stops a sibling such as /c2
            // from passing as a prefix match for /c.
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                throw new IllegalArgumentException("Entry outside target directory: " + entryName);
            }
        } catch (IOException e) {
            // Wrapped unchecked because Function.apply cannot throw IOException. In unzipEntries
            // this and the rejection above are caught per entry, so that entry is skipped.
            throw new IllegalStateException(e);
        }
        return file;
    }

    public static List<File> unzipEntries(InputStream zipStream, Function<String, File> targetFile, EntryHandler handler, boolean overwriteExistFiles, ValueConsumer<Integer> zipProgressListener) throws IOException {
        final List<File> inflatedFiles = Lists.newArrayList();
        // The last percentage sent to the listener, used after the loop to decide whether a
        // closing 100 is still owed.
        int totalInflated = 0;

        try (ZipInputStream is = new ZipInputStream(zipStream)) {
            // Progress is judged by how much of the raw stream's available() count has been
            // consumed. When available() reports 0, total stays 0 and no progress is reported.
            long total = zipStream.available();
            long current;
            long inflated;
            for (ZipEntry zipEntry; (zipEntry = is.getNextEntry()) != null;) {
                current = zipStream.available();
                inflated = total - current;

                String entryName = zipEntry.getName();
                // Entries whose names contain a double underscore are skipped entirely and are not
                // listed.
                if (entryName.contains("__")) continue;

                try {
                    File outputFile = targetFile.apply(entryName);

                    Logger.debug(TAG, " - inflating " + zipEntry.getName() + " { current: " + current + ", compressed: " + zipEntry.getCompressedSize() + ", increment: " + inflated + ", total: " + total + " }");

                    // Directory entries only create folders and are left out of the returned list.
                    if (zipEntry.isDirectory()) {
                        if (!outputFile.exists()) {
                            outputFile.mkdirs();
                        }

                        continue;
                    }

                    // With overwriting off, an existing file is kept untouched but still counted
                    // and added to the result.
                    if (!outputFile.exists() || overwriteExistFiles) {
                        File p = outputFile.getParentFile();
                        if (p != null && !p.exists()) {
                            p.mkdirs();
                        }

                        // give handler a chance for customization

                        if (handler == null || !handler.onEntryHandled(entryName, is)) {
                            try (OutputStream fos = new FileOutputStream(outputFile)) {

                                ByteStreams.copy(is, fos);

                                fos.flush();
                            }
                        }
                    }

                    if (zipProgressListener != null && total > 0) {
                        // Example: total 1000, 400 consumed before this entry and 150 compressed
                        // bytes in it gives (400 + 150) * 100 / 1000 = 55. min caps the value at
                        // 100.
                        totalInflated = (int)Math.min(100, (inflated + zipEntry.getCompressedSize()) * 100 / total);
                        zipProgressListener.accept(totalInflated);
                    }

                    inflatedFiles.add(outputFile);
                }
                catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing the entry in finally moves the stream past any unread data, so the
                    // next getNextEntry starts cleanly even after a failure.
                    is.closeEntry();
                }
            }

            // The closing 100 is sent only when the last report fell between 1 and 99. Nothing is
            // sent when no progress was reported or 100 was already reached.
            if (zipProgressListener != null && (totalInflated > 0 && totalInflated < 100)) {
                zipProgressListener.accept(100);
            }
        }

        return inflatedFiles;
    }
}
