/*
 * Sends HTTP requests and reads or discards their responses by two routes: a shared Apache
 * HttpClient (used by the two download methods and fetchString) and plain HttpURLConnection (used
 * by fetchResource through openRangeConnection and openConnection). The HttpClient is a lazily
 * built static shared by all callers; getHttpClient and shutdownClient both lock HttpUtils.class,
 * and after a shutdown the next request builds a fresh client. normalizeUrl escapes a URL before
 * either route opens it. Two helpers append a request's URL and status to a log file on external
 * storage.
 */
package com.sohu.netlib;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

import com.sohu.netlib.util.Logger;
import com.sohu.netlib.util.StringUtils2;

/**
 * @Description 网络请求类
 */
public class HttpUtils {

	private static final String TAG = "HttpUtils";

	/**
	 * Status values returned by executeDownload; any other returned value is the HTTP status code
	 * of a response that was neither 200 nor 206.
	 */
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAILURE = -1;

	private static final int BUFFER_SIZE = 1024;

	/**
	 * Built on first use by getHttpClient and reset to null by shutdownClient; only touched while
	 * holding the HttpUtils.class lock.
	 */
	private static HttpClient client;

	/**
	 * The first constant is the wait for a pooled connection. The next two are the HttpClient
	 * connect and socket timeouts. The last two are the connect and read timeouts for
	 * HttpURLConnection. All are in milliseconds.
	 */
	private static final int CONN_MANAGER_TIMEOUT = 4000;
	private static final int PARAM_CONNECT_TIMEOUT = 8000;
	private static final int PARAM_SO_TIMEOUT = 8000;
	private static final int MAX_TOTAL_CONNECTIONS = 1;
	private static final int URL_CONNECT_TIMEOUT = 8000;
	private static final int URL_READ_TIMEOUT = 4000;
	private static final int FILE_BUFFER_SIZE = 1024;

	private HttpUtils() {

	}

	/**
	 * GET请求，from大于0时附带Range参数
	 */
	public static int download(String url, int from, boolean isShowConnectTime) {
		// GET route: executeDownload builds the form pairs, but only the POST branch attaches them
		// as the body.
		return executeDownload(true, url, from, null, isShowConnectTime);
	}

	/**
	 * POST请求，附带请求参数
	 */
	public static int downloadWithParams(String url, int from,
			List<NameValuePair> params, boolean isShowConnectTime) {
		return executeDownload(false, url, from, params, isShowConnectTime);
	}

