package com.android.vatstore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.vatstore.ShopSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		assertNull(loader.loadImageBitmap(context, url, (bitmap, imageUrl) -> {
			loaded.add(bitmap);
			threads.add(Thread.currentThread());
		}));
		await("the picture", () -> !loaded.isEmpty());
		assertEquals(120, loaded.get(0).getWidth());
		assertEquals(80, loaded.get(0).getHeight());
		assertSame(caller, threads.get(0));
		assertTrue(new File(context.getCacheDir(), "api.shop.example-pic-120x80-43a047.png").length() > 0);

		assertSame(loaded.get(0), loader.loadImageBitmap(context, url, (bitmap, imageUrl) -> loaded.add(bitmap)));
		assertEquals(2, loaded.size());
	}

	@Test
	public void aPictureThatCannotBeFetchedCallsBackWithNull() {
		List<String> failed = new ArrayList<>();
		new AsyncImageLoader().loadImageBitmap(RuntimeEnvironment.getApplication(),
				"http://api.shop.example:9/pic/1x1/000000.png", (bitmap, imageUrl) -> {
					if (bitmap == null) {
						failed.add(imageUrl);
					}
				});
		await("the failure", () -> !failed.isEmpty());
	}
}
