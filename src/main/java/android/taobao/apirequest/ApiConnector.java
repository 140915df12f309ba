/*
 * Does the network work behind ApiRequestMgr. syncConnect picks the URL: the spec's getApiUrl when
 * a spec is given, otherwise the raw url. connect then performs the GET and streams the body into
 * memory or into the download file. Afterwards syncConnect turns failures into negative codes,
 * closes the file and runs the spec's parser. The cancelled flag is shared with whichever thread
 * calls cancel, and it is checked after every chunk that is read. The FileOutputStream belongs to
 * this object and is closed at the end of syncConnect whatever happens.
 */
package android.taobao.apirequest;

import android.taobao.util.TaoLog;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * Runs one ApiRequestMgr request: a GET of the URL (redirects followed, gzip undone), the body kept
 * in the result or, for a download, appended to the file (asking only for the missing range), the
 * progress (bytes received of Content-Length, -1 if unknown) and the result told to the callback.
 */
public class ApiConnector {
	/**
	 * Serves as both the connect timeout and the read timeout, in milliseconds; a stalled read
	 * throws an IOException, which becomes result code -1.
	 */
	static final int TIMEOUT = 15000;

	final String url;
	final ApiRequestSpec request;
	final ResultCallback callback;
	final FileOutputStream out;
	/**
	 * Volatile because cancel is called from a different thread than the one running connect.
	 */
	volatile boolean cancelled;

	ApiConnector(String url, ApiRequestSpec request, ResultCallback callback, FileOutputStream out) {
		this.url = url;
		this.request = request;
		this.callback = callback;
		this.out = out;
	}

	void cancel() {
		cancelled = true;
	}

	/**
	 * The result code is the HTTP status, -1 when the connection failed, -2 for a bad URL, -3 when
	 * cancelled. For a request with a parser, data is its value of the body (of an empty array when
	 * the request failed).
	 */
	public ApiResult syncConnect() {
		ApiResult result;
		try {
			// A spec's URL wins over url, which is why ApiRequestMgr passes null for url whenever
			// it gives a spec.
			result = connect(request != null ? request.getApiUrl() : url);
		} catch (RequestException e) {
			result = new ApiResult(-2, e.getMessage(), null);
		} catch (ConnectionException e) {
			result = new ApiResult(-1, e.getMessage(), null);
		} finally {
			// The file is closed here rather than in connect so that it is also closed when
			// connect throws or returns early on cancel.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// A spec's parser always runs, even after a failure or a cancel, and then gets an empty
		// array rather than null, so it must handle a zero-length body.
		if (request != null)
			result.data = request.syncPaser(result.isSuccess() ? result.bytedata : new byte[0]);
		return result;
	}

	private ApiResult connect(String target) throws RequestException, ConnectionException {
		URL u;
		try {
			u = new URL(target);
		} catch (MalformedURLException e) {
			throw new RequestException(this, "bad url: " + target);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Accept-Encoding", "gzip");
			// The file was opened for append, so the channel position equals the bytes already on
			// disk; e.g. a 1000-byte partial file asks for "bytes=1000-".
			long offset = out != null ? out.getChannel().position() : 0;
			if (offset > 0)
				conn.setRequestProperty("Range", "bytes=" + offset + "-");
			int code = conn.getResponseCode();
			TaoLog.Logd("TaoSdk.ApiRequest", code + " " + target);
			// For an error status getInputStream throws, so the body is read from getErrorStream,
			// which may be null when there is no body.
			InputStream raw = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			// Counting sits below the gzip layer, so progress compares compressed bytes received
			// with Content-Length, which also counts the compressed body.
			CounterInputStream counter = raw == null ? null : new CounterInputStream(raw);
			InputStream in = counter;
			if (in != null && "gzip".equalsIgnoreCase(conn.getContentEncoding()))
				in = new GZIPInputStream(in);
			OutputStream sink = new ByteArrayOutputStream();
			// Only a 2xx answer goes into the file; an error page is kept in memory and never
			// written into the download.
			if (out != null && code >= 200 && code < 300) {
				// A 200 instead of 206 means the server sent the whole file from the start, so the
				// old partial content is dropped first; e.g. 1000 bytes on disk plus a 200 answer
				// leaves a file holding only the new body.
				if (code != HttpURLConnection.HTTP_PARTIAL)
					out.getChannel().truncate(0);
				sink = out;
			}
			int total = conn.getContentLength();
			if (in != null) {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					// Checked after each read, so a cancel takes effect at the next chunk, and
					// that chunk's bytes are not written.
					if (cancelled)
						return new ApiResult(-3, "cancelled", null);
					sink.write(buffer, 0, n);
					if (callback != null)
						callback.onProgress(target, counter.bytesRead, total);
				}
				in.close();
			}
			// A file download returns no body here; the ApiResult constructor turns the null into
			// an empty array.
			byte[] body = sink instanceof ByteArrayOutputStream ? ((ByteArrayOutputStream) sink).toByteArray() : null;
			return new ApiResult(code, conn.getResponseMessage(), body);
		} catch (IOException e) {
			// Any IO failure, including a timeout or a bad gzip header, reaches the caller of
			// syncConnect as code -1.
			throw new ConnectionException(this, String.valueOf(e));
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** Hands the result to the callback unless the request was cancelled. */
	void notifyDataArrive(ApiResult result) {
		if (!cancelled && callback != null)
			callback.onDataArrive(result);
	}
}
