/*
 * Downloads an installer package on the IntentService worker thread, then opens the system
 * installer on it. onHandleIntent reads the URL from the intent, prepares an empty target file on
 * external storage, follows up to five 302 redirects by hand, and on a 200 streams the body to the
 * file. While it streams, a custom-layout notification shows progress. The nm field is set only
 * once a 200 arrives; the null check in cancelNotification lets deleteDownloadFile be called from
 * every failure path. A non-200 final reply or an I/O error deletes the partial file.
 */
package com.tortemex.duobao.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.tortemex.duobao.R;
import com.tortemex.duobao.util.StaticConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;

/**
 * 下载安装包service
 * */
public class DownloadPackageService extends IntentService {

	private NotificationManager nm;
	private Notification notification;
	private RemoteViews remoteViews;
	private int packageType;

	public DownloadPackageService() {
		super("DownloadPackageService");
	}

	public DownloadPackageService(String name) {
		super(name);
	}

	/**
	 * Runs once per start intent off the main thread; IntentService queues intents, so downloads
	 * are handled one at a time.
	 */
	protected void onHandleIntent(Intent intent) {
		InputStream is = null;
		OutputStream os = null;
		HttpURLConnection conn = null;
		String url = intent.getStringExtra("key_package_url");
		packageType = intent.getIntExtra("key_package_type", 0);
		if (!TextUtils.isEmpty(url)) {
			// A null file means storage is not mounted or the file could not be created; nothing
			// is downloaded in that case.
			File file = createDownloadFile();
			if (file == null) {
				return;
			}
			String filePath = file.getPath();
			try {
				conn = openConnection(url);
				int code = conn.getResponseCode();
				int i = 0;
				// 处理302重定向，最多5次
				while (code == HttpURLConnection.HTTP_MOVED_TEMP && i < 5) {
					String location = conn.getHeaderField("Location");
					conn.disconnect();
					conn = openConnection(location);
					code = conn.getResponseCode();
					i++;
				}
				if (code == HttpURLConnection.HTTP_OK) {
					// total is both the progress bar maximum and the divisor of the percentage
					// shown.
					int total = conn.getContentLength();
					remoteViews = new RemoteViews(
							getApplication().getPackageName(),
							R.layout.remote_download_apk);
					remoteViews.setTextViewText(R.id.tv_progress, "0%");
					remoteViews.setProgressBar(R.id.pb_progress, total, 0,
							false);
					// 构建下载进度通知
					NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
					builder.setSmallIcon(R.mipmap.ic_launcher);
					builder.setTicker("新版本开始下载");
					builder.setContent(remoteViews);
					builder.setOngoing(true);
					notification = builder.build();
					nm = (NotificationManager) getApplication()
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// Id 8 is used by every notify and cancel in this class, so each update
					// replaces the same notification.
					nm.notify(8, notification);
					int process = 0;
					int temp = 0;
					is = conn.getInputStream();
					// Opened in append mode; createDownloadFile has already emptied the file, so
					// the bytes start at offset zero.
					os = new FileOutputStream(filePath, true);
					byte[] buff = new byte[1024 * 4];
					int hasRead = 0;
					while (true) {
						hasRead = is.read(buff);
						// 为文件末尾
						if (hasRead == -1) {
							cancelNotification();
							// 安装应用
							Intent it = new Intent(Intent.ACTION_VIEW);
							it.setDataAndType(
									Uri.fromFile(new File(filePath)),
									"application/vnd.android.package-archive");
							// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from
							// a service context.
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 在新任务中启动安装界面
							try {
								startActivity(it);
							} catch (Exception e) {

							}
							break;
						}
						os.write(buff, 0, hasRead);
						process += hasRead;
						temp += hasRead;
						// Updates are throttled to one per 512,000 bytes received. Example: with
						// total 2,000,000, temp reaches 512,000 after that many bytes and resets
						// to 0, and the label shows 26% (0.256 formatted with no fraction digits).
						if (temp >= 1024 * 500) {
							temp = 0;
							NumberFormat percentFormat = NumberFormat
									.getPercentInstance();
							percentFormat.setMinimumFractionDigits(0);
							remoteViews
									.setTextViewText(R.id.tv_progress,
											percentFormat.format((double) process
													/ total));
							remoteViews.setProgressBar(R.id.pb_progress, total,
									process, false);

							// Re-posting the same Notification object pushes the changed
							// RemoteViews to the status bar.
							nm.notify(8, notification);
						}
					}
				} else {
					is = null;
					os = null;
					// Non-200 final reply: the empty file is removed and no streams were opened,
					// so finally only disconnects.
					deleteDownloadFile(filePath);
				}
			} catch (FileNotFoundException e) {
				deleteDownloadFile(filePath);
				e.printStackTrace();
			} catch (MalformedURLException e) {
				deleteDownloadFile(filePath);
				e.printStackTrace();
			} catch (IOException e) {
				deleteDownloadFile(filePath);
				e.printStackTrace();
			} finally {
				// Each resource is closed on its own and close errors are ignored, so one failure
				// does not keep the others open.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (os != null) {
					try {
						os.flush();
						os.close();
					} catch (IOException e) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	private static HttpURLConnection openConnection(String url)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are turned off so onHandleIntent can count them itself; the connect and read
		// timeouts are 15 seconds each.
		conn.setInstanceFollowRedirects(false);
		conn.setConnectTimeout(15 * 1000);
		conn.setReadTimeout(15 * 1000);
		conn.setUseCaches(false);
		conn.setDoInput(true);
		return conn;
	}

	/**
	 * 删除文件
	 * */
	private void deleteDownloadFile(String filePath) {
		// Cancelling first also clears a progress notification that is already showing when an I/O
		// error interrupts the download.
		cancelNotification();
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}

	private void cancelNotification() {
		if (nm != null) {
			nm.cancel(8);
		}
	}

	/**
	 * 创建下载文件，已存在则先删除
	 * */
	private static File createDownloadFile() {
		// Returns null when external storage is not mounted or createNewFile throws.
		File file = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			String storageFile = StaticConfig.DUOBAOPICSTORAGEFILE;
			// 创建下载保存文件
			String path = Environment.getExternalStorageDirectory().getPath();
			if (!TextUtils.isEmpty(path)) {
				// path is only tested for emptiness; the folder actually used is
				// StaticConfig.DUOBAOPICSTORAGEFILE, and mkdir creates only its last level.
				File f = new File(storageFile);
				if (!f.exists()) {
					f.mkdir();
				}
				file = new File(storageFile, "IfengDuobao.apk");
				// Any earlier package is deleted so each download starts from an empty file, which
				// the append-mode stream relies on.
				if (file.exists()) {
					file.delete();
				}
				try {
					file.createNewFile();
				} catch (IOException e) {
					file = null;
					e.printStackTrace();
				}
			}
		}
		return file;
	}

}
