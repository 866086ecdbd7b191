package com.evnedor.tasteofcincy;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONObject;

public class JSONfunctions {

	/**
	 * The JSON object at the URL, or null when it can't be had.
	 */
	public static JSONObject getJSONfromURL(String url) {
		// Every failure (a bad URL, a read error or text that isn't a JSON object) ends in null,
		// never an exception.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (String line = null; (line = reader.readLine()) != null;) {
				sb.append(line).append("\n");
			}
			reader.close();
			return new JSONObject(sb.toString());
		} catch (Exception e) {
			return null;
		}
	}
}
