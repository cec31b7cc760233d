/*
 * Fetches a URL with a GET request and writes the body into the public Downloads directory under
 * the URL's last path segment, reporting progress to an UpdateProcess after every chunk. It
 * returns 0 only when the server answered 200 and the whole stream was copied. No active network,
 * any other status, a malformed URL or an I/O error all return 1. Streams and the connection are
 * closed in finally, which also runs after the success return.
 */
package com.sylerix.sdk.updatesdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.SocketAddress;
import java.net.URL;

/**
 * 使用HttpUrlConnection下载
 * 
 */
public class HttpDownloader {
	public static int downApkFile(Context context, String urlStr, UpdateProcess process) {
		InputStream inputStream = null;
		HttpURLConnection urlConn = null;
		FileOutputStream output = null;
		try {
			URL url = new URL(urlStr);
			ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = conMgr.getActiveNetworkInfo();
			if ((activeNetInfo != null) && activeNetInfo.isAvailable()) {
				// Only mobile connections consult the system default proxy; other network types
				// connect directly.
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					String proxyHost = Proxy.getDefaultHost();
					// getDefaultPort gives -1 when no proxy is set, and that or a null host
					// selects a direct connection.
					int port = Proxy.getDefaultPort();
					// 没有代理服务器的情况下
					if (proxyHost == null || port == -1) {
						urlConn = (HttpURLConnection) url.openConnection();
					}
					// 有代理服务器的情况下
					else {
						SocketAddress addr = new InetSocketAddress(proxyHost, port);
						// 系统代理是 HTTP 代理, https 经它隧道转发
						java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, addr);
						urlConn = (HttpURLConnection) url.openConnection(proxy);
					}
				} else {
					urlConn = (HttpURLConnection) url.openConnection();
				}
				/** 设置保持连接 */
				urlConn.setRequestProperty("Connection", "Keep-Alive");
				urlConn.setRequestProperty("Charset", "UTF-8");
				// Connect timeout is 2*60*1000 = 120000 ms and read timeout 10*60*1000 = 600000
				// ms; a stall longer than these throws and the method returns 1.
				urlConn.setConnectTimeout(2 * 60 * 1000);
				urlConn.setReadTimeout(10 * 60 * 1000);
				urlConn.setRequestProperty("Accept-Encoding", "gzip, deflate");
				urlConn.setRequestMethod("GET");

				urlConn.connect();
				int responseCode = urlConn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					// 获取文件名
					String nameString = urlStr.substring(urlStr.lastIndexOf('/') + 1);
					/** 保存到公共下载目录 */
					File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
					// An existing file with the same name is overwritten by the FileOutputStream.
					File file = new File(directory, nameString);

					output = new FileOutputStream(file);
					inputStream = urlConn.getInputStream();

					// 获取文件总长度
					int length = urlConn.getContentLength();

					// Example: a 2500-byte body might arrive as reads of 1024, 1024 and 452 bytes,
					// giving callbacks with 1024, 2048 and 2500 downloaded.
					byte[] buf = new byte[1024];
					int count = 0;
					int downloaded = 0;

					// read returns -1 at end of stream, which ends the loop.
					while ((count = inputStream.read(buf)) > 0) {
						output.write(buf, 0, count);
						output.flush();
						downloaded = downloaded + count;
						// length is -1 when the server sends no Content-Length, and that value is
						// passed on unchanged as totalSize.
						process.onProgressUpdate(downloaded, length);
					}
					inputStream.close();
					output.flush();
					output.close();

					return 0;
				}
			}
			// Reached when there is no usable network or the status is not 200.
			return 1;
		} catch (MalformedURLException e) {
			Log.e("down fail", "update file", e);
		} catch (IOException e) {
			Log.e("down fail", "update file", e);
		} finally {
			// Close errors are ignored so that disconnect still runs.
			try {
				if (output != null) {
					output.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
			}
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		/** 下载失败 */
		return 1;
	}
}
