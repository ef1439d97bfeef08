package com.games.gp.sdks.ad.channel.sprinkle.util;

public class FileUtil {

	// The part after the last '/', e.g. "sprinkle_full_1.png".
	public static String getFileNameFromDownloadUrl(String url)
	{
		// A URL with no '/' is returned whole; a trailing '/' gives "". Any query string stays in
		// the name.
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