	/**
	 * 执行请求并读取返回内容
	 * 
	 * @return 成功为0，失败为-1，非200/206时返回状态码
	 */
	private static int executeDownload(boolean useGET, String url, int from,
			List<NameValuePair> params, boolean isShowConnectTime) {
		// Start time for the elapsed log at the end; the early return for a non-200/206 status
		// skips that log.
		long beforeTime = System.currentTimeMillis();

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// A positive offset is sent as a form pair named Range, not as a header; from=100 gives
		// the value "100-".
		if (from > 0) {
			nvps.add(new BasicNameValuePair("Range", from + "-"));
		}
		if (params != null) {
			for (NameValuePair nvp : params) {
				nvps.add(nvp);
			}
		}

		int ret = RESULT_FAILURE;
		InputStream is = null;
		try {
			// Pairs are URL-encoded as UTF-8; this entity becomes the request body only when
			// useGET is false.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
			HttpUriRequest request;
			if (useGET) {
				request = new HttpGet(url);
			} else {
				request = new HttpPost(url);
				((HttpPost) request).setEntity(entity);
			}
			// The flag only adds a Keep-Alive header; the elapsed time is logged whether or not it
			// is set.
			if (isShowConnectTime) {
				request.setHeader("Connection", "Keep-Alive");
			}
			HttpResponse response = getHttpClient().execute(request);

			int resCode = response.getStatusLine().getStatusCode();

			Logger.debug(TAG, "resCode:" + resCode + ", ok:" + HttpStatus.SC_OK
					+ ", pc:" + HttpStatus.SC_PARTIAL_CONTENT);
			// Only 200 and 206 read the body; any other code aborts the request and is returned as
			// is, so a 404 yields 404 rather than RESULT_FAILURE.
			if ((resCode == HttpStatus.SC_OK)
					|| (resCode == HttpStatus.SC_PARTIAL_CONTENT)) {
				is = response.getEntity().getContent();

				byte[] buffer = new byte[BUFFER_SIZE];
				ret = RESULT_SUCCESS;
				// Only URLs containing this path have their reply checked; for any other URL the
				// body is drained and dropped.
				boolean isDeviceAdd = StringUtils2.isNotBlank(url)
						&& url.contains("/v4/chase/device/add.json");// 关注添加device动态接口
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				// The body is read in 1024-byte chunks; it is kept only for the device-add URL
				// and discarded otherwise. Only the device-add URL below can turn a 200 or 206
				// into failure; every other URL succeeds once the stream ends.
				for (int readCount; (readCount = is.read(buffer, 0,
						BUFFER_SIZE)) != -1;) {
					if (isDeviceAdd) {
						body.write(buffer, 0, readCount);
					}
				}
				if (isDeviceAdd) {
					try {
						// The whole body is parsed as one JSON object. A body that throws
						// while parsing counts as failure.
						JSONObject jo = new JSONObject(new String(
								body.toByteArray()));
						// The data field is read as a string and parsed again, so it must hold a
						// JSON object in text form; any result other than SUCCESS turns the call
						// into a failure.
						if (jo != null && jo.has("data")) {
							JSONObject joData = new JSONObject(
									jo.optString("data"));
							if (joData != null && joData.has("result")) {
								String result = joData
										.getString("result");
								Logger.debug(TAG,
										"attention add device :::"
												+ result);
								if (!"SUCCESS".equals(result)) {
									ret = RESULT_FAILURE;
								}
							}
						}
						// Missing "data" or "result" fields count as success.
					} catch (Exception e) {
						ret = RESULT_FAILURE;
					}
				}
			} else {
				request.abort();
				return resCode;
			}
		} catch (ConnectTimeoutException e) {
			Logger.error(TAG, e.toString());
			ret = RESULT_FAILURE;
		} catch (UnsupportedEncodingException e) {
			Logger.error(TAG, e.toString());
			ret = RESULT_FAILURE;
		} catch (ClientProtocolException e) {
			Logger.error(TAG, e.toString());
			ret = RESULT_FAILURE;
		} catch (IOException e) {
			Logger.error(TAG, e.toString());
			ret = RESULT_FAILURE;
		} catch (Exception e) {
			Logger.error(TAG, e.toString());
			ret = RESULT_FAILURE;
		} finally {
			// Runs on every path, including the early status-code return, where the stream is
			// still null.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Logger.debug(TAG, e.toString());
				}
			}
		}
		long afterTime = System.currentTimeMillis();
		long timeCount = afterTime - beforeTime;
		Logger.debug(TAG, "execute elapsed " + timeCount + " ms");
		return ret;
	}

	/**
	 * HTTP/1.1 with UTF-8 content and header charset and Expect: 100-continue. The pool allows
	 * MAX_TOTAL_CONNECTIONS + 1 = 2 connections, so at most two requests run at once and a third
	 * waits up to 4000 ms for a free connection.
	 */
	private static HttpParams createHttpParams() {
		final HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpProtocolParams.setHttpElementCharset(params, HTTP.UTF_8);

		ConnManagerParams.setTimeout(params, CONN_MANAGER_TIMEOUT);
		ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS + 1);
		HttpConnectionParams.setConnectionTimeout(params,
				PARAM_CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, PARAM_SO_TIMEOUT);

		return params;
	}

	private static SchemeRegistry createSchemeRegistry() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Plain sockets on port 80 for http and the library's default SSL factory on port 443 for
		// https; other schemes cannot be executed.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		return schemeRegistry;
	}

	/**
	 * Static synchronized, so it holds the same lock as shutdownClient and a client cannot be
	 * created while another thread is shutting one down.
	 */
	private synchronized static HttpClient getHttpClient() {
		if (client == null) {
			HttpParams params = createHttpParams();
			SchemeRegistry schemeRegistry = createSchemeRegistry();
			ClientConnectionManager cm = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			client = new DefaultHttpClient(cm, params);
		}
		return client;
	}

	public static void shutdownClient() {
		synchronized (HttpUtils.class) {
			if (client != null && client.getConnectionManager() != null) {
				// Closes pooled connections, which fails requests still running on them. Setting
				// the field to null below makes the next getHttpClient call build a new client.
				client.getConnectionManager().shutdown();
			}
			client = null;
		}
	}

	public static String normalizeUrl(String urlString) {
		URL url = null;
		try {
			// Parsing as URL first rejects strings with no valid protocol; those fall to the
			// catch, and the input is returned unchanged.
			url = new URL(urlString);
			try {
				url = new URI(urlString).toURL();
			} catch (URISyntaxException e) {
				url = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(),
						url.getPort(), url.getPath(), url.getQuery(), url.getRef())
						.toURL();
			}
		} catch (MalformedURLException e) {
			Logger.printStackTrace(e);
		} catch (URISyntaxException e) {
			Logger.printStackTrace(e);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		// If the rebuild throws, url still holds the first parse, so its string form is returned;
		// url is null only when the first parse failed.
		return url != null ? url.toString() : urlString;
	}

	/**
	 * 获得网络资源
	 * 
	 * @param url
	 *            请求的资源地址
	 * @return 下载状态
	 */
	public static int fetchResource(String url) {
		BufferedInputStream bis = null;
		int result = -1;

		url = normalizeUrl(url);
		// Offset -1 means no Range header is set. A null result means opening or connecting
		// failed, and the method returns -1.
		HttpURLConnection conn = openRangeConnection(url, -1, -1);
		if (conn != null) {
			int resourceSize = 0;
			try {
				int resCode = conn.getResponseCode();
				Logger.debug(TAG, "getInternetResource, rescode:" + resCode);

				// For a non-200/206 code, 304 yields 0 and every other code, 404 included, yields
				// -1.
				if (!(resCode == HttpURLConnection.HTTP_OK || resCode == HttpURLConnection.HTTP_PARTIAL)) {
					Logger.debug(TAG, "fetchInternetResource  failed, rescode = "
							+ resCode);
					conn.disconnect();

					if (resCode == HttpURLConnection.HTTP_NOT_FOUND) {
					} else if (resCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
						result = 0;
					}
					return result;
				}

				bis = new BufferedInputStream(conn.getInputStream());
			} catch (IOException e) {
				Logger.debug(TAG, e.toString());
				conn.disconnect();
				return result;
			}

			// The size is only worked out; it does not limit the read loop below, which runs until
			// the stream ends.
			int remain = conn.getContentLength();
			if (remain != -1 || !isChunked(conn)) {
				resourceSize = remain;
			} else {
				resourceSize = conn.getHeaderFieldInt("Accept-Length", -1);
			}

			if (resourceSize > 0) {
				remain += 0;
			}

			byte[] buffer = new byte[1024];
			int totalWritten = 0;
			int readResult = 0;
			// retrieve the data from sever.
			try {
				// The content is counted and thrown away. Reaching end of stream gives 0 and an
				// IOException gives -1. An interrupt during the 10 ms wait ends the loop early and
				// still gives 0.
				while (true) {
					int readCount = bis.read(buffer, 0, buffer.length);
					if (readCount == -1) {
						break;
					}
					totalWritten += readCount;

					if (readCount == 0) {
						// There is no data received. Try to wait one interval
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
			} catch (IOException e) {
				readResult = -1;
			} finally {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
			conn.disconnect();
			result = readResult;
		}
		return result;
	}

	private static boolean isChunked(HttpURLConnection conn) {
		return "chunked"
				.equalsIgnoreCase(conn.getHeaderField("Transfer-Encoding"));
	}

	/**
	 * 指定超时时间
	 */
	public static HttpURLConnection openConnection(final String url,
			final long offset, final InetSocketAddress proxy) {
		int connectCount = 1;
		HttpURLConnection conn = null;
		if (url != null) {
			// connectCount is 1, so there is a single attempt. On success, continue skips the
			// reset below; after an exception conn is set to null and the loop ends.
			for (int i = 0; i < connectCount && conn == null; ++i) {
				try {
					URL u = new URL(url);
					if (proxy == null) {
						conn = (HttpURLConnection) u.openConnection();
					} else {
						conn = (HttpURLConnection) u
								.openConnection(new Proxy(Proxy.Type.HTTP,
										proxy));
						conn.setDoInput(true);
					}
					// offset=500 sends "RANGE: bytes=500-". The connection is configured but not
					// connected; the caller connects.
					if (offset > 0) {
						conn.setRequestProperty("RANGE", "bytes=" + offset
								+ "-");
					}

					conn.setConnectTimeout(URL_CONNECT_TIMEOUT);
					conn.setReadTimeout(URL_READ_TIMEOUT);
					continue;
				} catch (Exception e) {
					Logger.debug(TAG, e.toString());
				}
				conn = null;
			}
			return conn;
		} else {
			throw new NullPointerException("parameter url is null!");
		}
	}

	/**
	 * range主要为下载使用
	 * 
	 * @param length
	 *            需要下载的长度，小于等于0代表到文件末尾
	 */
	private static HttpURLConnection openRangeConnection(final String url,
			final long offset, final long length) {
		/**
		 * 获取连接
		 */
		HttpURLConnection connection = openConnection(url, offset, null);
		if (connection != null) {
			// A negative offset sends no Range. offset=100 with length=50 sends "bytes=100-149"
			// (last byte is offset + length - 1). Length <= 0 with a positive offset sends
			// "bytes=100-", replacing the same header set by openConnection.
			if (offset >= 0) {
				if (length <= 0) {
					if (offset > 0) {
						connection.setRequestProperty("RANGE", "bytes="
								+ offset + "-");
					}
				} else {
					connection.setRequestProperty("RANGE", "bytes=" + offset
							+ "-" + (offset + length - 1));
				}
			}
			try {
				// Any connect failure is logged and turned into a null return, so callers test for
				// null rather than catch.
				connection.connect();
			} catch (Exception e) {
				Logger.debug(TAG, e.toString());
				connection = null;
			}
		}
		return connection;
	}

	/**
	 * Returns the whole body as text, or null on a non-200/206 status, a missing stream, or a
	 * protocol or I/O error.
	 */
	public static String fetchString(String url) {
		String result = null;
		HttpGet method = null;
		BufferedReader rd = null;
		url = normalizeUrl(url);
		StringBuffer temp = new StringBuffer();

		try {
			method = new HttpGet(url);
			HttpResponse response = getHttpClient().execute(method);
			int resCode = response.getStatusLine().getStatusCode();
			Logger.debug(TAG, "resCode:" + resCode + ", ok:" + HttpStatus.SC_OK
					+ ", pc:" + HttpStatus.SC_PARTIAL_CONTENT);

			if ((resCode != HttpStatus.SC_OK && resCode != HttpStatus.SC_PARTIAL_CONTENT)) {
				method.abort();
				return null;
			}
			InputStream is = response.getEntity().getContent();
			if (is == null) {
				return null;
			}
			// No charset is given, so bytes are decoded with the platform default charset. Closing
			// this reader in finally also closes the response stream.
			rd = new BufferedReader(new InputStreamReader(is));
			char[] buffer = new char[BUFFER_SIZE];
			int readCount = 0;

			while ((readCount = rd.read(buffer)) > 0) {
				temp.append(new String(buffer, 0, readCount));
			}
			result = temp.toString();

		} catch (ClientProtocolException e) {
			Logger.printStackTrace(e);
		} catch (IOException e) {
			Logger.printStackTrace(e);
		} finally {
			if (rd != null) {
				try {
					rd.close();
				} catch (IOException e) {
					Logger.printStackTrace(e);
				}
			}
		}

		return result;
	}

	/**
	 * 测试用
	 */
	private static void saveBdStatLog(File logFile, String url, int responseCode) {
		// url must be non-null whenever logFile is. Only URLs containing this exact prefix are
		// logged. Each call appends one block with the URL, response code and local time.
		if (logFile != null
				&& url.contains("http://api.stats.example/mobile_stat/stat/bdstat.json?api_key=")) {
			Logger.debug(TAG, "testdemo, url=" + url);

			try {
				Logger.debug(TAG, "testdemo, saveBDStatTestLog...");
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String urlMsg = "url=" + url;
				String endTime = df.format(new Date());
				FileWriter fw = new FileWriter(logFile, true);
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write("\n\n" + urlMsg + "\n\nresponseCode=" + responseCode
						+ "\n\nend time: " + endTime + "\n\n");
				bw.close();
			} catch (IOException e) {
				Logger.printStackTrace(e);
			}
		}
	}

	/**
	 * 测试用
	 */
	public static File getTestLogFile() {
		File testLog = null;
		// Returns null when external storage is not mounted, which makes saveBdStatLog skip
		// writing.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdCard = Environment.getExternalStorageDirectory();
			testLog = new File(sdCard, "app_test_file.txt");
		}

		return testLog;
	}
}
