package com.games.gp.sdks.ad.channel.sprinkle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.HttpClientUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Keeps the sprinkle images in the app's cache dir, each under the file name of its URL.
 */
public class ImageDownloader {

	public static ImageDownloader instance = null;
	private File cacheDir = null;

	private ImageDownloader(Context context)
	{
		// Only the cache dir is kept from the context. The first context passed in wins, and later
		// ones are ignored.
		cacheDir = context.getCacheDir();
	}

	public static ImageDownloader getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new ImageDownloader(context);
		}
		return instance;
	}

	private File getFile(String url)
	{
		return new File(cacheDir, FileUtil.getFileNameFromDownloadUrl(url));
	}

	public boolean hasPic(String url)
	{
		return getFile(url).exists();
	}

	// Blocks while downloading, so it must run off the main thread. The data goes to a temp file
	// that is renamed only when complete, so hasPic never sees a partial image.
	public void getPic(String url)
	{
		// Two URLs that end in the same file name share one cache file.
		File temp = new File(cacheDir, FileUtil.getFileNameFromDownloadUrl(url) + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = HttpClientUtil.openConnection(url);
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[4096];
			int len;
			while((len = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, len);
			}
			// Closed before the rename so every byte is on disk when the file appears.
			out.close();
			out = null;
			if(!temp.renameTo(getFile(url)))
			{
				Logger.e("sprinkle image rename failed : " + url);
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			try {
				if(in != null) in.close();
				if(out != null) out.close();
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
			if(conn != null) conn.disconnect();
			// Runs in every case. After a successful rename no temp file exists, so this only
			// removes leftovers from a failed download.
			temp.delete();
		}
	}

	// Null when the image is missing or cannot be decoded.
	public Bitmap getBitmap(String url)
	{
		return BitmapFactory.decodeFile(getFile(url).getPath());
	}
}
