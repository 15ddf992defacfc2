package com.ralvetro.base.platform;

import com.ralvetro.base.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.Date;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Lazily created single instance that keeps the app's log file in its files directory and sends
 * it to the server on request.
 */
public class LogManager {

	private static final String LOG_FILE = "ralvetro.log";
	private static LogManager manager;

	protected LogManager() {
	}

	public static LogManager getInstance() {
		if (manager == null)
			manager = new LogManager();
		return manager;
	}

	private File getLogFile() {
		return new File(MyApplication.getAppContext().getFilesDir(), LOG_FILE);
	}

	/**
	 * Appends one timed line. Logging never fails its caller.
	 */
	public synchronized void writeToLog(String message) {
		try {
			FileWriter writer = new FileWriter(getLogFile(), true);
			writer.write(new Date() + " | " + message + "\n");
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the log file to the server under the logged-in user's name. Throws when the file
	 * cannot be read or the server does not accept it.
	 */
	public void sendLog() throws Exception {
		byte[] log;
		synchronized (this) {
			RandomAccessFile file = new RandomAccessFile(getLogFile(), "r");
			log = new byte[(int) file.length()];
			file.readFully(log);
			file.close();
		}
		String url = JSONManager.getInstance().getBaseUrl() + "/api/sendLog?username="
				+ URLEncoder.encode(SettingManager.getInstance().getUserMO().getUserName(), "UTF-8") + "&deviceType=Android";
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new StringEntity(new String(log, "UTF-8"), "UTF-8"));
		new DefaultHttpClient().execute(httpPost, new BasicResponseHandler());
	}
}
