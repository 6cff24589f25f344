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
	/** The book's "hide" flag as the server sends it (see Book.hiddenFlag). */
	public Object hide;
	/** Set when the user owns the book (PurchasedBooksManager.markBought). */
	public boolean bought;

	/** Missing text and authors read as empty instead of null. */
	public static void normalize(Appreciation appreciation) {
		if (appreciation == null) {
			return;
		}
		if (appreciation.shortContent == null) {
			appreciation.shortContent = "";
		}
		if (appreciation.authors == null) {
			appreciation.authors = new ArrayList<>();
		}
	}

	/** The entry's book is hidden from readers. */
	public static boolean bookHidden(Appreciation appreciation) {
		return appreciation != null && Book.hiddenFlag(appreciation.hide);
	}

	/** At least one entry has text and a book that is not hidden. */
	public static boolean anyShown(List<Appreciation> appreciations) {
		if (appreciations == null) {
			return false;
		}
		for (Appreciation a : appreciations) {
			if (a != null && a.shortContent != null && !a.shortContent.isEmpty() && !bookHidden(a)) {
				return true;
			}
		}
		return false;
	}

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
