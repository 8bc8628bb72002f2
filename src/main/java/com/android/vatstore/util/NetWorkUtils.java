/*
 * Sends HTTP requests on a fresh background thread per call and hands the response body to an
 * OnDataCallBack under a caller-chosen id. requestDoGet and requestDoPost use the Apache client
 * with ten-second connect and read timeouts and report to the callback given at construction.
 * upload writes a multipart body by hand over HttpURLConnection. In every method an empty result
 * string, whether from an exception, a non-200 status or an empty body, becomes onCallbackFailed.
 * Callbacks run on the worker thread, so a listener that touches views must post back to the UI
 * thread itself.
 */
package com.android.vatstore.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.vatstore.listenerEx.OnDataCallBack;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class NetWorkUtils {
	String TAG = "NetWorkUtils";
	Context mContext;
	OnDataCallBack mCallBack;
	/**
	 * Separates the multipart parts; the Content-Type header and every part delimiter must use
	 * this same value.
	 */
	private static final String BOUNDARY = "---------" + "7d4a6d158c9";
	private static final String MULTIPART_FORM_DATA = "multipart/form-data";
	private static final String ENCODE_UTF_8 = "utf-8";
	private static final int HTTP_REQUEST_SUCCESS = 200;

	public NetWorkUtils(Context mContext, OnDataCallBack callBack) {
		this.mContext = mContext;
		this.mCallBack = callBack;
	}

	public void requestDoGet(final String url, final int callBackId) {
		Thread mThread = new Thread() {
			@Override
			public void run() {
				// Background priority keeps the request from competing with the UI thread for CPU.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				HttpClient mClient = new DefaultHttpClient();
				// 请求超时
				mClient.getParams().setIntParameter(
						HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
				// 读取超时
				mClient.getParams().setIntParameter(
						HttpConnectionParams.SO_TIMEOUT, 10000);
				HttpGet httpGet = new HttpGet(url);

				HttpResponse httpResponse;
				String result = "";
				try {
					httpResponse = mClient.execute(httpGet);
					// Any other status leaves result empty, which is reported below as a failure.
					if (httpResponse != null
							&& httpResponse.getStatusLine().getStatusCode() == HTTP_REQUEST_SUCCESS) {
						result = EntityUtils.toString(httpResponse.getEntity());
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Each request creates its own client, so shutting down its connection manager
				// here frees its connections on both the success and the error path.
				mClient.getConnectionManager().shutdown();
				MLog.i("----" + url + "\n" + "doget: " + result);
				// A 200 response with an empty body is treated the same as an error.
				if (TextUtils.isEmpty(result)) {
					mCallBack.onCallbackFailed(callBackId);
				} else {
					mCallBack.onCallbackSuccessed(callBackId, result);
				}
			}
		};
		mThread.start();
	}

	public void requestDoPost(final String url, final int callBackId,
			final ArrayList<NameValuePair> params) {
		Thread mThread = new Thread() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				HttpClient mClient = new DefaultHttpClient();
				mClient.getParams().setIntParameter(
						HttpConnectionParams.CONNECTION_TIMEOUT, 10000);// 请求超时
				mClient.getParams().setIntParameter(
						HttpConnectionParams.SO_TIMEOUT, 10000);// 读取超时
				HttpPost httpPost = new HttpPost(url);
				HttpResponse httpResponse;
				String result = "";
				try {
					// Encodes params as application/x-www-form-urlencoded in UTF-8, e.g. a=1 and
					// b=x y become a=1&b=x+y.
					UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
							params, "UTF-8");
					httpPost.setEntity(urlEncodedFormEntity);
					httpResponse = mClient.execute(httpPost);

					if (httpResponse != null
							&& httpResponse.getStatusLine().getStatusCode() == HTTP_REQUEST_SUCCESS) {
						result = EntityUtils.toString(httpResponse.getEntity());
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mClient.getConnectionManager().shutdown();

				Log.i(TAG, "post result:" + result);
				if (TextUtils.isEmpty(result)) {
					mCallBack.onCallbackFailed(callBackId);
				} else {
					mCallBack.onCallbackSuccessed(callBackId, result);
				}
			}
		};
		mThread.start();
	}

	 /**
	  * Builds a multipart/form-data POST. Each pair in fields becomes a text part. When withFile is
	  * true, one file part from pathName follows, compressed by Utils.getCompressImage when big
	  * and read raw otherwise. Results go to the callBack argument, not mCallBack.
	  */
	 public void upload(final Context mContext,final boolean withFile,final String url, final String pathName,final String fileField,final String fileMimeType,final boolean big, final List<NameValuePair> fields, final OnDataCallBack callBack,final int id) {
		 Thread mThread = new Thread() {
				@Override
				public void run() {
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					
					HttpURLConnection con = null;
					DataOutputStream os = null;
					String boundary = BOUNDARY;
					FileInputStream fis = null;
					InputStream is = null;
					String result="";
					try {
						URL uploadUrl = new URL(url);
				
						con = (HttpURLConnection) uploadUrl.openConnection();
						con.setDoInput(true);
						con.setDoOutput(true);
						con.setUseCaches(false);
						con.setRequestMethod("POST"); 
						con.setRequestProperty("Connection","Keep-Alive");     
						con.setRequestProperty("Charset","UTF-8");
						con.setRequestProperty("Content-Type",MULTIPART_FORM_DATA + "; boundary=" + boundary);
						os = new DataOutputStream(con.getOutputStream());
						byte[] fileBytes = null;
						StringBuffer sb = new StringBuffer();
						// Each part is "--" plus the boundary, CRLF, the Content-Disposition
						// header, a blank line, the value and a CRLF. fields must not be null.
						for (int i = 0; i < fields.size(); i++) {

							sb.append("--");
							sb.append(boundary);
							sb.append("\r\n");
							sb.append("Content-Disposition: form-data; name=\""+fields.get(i).getName()+"\"\r\n\r\n");	
							sb.append(fields.get(i).getValue());
							sb.append("\r\n");
						}						
						// All text parts go out in one write before any file part, so the fields
						// appear in the body in list order.
						os.write(sb.toString().getBytes(ENCODE_UTF_8));
						Log.v(TAG, url+"|"+sb.toString());
						if(withFile){
						File file = new File(pathName);
						if(big) {
							// When big is true, the bytes sent are whatever Utils.getCompressImage
							// returns for the path, not the file's own contents.
							fileBytes = Utils.getCompressImage(pathName);

						} else {
							 fis = new FileInputStream(file);
							 FileChannel channel = fis.getChannel();
							 // Maps the whole file read-only, then copies it into an array sized
							 // by file.length() cast to int.
							 MappedByteBuffer buffer = channel.map(  
								        FileChannel.MapMode.READ_ONLY, 0, file.length());
							 	fileBytes = new byte[(int) file.length()];
			                    buffer.get(fileBytes);
						}
						String fileName=file.getName();

						// Only the extension of the local name is kept: photo.jpg becomes android
						// plus the current milliseconds plus .jpg, e.g. android1234.jpg. A name
						// without a dot makes substring throw, and the catch turns that into a
						// failure callback.
						fileName = "android"+System.currentTimeMillis()+ fileName.substring(fileName.lastIndexOf(".")) ;
						StringBuffer fileHeader = new StringBuffer();					
						fileHeader.append("--");
						fileHeader.append(boundary);
						fileHeader.append("\r\n");
						fileHeader.append("Content-Disposition: form-data; name=\""+fileField+"\"; filename=\"" + fileName + "\"\r\n");
						// The blank line after Content-Type separates the part headers from the
						// raw file bytes written next.
						fileHeader.append("Content-Type: "+fileMimeType+"\r\n\r\n");
						os.write(fileHeader.toString().getBytes(ENCODE_UTF_8));
						os.write(fileBytes);
						os.write("\r\n".getBytes(ENCODE_UTF_8));

						Log.v(TAG, "" +fileHeader.toString());
						}
						// The closing boundary ends the body with or without a file part.
						final byte[] end_data = ("--"+boundary+"--" + "\r\n").getBytes(ENCODE_UTF_8);
						os.write(end_data);
						os.flush();
						// getResponseCode completes the request and blocks until the status
						// arrives; a non-200 status throws, so the catch skips reading and result
						// stays empty.
						int res = con.getResponseCode();
						if (res == HTTP_REQUEST_SUCCESS) {
							is = con.getInputStream();
						} else {
							throw new RuntimeException("request failed");
						}
						byte[] buf = new byte[1024];
						int len = 0;
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Gathers the whole body before decoding it as UTF-8, so multibyte
						// characters are never split across buffer boundaries.
						while ((len = is.read(buf)) > 0) {
							baos.write(buf, 0, len);
						}
						result = new String(baos.toByteArray(), ENCODE_UTF_8);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if (fis != null) {
								fis.close();
							}
							if (is != null) {
								is.close();
							}
							if (os != null) {
								os.close();
							}
						} catch (Exception e2) {
						}
						// Close errors above are swallowed, so the connection is still released
						// and the callback still fires.
						if (con != null) {
							con.disconnect();
						}

						// Reporting from finally gives exactly one callback per upload, whether
						// the body was read or an exception was caught.
						if (TextUtils.isEmpty(result)) {
							callBack.onCallbackFailed(id);
						} else {
							callBack.onCallbackSuccessed(id, result);
						}
					}
				}
		 };
		 mThread.start();
	 }
}
