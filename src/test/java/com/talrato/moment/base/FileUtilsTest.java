package com.talrato.moment.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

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
}
