package com.peldera.olympicgames.archerymasterchampion;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filters the player's chat text and names before they reach the Unity side.
 */
public class BadWords {

	private static final String[] words = {"fuck", "shit", "bitch", "bastard", "asshole", "dick", "cunt", "damn"};

	/**
	 * Whole words only, any case: "Shit!" is masked, "shitake" is not.
	 */
	private static final Pattern pattern = Pattern.compile("\\b(" + join(words) + ")\\b", Pattern.CASE_INSENSITIVE);

	private static String join(String[] list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.length; i++) {
			if (i > 0)
				sb.append('|');
			// Quoted, so each word matches literally even if it holds regex characters.
			sb.append(Pattern.quote(list[i]));
		}
		return sb.toString();
	}

	/**
	 * Replaces every listed word with as many '*' as it has letters; null stays null.
	 */
	public static String fixString(String text) {
		if (text == null)
			return null;
		Matcher m = pattern.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// For example, "Shit" becomes "****".
			char[] stars = new char[m.group().length()];
			Arrays.fill(stars, '*');
			// The replacement is only '*', never '$' or '\', so appendReplacement takes it
			// literally.
			m.appendReplacement(sb, new String(stars));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Trims the text and cuts it to at most max characters; null gives "".
	 */
	public static String getChangedString(String text, int max) {
		if (text == null)
			return "";
		String s = text.trim();
		// max counts UTF-16 chars and must not be negative, or substring throws. For example, a
		// 20-char text keeps its first 16.
		if (s.length() > max)
			s = s.substring(0, max);
		return s;
	}
}
