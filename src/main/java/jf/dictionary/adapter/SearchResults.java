/*
 * Plain holder for one lookup result, a word with its description, lookup date and id, filled in
 * through setters. The text fields start as empty strings, not null, and id starts at 0.
 */
package jf.dictionary.adapter;

public class SearchResults {

	private String word = "";
	private String description = "";
	private String lookupDate = "";
	private int id;

	public String getDescription() {
		return description;
	}

	public int getId() {
		return id;
	}

	public String getLookupDate() {
		return lookupDate;
	}

	public String getWord() {
		return word;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLookupDate(String lookupDate) {
		this.lookupDate = lookupDate;
	}

	public void setWord(String word) {
		this.word = word;
	}
}
