/*
 * Tests ImageLoader's load paths against a loopback HTTP server and the app's file cache. Each
 * test builds a request with ImageLoader.with(context).load(...), optionally adding fallback,
 * error or placeholder, and ends in into(view) or intoTarget. Results show up only as the paused
 * main looper is run, so waitFor keeps idling it until the view or target has been told. The
 * server counts requests, letting a test prove that a URL was fetched once.
 */
package com.talrato.moment.bitblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.talrato.moment.base.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Images load from disk, from a URL into the cache, and fall back or show the error image. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoaderTest {
  private Context context;
  private HttpServer server;
  /**
   * Counts every HTTP exchange, 404s included; the server's thread increments it while the test
   * thread reads it.
   */
  private final AtomicInteger requests = new AtomicInteger();
  private byte[] png;

  @Before
  public void setUp() throws IOException {
    context = RuntimeEnvironment.getApplication();
    // FileUtils is set up with this test's application, since the cache file checked later is
    // looked up through it.
    FileUtils.init(context);
    // An 8 by 6 image encoded as PNG by the JDK is the only picture the server hands out.
    BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    png = out.toByteArray();
    // Port 0 lets the system pick a free port, which url() reads back; a backlog of 0 takes the
    // default.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      requests.incrementAndGet();
      // Only paths under /img/ exist: /img/fallback.png succeeds while /gone/... gets a 404, which
      // drives the fallback and error cases.
      boolean found = exchange.getRequestURI().getPath().startsWith("/img/");
      // A length of -1 means no body follows, so a 404 sends headers only; the try still closes
      // the body stream to end the exchange.
      exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
      try (OutputStream body = exchange.getResponseBody()) {
        if (found) body.write(png);
      }
    });
    server.start();
  }

  @After
  public void tearDown() {
    server.stop(0);
  }

  private String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  /**
   * Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds, so work
   * posted back from other threads gets run.
   */
  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    // Fails the test if the condition still does not hold after the last round.
    assertTrue("timed out", done.getAsBoolean());
  }

  @Test
  public void fileOnDiskShowsInItsViewThenComesFromMemory() throws Exception {
    File file = new File(context.getCacheDir(), "disk-image.png");
    Files.write(file.toPath(), png);
    ImageView view = new ImageView(context);
    // This first load of the file is what lets the second load of the same path below come back
    // from memory.
    ImageLoader.with(context).load(file.getPath()).into(view);
    waitFor(() -> view.getDrawable() != null);

    AtomicReference<ImageLoader.LoadedFrom> from = new AtomicReference<>();
    ImageLoader.with(context).load(file.getPath()).intoTarget(new ImageTarget<Bitmap>() {
      @Override public void onResult(Bitmap bitmap, ImageLoader.LoadedFrom loadedFrom) { from.set(loadedFrom); }
      @Override public void setError(Drawable drawable) { }
      @Override public void setPlaceholder(Drawable drawable) { }
    });
    waitFor(() -> from.get() != null);
    // The second load of the same path is answered from memory, not from the file.
    assertEquals(ImageLoader.LoadedFrom.MEMORY, from.get());
  }

  @Test
  public void urlIsFetchedIntoItsCacheFileAndShown() throws Exception {
    String url = url("/img/headshot.png");
    ImageView view = new ImageView(context);
    ImageLoader.with(context).load(url).into(view);
    waitFor(() -> view.getDrawable() != null);
    // The fetched bytes land in the cache file that FileUtils derives from the URL.
    assertTrue(FileUtils.getCacheFile(url).length() > 0);
    // Exactly one request: the image was downloaded once.
    assertEquals(1, requests.get());
  }

  @Test
  public void failedUrlFallsBackOrShowsTheErrorImage() throws Exception {
    ImageView view = new ImageView(context);
    AtomicReference<String> outcome = new AtomicReference<>();
    LoadCallback callback = new LoadCallback() {
      @Override public void onSuccess() { outcome.set("success"); }
      @Override public void onError() { outcome.set("error"); }
    };
    // The main URL gets a 404, then the fallback under /img/ loads, so the callback reports
    // success and the view has a drawable.
    ImageLoader.with(context).load(url("/gone/thumb.png")).fallback(url("/img/fallback.png")).into(view, callback);
    waitFor(() -> outcome.get() != null);
    assertEquals("success", outcome.get());
    assertNotNull(view.getDrawable());

    outcome.set(null);
    ImageView other = new ImageView(context);
    // With no fallback, the 404 ends in onError and the given error drawable is set on the view.
    ImageLoader.with(context).load(url("/gone/other.png")).error(android.R.drawable.ic_delete).into(other, callback);
    waitFor(() -> outcome.get() != null);
    assertEquals("error", outcome.get());
    assertNotNull(other.getDrawable());
  }

  @Test
  public void targetShowsItsPlaceholderThenTheImage() throws Exception {
    Drawable placeholder = new ColorDrawable(0xFF000000);
    List<Object> told = new CopyOnWriteArrayList<>();
    ImageLoader.with(context).load(url("/img/thumb.png")).placeholder(placeholder).intoTarget(new ImageTarget<Bitmap>() {
      @Override public void onResult(Bitmap bitmap, ImageLoader.LoadedFrom loadedFrom) { told.add("result"); }
      @Override public void setError(Drawable drawable) { told.add("error"); }
      @Override public void setPlaceholder(Drawable drawable) { told.add(drawable); }
    });
    waitFor(() -> told.contains("result"));
    // The placeholder is handed over first and once, then the result, with no error call in
    // between.
    assertEquals(Arrays.asList(placeholder, "result"), told);
  }
}
