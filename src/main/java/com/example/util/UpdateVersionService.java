/*
 * Compares a JSON version file at a URL with this app's versionCode and, after the user agrees,
 * downloads the APK into the cache folder with a progress dialog and opens the system installer.
 * Calls go in order: first isUpdate on a background thread, which also saves apkUrl, then
 * checkUpdate on the UI thread. The next thread is started when the user declines or the download
 * fails, but not when the installer opens.
 */
package com.example.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.example.appleshoping.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 版本更新：读取服务公布的版本 {"versionCode":n,"apkUrl":"…"}，比本应用新时询问是否下载安装
 */
public class UpdateVersionService {
	private String url;
	private Context context;
	private String apkUrl;

	public UpdateVersionService(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	/** 在后台线程调用：服务公布的版本是否比本应用新 */
	public boolean isUpdate() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connect and read time out after 3 and 5 seconds, throwing to the caller.
		conn.setConnectTimeout(3000);
		conn.setReadTimeout(5000);
		JSONObject version = new JSONObject(new String(PublicUtil.read(conn.getInputStream()), "UTF-8"));
		// Saved for download, so checkUpdate must follow a call that returned true.
		apkUrl = version.getString("apkUrl");
		int now = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		// Example: published 12 and installed 11 give true; equal codes give false.
		return version.getInt("versionCode") > now;
	}

	/** 在界面线程调用：询问是否更新；以后再说则启动 next */
	public void checkUpdate(final Thread next) {
		// The dialog cannot be cancelled, so one of the two buttons always ends it; a Thread can
		// be started only once, and each path starts next at most once.
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage("是否现在更新？")
				.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						download(next);
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						next.start();
					}
				}).setCancelable(false).show();
	}

	private void download(final Thread next) {
		View view = LayoutInflater.from(context).inflate(R.layout.downloaddialog, null);
		final ProgressBar updateProgress = (ProgressBar) view.findViewById(R.id.updateProgress);
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("正在下载").setView(view).setCancelable(false).show();
		new AsyncTask<Void, Integer, File>() {
			protected File doInBackground(Void... params) {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					// getContentLength is -1 when the server sends no length, and the max is then
					// 1.
					updateProgress.setMax(Math.max(conn.getContentLength(), 1));
					// Each download overwrites the same update.apk.
					File file = new File(context.getCacheDir(), "update.apk");
					InputStream in = conn.getInputStream();
					FileOutputStream fo = new FileOutputStream(file);
					byte[] b = new byte[4096];
					int total = 0;
					for (int n; (n = in.read(b)) > 0;) {
						fo.write(b, 0, n);
						// The running byte total is published, which matches the max set from the
						// content length.
						publishProgress(total += n);
					}
					fo.close();
					in.close();
					return file;
				} catch (Exception e) {
					// Any failure returns null, which onPostExecute reports with a toast.
					return null;
				}
			}

			protected void onProgressUpdate(Integer... values) {
				updateProgress.setProgress(values[0]);
			}

			protected void onPostExecute(File file) {
				dialog.dismiss();
				if (file == null) {
					PublicUtil.showToast(context, "下载失败");
					next.start();
					return;
				}
				// 安装包以文件地址交给安装程序
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
				Intent in = new Intent(Intent.ACTION_VIEW);
				in.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// NEW_TASK is needed because context may not be an Activity.
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(in);
			}
		}.execute();
	}
}
