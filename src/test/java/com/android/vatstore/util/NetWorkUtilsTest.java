/*
 * Runs NetWorkUtils against a loopback HttpServer started fresh for each test. The server records
 * each request's method, path and body and answers "got <path>", with a 404 for /missing and no
 * body for /empty. Every result passes through one OnDataCallBack into a queue. Each test reads an
 * answer before making its next request, so answers cannot be confused. The checks cover GET and
 * POST results under the caller's id, UTF-8 form encoding, the three kinds of failure, and
 * multipart upload with a renamed file.
 */
package com.android.vatstore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vatstore.listenerEx.OnDataCallBack;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetWorkUtilsTest {
	/** What the loopback receiver got last: method, path and body. */
	private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
	/** What the callbacks got: "ok <id> <body>" or "failed <id>". */
	private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
	/**
	 * Blocking queues let the test thread wait for answers whatever thread the callbacks run on.
	 */
	private final OnDataCallBack callBack = new OnDataCallBack() {
		@Override
		public void onCallbackSuccessed(int callBackId, String result) {
			answers.add("ok " + callBackId + " " + result);
		}

		@Override
		public void onCallbackFailed(int callBackId) {
			answers.add("failed " + callBackId);
		}
	};
	private HttpServer receiver;
	private String base;
	private NetWorkUtils net;

	@Before
	public void startReceiver() throws Exception {
		receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		receiver.createContext("/", exchange -> {
			// The whole body is read before answering, so POST and upload bodies are recorded
			// complete.
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String path = exchange.getRequestURI().getPath();
			received.add(exchange.getRequestMethod() + " " + path + "\n" + body);
			// /empty sends length -1, which HttpServer takes as no body; /missing gets status 404
			// but still has a "got" body, so only the status can make it fail.
			byte[] answer = path.equals("/empty") ? new byte[0] : ("got " + path).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, answer.length == 0 ? -1 : answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		receiver.start();
		// Port 0 above picks a free port, so the base URL has to be built from the bound address.
		base = "http://127.0.0.1:" + receiver.getAddress().getPort();
		net = new NetWorkUtils(RuntimeEnvironment.getApplication(), callBack);
	}

	@After
	public void stopReceiver() {
		receiver.stop(0);
	}

	private String answer() throws InterruptedException {
		// Returns null after 15 seconds, so a callback that never comes fails the comparison
		// instead of hanging the test.
		return answers.poll(15, TimeUnit.SECONDS);
	}

	@Test
	public void getAndPostHandTheBodyOnWithTheCallersId() throws Exception {
		net.requestDoGet(base + "/list?page=2", 7);
		// The recorded path leaves out the query, so the answer is "got /list", not one that
		// includes "?page=2".
		assertEquals("ok 7 got /list", answer());

		net.requestDoPost(base + "/form", 8, new ArrayList<NameValuePair>(Arrays.asList(
				new BasicNameValuePair("name", "张三"), new BasicNameValuePair("city", "北京"))));
		assertEquals("ok 8 got /form", answer());
		// Drops the GET's record so the next poll gets the POST.
		received.poll();
		// Names and values are percent-encoded as UTF-8 bytes and joined with & in list order.
		assertEquals("POST /form\nname=%E5%BC%A0%E4%B8%89&city=%E5%8C%97%E4%BA%AC", received.poll());
	}

	@Test
	public void refusedMissingAndEmptyAnswersFail() throws Exception {
		net.requestDoGet(base + "/missing", 1);
		assertEquals("failed 1", answer());
		net.requestDoGet(base + "/empty", 2);
		// An empty body counts as a failure even though the status is 200.
		assertEquals("failed 2", answer());
		// Nothing listens on loopback port 9 in this test, so the POST cannot connect.
		net.requestDoPost("http://127.0.0.1:9/form", 3, new ArrayList<NameValuePair>());
		assertEquals("failed 3", answer());
	}

	@Test
	public void uploadSendsTheFieldsAndTheRenamedFile() throws Exception {
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), "picture bytes".getBytes(StandardCharsets.UTF_8));
		// Taken before the upload, so the number in the renamed file can be checked against it.
		long before = System.currentTimeMillis();
		// Id 9 must come back through the callback passed here.
		net.upload(RuntimeEnvironment.getApplication(), true, base + "/upload", photo.getPath(), "pic",
				"image/jpeg", false, Arrays.asList(new BasicNameValuePair("title", "新品")), callBack, 9);
		assertEquals("ok 9 got /upload", answer());
		String request = received.poll();
		// A field part is its Content-Disposition line, a blank line, the UTF-8 value and a CRLF.
		assertTrue(request, request.contains("Content-Disposition: form-data; name=\"title\"\r\n\r\n新品\r\n"));
		// (?s) lets . cross line breaks. If no filename of the form android<digits>.jpg is
		// present, the whole request is left unchanged and parseLong throws, failing the test.
		String name = request.replaceAll("(?s).*filename=\"(android(\\d+)\\.jpg)\".*", "$2");
		assertTrue(request, Long.parseLong(name) >= before);
		// The file part carries the given content type followed by the file's raw bytes.
		assertTrue(request, request.contains("Content-Type: image/jpeg\r\n\r\npicture bytes\r\n"));

		// fields alone end with the closing boundary too
		net.upload(RuntimeEnvironment.getApplication(), false, base + "/upload", null, null, null, false,
				Arrays.asList(new BasicNameValuePair("title", "新品")), callBack, 11);
		assertEquals("ok 11 got /upload", answer());
		request = received.poll();
		// The boundary string is fixed in this expectation, so changing it in NetWorkUtils breaks
		// this check.
		assertTrue(request, request.endsWith("\r\n\r\n新品\r\n-----------7d4a6d158c9--\r\n"));

		// a file name without an extension can't be renamed: the upload fails
		File noExtension = File.createTempFile("photo", "");
		net.upload(RuntimeEnvironment.getApplication(), true, base + "/upload", noExtension.getPath(), "pic",
				"image/jpeg", false, new ArrayList<NameValuePair>(), callBack, 10);
		// The failure arrives through the callback under id 10 rather than as an exception.
		assertEquals("failed 10", answer());
	}
}
