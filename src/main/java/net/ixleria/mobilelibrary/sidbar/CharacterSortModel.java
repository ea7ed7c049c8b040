package net.ixleria.mobilelibrary.sidbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * One library of the school picker, parsed by Gson from the school-list reply. Field names are
 * the JSON keys. sortLetters is not sent by the server; the picker sets it from the pinyin of the
 * shown name.
 */
public class CharacterSortModel implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	/** Kept as a string, so the key may hold a number or a string. */
	private String id;
	private String name;
	private String showName;
	/** 2 means the library logs in with the card number only, without a password. */
	private int stuLoginType;
	private int alreadyRegUserNum;
	private int allowRegUserNum;
	/** Tip text shown under the login form once the library is chosen. */
	private String message;
	/**
	 * Not in the JSON: null until the picker sets it, and the comparator sorts null like "#".
	 */
	private String sortLetters;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public int getStuLoginType() {
		return stuLoginType;
	}

	public int getAlreadyRegUserNum() {
		return alreadyRegUserNum;
	}

	public int getAllowRegUserNum() {
		return allowRegUserNum;
	}

	public String getMessage() {
		return message;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/**
	 * Reads the library array under "obj" of the reply. Malformed JSON or a missing "obj" yields
	 * null.
	 */
	public static List<CharacterSortModel> getCharatSortModelsFromJson(String json) {
		List<CharacterSortModel> list = null;
		try {
			JSONObject o = new JSONObject(json);
			// getString also takes an array value and returns its JSON text, which Gson parses
			// again.
			list = new Gson().fromJson(o.getString("obj"),
					new TypeToken<List<CharacterSortModel>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
