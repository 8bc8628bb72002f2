/*
 * Loads bitmaps from URLs for callers that show images. It tries an in-memory soft-reference cache
 * first, then a file in the app's cache directory, and downloads that file when needed.
 * loadImageBitmap answers a cache hit at once; otherwise it queues work on a three-thread pool and
 * returns null. The worker downloads through writePngToLocal, guarded by Utils.urlCache so that
 * one thread fetches each URL, then decodes with createPng, which fills imageCache. Both report
 * through a Handler built on the caller's thread, so ImageCallback.imageLoaded runs there, with a
 * null bitmap on failure.
 */
package com.android.vatstore.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncImageLoader {
	private String TAG = "AsyncImageLoader";

	private int LOAD_IMAGE_SUCCESSED = 1;
	private int LOAD_IMAGE_FAILED = 2;

	/**
	 * At most three downloads or decodes run at once; further requests wait in the pool's queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * Keys are held weakly and values softly, so entries may vanish under memory pressure; a
	 * lookup that finds a cleared reference falls through to loading again. The synchronized
	 * wrapper lets the pool threads and the caller share the map.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new WeakHashMap<String, SoftReference<Bitmap>>());

	/**
	 * 异步加载Bitmap
	 * 
	 * @param imageUrl
	 *            网络图片地址
	 * @param imageCallback
	 * 
	 * @return Bitmap default null
	 */
	public Bitmap loadImageBitmap(final Context context, final String imageUrl,
			final ImageCallback imageCallback) {

		if (TextUtils.isEmpty(imageUrl)) {
			return null;
		}

		SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
		if (softReference != null) {
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				// On a hit the callback runs synchronously, before the method returns the same
				// bitmap.
				imageCallback.imageLoaded(bitmap, imageUrl);
				return bitmap;
			}
		}

		// Handler() with no Looper argument binds to the calling thread's Looper, so this method
		// must be called from a thread that has one, such as the main thread, and the callback
		// then runs on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {

				if (msg.what == LOAD_IMAGE_SUCCESSED) {
					Bitmap bitmap = (Bitmap) msg.obj;
					imageCallback.imageLoaded(bitmap, imageUrl);
				} else if (msg.what == LOAD_IMAGE_FAILED) {
					imageCallback.imageLoaded(null, imageUrl);
				}
			};
		};

		executorService.submit(new Runnable() {
			@Override
			public void run() {

				if (imageUrl == null) {
					Thread.currentThread().interrupt();
					executorService.shutdown();
					return;
				}

				// http:// 7位
				String fileName = "";
				if (imageUrl != null && imageUrl.length() != 0) {
					fileName = imageUrl.substring(7).replace("/", "-");
				}

				if (TextUtils.isEmpty(fileName))
					fileName = "test.jpg";

				File file = new File(context.getCacheDir(), fileName);

				// Only the caller that finds the URL absent from Utils.urlCache downloads. Later
				// callers for the same URL wait until that download has ended, then decode the file.
				synchronized (imageUrl.intern()) {
					if (!Utils.urlCache.contains(imageUrl)) {
						Utils.urlCache.add(imageUrl);
						if (!file.exists()) {
							writePngToLocal(file, imageUrl, handler);
						}
					}
				}

				// Runs whether this thread downloaded the file or found the URL already claimed; a
				// failed download deletes the file, so no decode follows it.
				if (file.exists()) {
					createPng(file, handler, imageUrl);
				}

				System.gc();
			}
		});

		// A null return means the bitmap, or null on failure, will arrive later through the
		// callback.
		return null;
	}

	/**
	 * On IOException, a status other than 200 or a missing entity the file is deleted, the URL is
	 * removed from Utils.urlCache so a later call retries, and the failure message is sent.
	 */
	private void writePngToLocal(File file, String imageUrl, Handler handler) {
		FileOutputStream fileOutputStream = null;
		InputStream inputStream = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			fileOutputStream = new FileOutputStream(file);
			HttpGet httpGet = new HttpGet(imageUrl);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					// BufferedHttpEntity reads a non-repeatable body fully into memory before it
					// is copied to the file.
					BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(
							httpEntity);
					inputStream = bufferedHttpEntity.getContent();
				}
			}

			// Success sends no message here; the caller's createPng reports the result after
			// decoding the file.
			if (inputStream != null) {
				byte[] dataBuffer = new byte[1024 * 2];
				int len = -1;
				while ((len = inputStream.read(dataBuffer)) != -1) {
					fileOutputStream.write(dataBuffer, 0, len);
					fileOutputStream.flush();
				}
			} else {
				file.delete();
				Utils.urlCache.remove(imageUrl);
				handler.sendEmptyMessage(LOAD_IMAGE_FAILED);
			}

		} catch (IOException e) {

			if (file.exists())
				file.delete();

			Utils.urlCache.remove(imageUrl);
			handler.sendEmptyMessage(LOAD_IMAGE_FAILED);
			MLog.e("write Png To Local IOException: " + e.getMessage()
					+ " imgUrl: " + imageUrl);
		} finally {
			try {
				if (fileOutputStream != null)
					fileOutputStream.close();

				if (inputStream != null)
					inputStream.close();
			} catch (IOException e2) {
				MLog.e("write Png To Local IOException: " + e2.getMessage());
			}
			// Each call builds its own client, so its connections are released here whatever the
			// outcome.
			httpClient.getConnectionManager().shutdown();
		}
	}

	private void createPng(File file, Handler handler, String imageUrl) {
		String path = file.toString();

		BitmapFactory.Options options = null;
		Bitmap bitmap = null;
		try {
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true; // 只解析图片边沿，获取宽高
			// With inJustDecodeBounds only the size is read and no pixels are allocated; a file
			// that cannot be decoded leaves outWidth and outHeight at -1.
			BitmapFactory.decodeFile(path, options);

			// When the file is not a decodable image, the failure message is sent.
			if (options.outWidth > 0 && options.outHeight > 0) // 只有不为-1时图片类型才正确
			{
				options.inJustDecodeBounds = false; // 重新置位
				// RGB_565 stores two bytes per pixel, so a 100x100 image takes 20,000 bytes
				// instead of 40,000 with ARGB_8888.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				options.inInputShareable = true;

				bitmap = BitmapFactory.decodeFile(path, options);

				if (bitmap != null) {
					// Caching before posting the message lets a later loadImageBitmap call for
					// this URL return at once.
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					Message message = handler
							.obtainMessage(LOAD_IMAGE_SUCCESSED, bitmap); // 通知更新界面，显示图片
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(LOAD_IMAGE_FAILED);
				}
			} else {
				handler.sendEmptyMessage(LOAD_IMAGE_FAILED);
			}
		} catch (OutOfMemoryError e) {
			MLog.e("create png OutOfMemoryError: " + e.getMessage());
			handler.sendEmptyMessage(LOAD_IMAGE_FAILED);
		} catch (Exception e) {
			MLog.e("create png Exception: " + e.getMessage());
			handler.sendEmptyMessage(LOAD_IMAGE_FAILED);
		}
	}

	/**
	 * 回调接口
	 * 
	 */
	public interface ImageCallback {
		/**
		 * 回调方法
		 * 
		 * @param bitmap
		 * @param imageUrl
		 */
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}

}
