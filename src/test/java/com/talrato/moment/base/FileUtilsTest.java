package com.talrato.moment.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Files handed to other apps (a shared video, a photo) get a content URI of the app's provider. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

  @Test
  public void sharedFilesGetContentUris() {
    Context context = RuntimeEnvironment.getApplication();
    Uri video = FileUtils.toContentUri(context, FileUtils.cachedFile("post-1"));
    assertEquals("content", video.getScheme());
    assertEquals(FileUtils.AUTHORITY, video.getAuthority());
    Uri photo = FileUtils.getUriForFile(context, FileUtils.createFile("jpg"));
    assertEquals(FileUtils.AUTHORITY, photo.getAuthority());
  }

  /** A video saved to the gallery is found where getGalleryFile, the gallery copy of the crop page, points. */
  @Test
  public void videoSavedToTheGalleryIsItsGalleryFile() throws Exception {
    File video = FileUtils.createFile("mp4");
    Files.write(video.toPath(), new byte[] {1});
    FileUtils.saveToGallery(RuntimeEnvironment.getApplication(), video, null);
    assertTrue(FileUtils.getGalleryFile(video.getPath()).exists());
  }
}
