/*
 * Downloads one URL to a file in a background task: doInBackground opens an HTTP GET through
 * HttpConnection and copies the body to path/fileName in chunks, reporting each chunk's byte count
 * to FileDownloadIF.progress. onPostExecute then passes the success flag, path and file name to
 * FileDownloadIF.isOk on the main thread. A non-200 status or any exception makes the result
 * false.
 */
package com.dralaro.data;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FileDownloadTolls extends AsyncTask<Void, Void, Boolean> {

	private FileDownloadIF fileDownloadIF;
	private String path,fileName,urlStr;
	/**
	 * Created in HttpConnection and kept in a field so the finally block in doInBackground can
	 * shut its connection manager down after the streams are closed.
	 */
	private HttpClient client;

	public FileDownloadTolls(String urlStr, String path, String fileName,FileDownloadIF fileDownloadIF) {
		this.urlStr = urlStr;
		this.path = path;
		this.fileName = fileName;
		this.fileDownloadIF = fileDownloadIF;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean b = false;
		FileOutputStream fileOutputStream = null;
		InputStream is = null;
		try {
			is = HttpConnection(urlStr);
			if (is != null) {
				File file = new File(path, fileName);
				fileOutputStream = new FileOutputStream(file);
				// progress receives the bytes read by this call, up to 17408, not a running total
				// or a percentage, and it is called on the background thread.
				byte[] buf = new byte[17408];
				int ch = -1;
				while ((ch = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
					fileDownloadIF.progress(ch);
				}
			}
			if (fileOutputStream != null) {
				fileOutputStream.flush();
				fileOutputStream.close();
			}
			// Reached only when nothing above threw; a non-200 response throws from HttpConnection
			// and ends in the catch with false.
			b = true;
		} catch (Exception e) {
			b = false;
		} finally {
			try {
				if (is != null)
					is.close();
				if (fileOutputStream != null)
					fileOutputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (client != null)
				client.getConnectionManager().shutdown();
		}
		return b;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		fileDownloadIF.isOk(result, path, fileName);
	}

	private InputStream HttpConnection(String Url) throws Exception {
		HttpParams httpParams = new BasicHttpParams();
		
		// Three seconds to connect and thirty seconds between reads, both in milliseconds.
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		
		client = new DefaultHttpClient(httpParams);
		HttpGet http = new HttpGet(Url);
		HttpResponse response = client.execute(http);
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new Exception("HTTP " + response.getStatusLine().getStatusCode());
		}
		return response.getEntity().getContent();
	}

	public interface FileDownloadIF {
		void isOk(boolean isOk, String path, String fileName);
		void progress(int progress);
	}

}
