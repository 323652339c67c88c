/*
 * Models one page of a paged result: paging counters plus a list of items, each with its own
 * descriptive fields and five lists of category ids.
 */
package com.weltaren.icalciatori.fragments.swap_area.fragments.got_missing.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Missings implements Serializable{

	public String from_row;
	public int fetched_rows;

	/**
	 * Read from the "resultset" key, and starts as an empty list so a new instance can be iterated
	 * without a null check.
	 */
	@SerializedName("resultset")
	public ArrayList<Missing> missings = new ArrayList<>();
	public String rows_per_page;
	public int total_rows;

	public static class Missing implements Serializable{
		public String uid,
				cr_date,
				tstamp,
				prodotto,
				codice,
				qty,
				descrizione,
				abilitato;
		public ArrayList<Integer> category1_id = new ArrayList<>();
		public ArrayList<Integer> category2_id = new ArrayList<>();
		public ArrayList<Integer> category3_id = new ArrayList<>();
		public ArrayList<Integer> category4_id = new ArrayList<>();
		public ArrayList<Integer> category5_id = new ArrayList<>();

	}

}
