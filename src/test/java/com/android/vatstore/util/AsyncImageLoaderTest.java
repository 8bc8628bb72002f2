/*
 * Checks AsyncImageLoader against picture URLs. A first load returns null and later hands the
 * decoded bitmap to the callback on the calling thread, after writing the cache file the test
 * names. A repeat load returns the remembered bitmap at once. A slow loopback HttpServer shows
 * that two overlapping requests for one URL are both answered. With native decoding, an
 * unreachable host, an error page and an undecodable cache file each call back with null.
 */
package com.android.vatstore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.vatstore.ShopSupport;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderTest extends ShopSupport {

	@Test
	public void loadsCachesAndRemembersAPicture() {
		Context context = RuntimeEnvironment.getApplication();
		String url = "http://api.shop.example/pic/120x80/43a047.png";
		AsyncImageLoader loader = new AsyncImageLoader();
		List<Bitmap> loaded = new ArrayList<>();
		Thread caller = Thread.currentThread();
		List<Thread> threads = new ArrayList<>();
		// A picture not yet in memory gives null here and arrives only through the callback.
		assertNull(loader.loadImageBitmap(context, url, (bitmap, imageUrl) -> {
			loaded.add(bitmap);
			threads.add(Thread.currentThread());
		}));
		await("the picture", () -> !loaded.isEmpty());
		assertEquals(120, loaded.get(0).getWidth());
		assertEquals(80, loaded.get(0).getHeight());
		// The callback is expected on the thread that called loadImageBitmap, not on whatever
		// thread fetched the picture.
		assertSame(caller, threads.get(0));
		// The expected cache name is the host and the path segments joined by dashes; a length
		// above zero shows the bytes were written.
		assertTrue(new File(context.getCacheDir(), "api.shop.example-pic-120x80-43a047.png").length() > 0);

		// The size is checked without waiting, so on a memory hit the callback must already have
		// run inside this call.
		assertSame(loaded.get(0), loader.loadImageBitmap(context, url, (bitmap, imageUrl) -> loaded.add(bitmap)));
		assertEquals(2, loaded.size());
	}

	@Test
	public void twoCallsForOnePictureBothGetIt() throws Exception {
		byte[] png;
		// Fetches real 30x20 PNG bytes once, so the slow server below can replay them unchanged.
		try (InputStream in = new URL("http://api.shop.example/pic/30x20/8e24aa.png").openStream()) {
			png = in.readAllBytes();
		}
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", exchange -> {
			try {
				// The half-second delay keeps the first request in flight while the second call is
				// made, so the two overlap.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(200, png.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(png);
			}
		});
		slow.start();
		try {
			String url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.png";
			AsyncImageLoader loader = new AsyncImageLoader();
			List<Bitmap> loaded = new ArrayList<>();
			loader.loadImageBitmap(RuntimeEnvironment.getApplication(), url, (bitmap, imageUrl) -> loaded.add(bitmap));
			loader.loadImageBitmap(RuntimeEnvironment.getApplication(), url, (bitmap, imageUrl) -> loaded.add(bitmap));
			// Both callbacks must arrive; if the loader dropped the second caller while the first
			// fetch was running, the count would stay at one.
			await("both pictures", () -> loaded.size() == 2);
			assertEquals(30, loaded.get(0).getWidth());
			assertEquals(30, loaded.get(1).getWidth());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			slow.stop(0);
		}
	}

	/** Real decoding: Robolectric's legacy graphics would make a bitmap of anything. */
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Test
	public void aPictureThatCannotBeFetchedCallsBackWithNull() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<String> failed = new ArrayList<>();
		AsyncImageLoader loader = new AsyncImageLoader();
		AsyncImageLoader.ImageCallback callback = (bitmap, imageUrl) -> {
			if (bitmap == null) {
				failed.add(imageUrl);
			}
		};
		// The test expects a fetch from port 9 of this host to fail, which gives the first null
		// callback.
		loader.loadImageBitmap(context, "http://api.shop.example:9/pic/1x1/000000.png", callback);
		await("the failure", () -> failed.size() == 1);

		// an error page is no picture, and is not kept
		loader.loadImageBitmap(context, "http://api.shop.example/nopic.png", callback);
		await("the error page", () -> failed.size() == 2);
		// No cache file may be left for a URL whose answer did not decode.
		assertFalse(new File(context.getCacheDir(), "api.shop.example-nopic.png").exists());

		// nor is a cached file that can't be decoded
		Files.write(new File(context.getCacheDir(), "api.shop.example-pic-2x2-000000.png").toPath(),
				"no picture".getBytes(StandardCharsets.UTF_8));
		// The file planted above has this URL's cache name, so the loader reads it, and the failed
		// decode reaches the callback as null.
		loader.loadImageBitmap(context, "http://api.shop.example/pic/2x2/000000.png", callback);
		await("the undecodable file", () -> failed.size() == 3);
	}
}
