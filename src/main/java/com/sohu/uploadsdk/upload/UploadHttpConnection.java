/*
 * Sends one HTTP POST with caller-supplied headers and body, and returns the response body as
 * text. Any status other than 200 is raised as an IOException, so callers receive a string only
 * for a successful reply. The streams and the connection are released when the call ends, whether
 * it returns or throws.
 */
package com.sohu.uploadsdk.upload;

import com.sohu.uploadsdk.commontool.LogManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

public class UploadHttpConnection {
	public static final String CONNECTION_ERR = "err";
	private String url;

	public UploadHttpConnection(String url) {
		this.url = url;
	}

	public String post(HashMap<String, String> head, byte[] data) throws IOException {
		String message;
		InputStream in = null;
		OutputStream out = null;
		HttpURLConnection conn = null;
		ByteArrayOutputStream temp = null;
		try {
			URL postUrl = new URL(url);
			conn = (HttpURLConnection) postUrl.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setConnectTimeout(10000);

			// add request head
			if (head != null && head.size() > 0) {
				Set<String> keys = head.keySet();
				for (String key : keys) {
					conn.setRequestProperty(key, head.get(key));
				}
			}

			// Headers are applied before connecting, because request properties can't be changed
			// once the connection is established.
			conn.connect();
			// 发送请求参数
			if (data != null && data.length > 0) {
				out = conn.getOutputStream();
				out.write(data);
				out.flush();
			}

			// Reading the status code completes the request and blocks until the server replies.
			int response = conn.getResponseCode(); // 必须，注意此语句
			if (response == HttpURLConnection.HTTP_OK) {
				int len = 0;
				byte[] buffer = new byte[1024];
				// 读取返回数据
				in = conn.getInputStream();
				temp = new ByteArrayOutputStream();
				while ((len = in.read(buffer)) != -1) {
					temp.write(buffer, 0, len);
				}
				// The response bytes are decoded with the platform's default charset.
				message = temp.toString();
			} else {
				throw new IOException(" HttpURLConnection.getResponseCode:" + response);
			}

		} finally {
			if (temp != null) {
				try {
					temp.close();
				} catch (IOException e) {
					LogManager.printStackTrace(e);
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LogManager.printStackTrace(e);
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogManager.printStackTrace(e);
				}
			}
			if (conn != null) {
				conn.disconnect();
			}

		}

		return message;
	}


}
