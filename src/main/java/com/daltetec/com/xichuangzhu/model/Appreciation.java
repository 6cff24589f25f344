package com.daltetec.com.xichuangzhu.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Appreciation {

	public String bookTitle;
	public String shortContent;
	public String bookId;
	public String pressName;
	public String articleId;
	public List<String> authors;

	/**
	 * Each map becomes JSON, then Gson fills the public fields by name. Keys without a matching
	 * field are dropped, and fields without a key stay null. An empty list gives an empty result;
	 * a null list throws.
	 */
	public static List<Appreciation> convertToApp(List<Map> list) {
		List<Appreciation> appreciations = new ArrayList<>();
		for (Map map : list) {
			JSONObject object = new JSONObject(map);
			Appreciation appreciation = new Gson().fromJson(object.toString(), Appreciation.class);
			appreciations.add(appreciation);
		}
		return appreciations;
	}
}
