/*
 * Loads a sticker collection from cached files, merges its two sticker sources, indexes the
 * stickers by category and by norrelin "catchoom" id, and tracks per-sticker ownership metadata
 * stored in the app files directory. The static helpers read fields of a collection descriptor and
 * build cache paths. load() checks isComplete() and then runs the constructor. The constructor
 * reads metadata and promo codes, then the checklist and group names, then the collection entries;
 * it then fills each sticker's progressive, builds and sorts the indexes, and calls
 * saveMetadata(). Every method shares one metadata map keyed by getStickerKey, and getMetadata
 * adds entries to it on demand. markScanned changes metadata only in memory, so saveMetadata must
 * follow for the file and the owned, missing and duplicates lists to reflect it.
 */
package com.weltaren.common.data;

import app.analytics.AppHelper;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import m.a.a;
import m.a.c_2;
import m.a.d_2;
import org.json.JSONException;
import it.norrelin.common.utils.IO;

/**
 * One instance holds a loaded collection; the static methods work on raw collection or sticker
 * descriptors and need no instance.
 */
public class Collection {
	public static abstract class Callback {
		public abstract void onResult(Collection collection);
	}
	
	/**
	 * True only when the "celomanca" block exists, holds the "attiva_celomanca" key and that value
	 * reads as 1; a missing key counts as inactive before the fallback 0 is ever consulted.
	 */
	public static boolean isCelomancaActive(c_2 collection) {
		if (collection != null) {
			c_2 celomanca = collection.getObject("celomanca");
			if (celomanca != null && celomanca.map.containsKey("attiva_celomanca")) {
				return celomanca.getInt("attiva_celomanca", 0) == 1;
			}
		}
		return false;
	}
	
	/**
	 * Requires a non-empty id (see hasId); with an id, "has_image_recognition" is read with true
	 * passed as the fallback argument.
	 */
	public static boolean hasImageRecognition(c_2 collection) {
		if (collection != null && hasId(collection)) {
			return collection.getBoolean("has_image_recognition", true);
		}
		return false;
	}
	
	/**
	 * The presence of a "media_scanner" block is enough, and its contents are not inspected; a
	 * collection without an id gives false.
	 */
	public static boolean hasMediaScanner(c_2 collection) {		
		if (collection != null && hasId(collection)) {
			c_2 mediaScanner = collection.getObject("media_scanner");
			return (mediaScanner != null);
		}
		return false;
	}
	
	
	/**
	 * Same rule as hasMediaScanner, applied to the "promo_codes" block.
	 */
	public static boolean hasPromoCodes(c_2 collection) {		
		if (collection != null && hasId(collection)) {
			c_2 promoCodes = collection.getObject("promo_codes");
			return (promoCodes != null);
		}
		return false;
	}
	
	/**
	 * Returns the part of the trimmed "celomanca" sku before the first underscore, e.g. " ABC_123
	 * " gives "ABC". An sku with no underscore splits into one piece and yields "", as does a
	 * missing block or sku.
	 */
	public static String getSkuPrefix(c_2 collection) {
		if (collection != null) {
			c_2 celomanca = collection.getObject("celomanca");
			if (celomanca != null) {
				String sku = celomanca.getString("sku");
				if (sku != null) {
					sku = sku.trim();
					String[] s = sku.split("_");
					if (s.length > 1) {
						return s[0];	
					}
					
				}
			}
		}
		return "";
	}
	
	/**
	 * Callers here pass both stickers and collection descriptors; returns the full, untrimmed sku,
	 * not its prefix.
	 */
	public static String getSkuFromSticker(c_2 sticker) {
		if (sticker != null) {
			c_2 celomanca = sticker.getObject("celomanca");
			if (celomanca != null) {
				return celomanca.getString("sku");
			}
		}
		return null;
	}
	
	/**
	 * Stringifies whatever value "promo_id" holds; collections without an id or a "promo_codes"
	 * block give null.
	 */
	public static String getPromoId(c_2 collection) {
		if (collection != null && hasId(collection)) {
			c_2 promoCodes = collection.getObject("promo_codes");
			if (promoCodes != null) {
				Object promoId = promoCodes.get("promo_id");
				if (promoId != null) {
					return promoId.toString();
				}
			} 
		} 
		return null;
	}
	
	/**
	 * Same lookup as getPromoId, for "promo_url".
	 */
	public static String getPromoUrl(c_2 collection) {
		if (collection != null && hasId(collection)) {
			c_2 promoCodes = collection.getObject("promo_codes");
			if (promoCodes != null) {
				Object promoUrl = promoCodes.get("promo_url");
				if (promoUrl != null) {
					return promoUrl.toString();
				}
			} 
		} 
		return null;
	}
	
	/**
	 * Falls back to the sku prefix when "id" is absent, so the result can be "" but never null.
	 */
	public static String getCollectionId(c_2 collection) {
		if (collection != null) {
			String id = collection.getString("id");
			if (id != null) {
				return id;
			}
			else {
				return Collection.getSkuPrefix(collection);
			} 
		}
		else {
			return "";
		}
	}
	
	/**
	 * Builds "<cacheDir>/groups_<id>_<locale>_<variant>.json" without checking that the file
	 * exists; a null argument or a missing id gives null. findGroupsPath adds the existence check.
	 */
	public static String getGroupsPath(c_2 collection, String locale, String variant) {
		if (collection != null && locale != null && variant != null) {
			String id = collection.getString("id");
			if (id == null) return null;
			String name = String.format("/groups_%s_%s_%s.json", id, locale, variant);
			File file = new File(new File(AppHelper.appContext.getCacheDir(), "") + name);
			
			return file.getAbsolutePath();
		}
		return null;
	}
	
	/**
	 * Keyed by the full "celomanca" sku rather than the id, so a collection without that sku has
	 * no path; the local variable holds the whole sku, not its prefix.
	 */
	public static String getPaniniGroupsPath(c_2 collection, String locale, String variant) {
		if (collection != null && locale != null && variant != null) {
			String skuPrefix = Collection.getSkuFromSticker(collection);
			if (skuPrefix == null) return null;
			String name = String.format("/panini_groups_%s_%s_%s.json", skuPrefix, locale, variant);
			File file = new File(new File(AppHelper.appContext.getCacheDir(), "") + name);
			
			return file.getAbsolutePath();
		}
		return null;
	}
	
	
	/**
	 * Same scheme as getGroupsPath with the "collection_" prefix; e.g. id "abc", locale "it",
	 * variant "x" gives ".../collection_abc_it_x.json".
	 */
	public static String getCollectionPath(c_2 collection, String locale, String variant) {
		if (collection != null && locale != null && variant != null) {
			String id = collection.getString("id");
			if (id == null) return null;
			String name = String.format("/collection_%s_%s_%s.json", id, locale, variant);
			File file = new File(new File(AppHelper.appContext.getCacheDir(), "") + name);
			
			return file.getAbsolutePath();
		}
		return null;
	}
	
	
	/**
	 * Same sku-based scheme as getPaniniGroupsPath, with the "panini_checklist_" prefix.
	 */
	public static String getChecklistPath(c_2 collection, String locale, String variant) {
		if (collection != null && locale != null && variant != null) {
			String skuPrefix = Collection.getSkuFromSticker(collection);
			if (skuPrefix == null) return null;
			String name = String.format("/panini_checklist_%s_%s_%s.json", skuPrefix, locale, variant);
			File file = new File(new File(AppHelper.appContext.getCacheDir(), "") + name);
		
			return file.getAbsolutePath();
		}
		return null;
	}
	
	/**
	 * Returns the path only when it names an existing regular file, so a directory with that name
	 * also yields null; the other find* methods follow the same rule.
	 */
	public static String findCollectionPath(c_2 collection, String locale, String variant) {
		String path = getCollectionPath(collection, locale, variant);
		if (path == null) return null;
		
		File file = new File(path);
		if (!file.exists() || !file.isFile()) return null; 
		
		return path;
	}
	
	public static String findGroupsPath(c_2 collection, String locale, String variant) {
		String path = getGroupsPath(collection, locale, variant);
		if (path == null) return null;
		
		File file = new File(path);
		if (!file.exists() || !file.isFile()) return null; 
		
		return path;
	}
	
	public static String findPaniniGroupsPath(c_2 collection, String locale, String variant) {
		String path = getPaniniGroupsPath(collection, locale, variant);
		if (path == null) return null;
		
		File file = new File(path);
		if (!file.exists() || !file.isFile()) return null; 
		
		return path;
	}
	
	
	public static String findChecklistPath(c_2 collection, String locale, String variant) {
		String path = getChecklistPath(collection, locale, variant);
		if (path == null) return null;
		File file = new File(path);
		if (!file.exists() || !file.isFile()) return null; 
		
		return path;
	}
	
	
	/**
	 * Reads "marker" from the norrelin block only, so a sticker that has only a checklist entry
	 * gives null.
	 */
	public static String getMarker(c_2 sticker) {
		if (sticker != null) {
			c_2 norrelin = sticker.getObject("norrelin");
			if (norrelin != null) {
				return norrelin.getString("marker");
			}
		}
		return null;
	}
	
	/**
	 * Panini "descrizione" wins, and a JSON null maps to null. The norrelin title is used only when
	 * there is no Panini block.
	 */
	public static String getDescription(c_2 sticker) {
		if (sticker != null) {
			c_2 panini = sticker.getObject("panini");
			if (panini != null) {
				Object d = panini.get("descrizione");
				if (c_2.NULL.equals(d)) return null;
				return (d != null ? d.toString() : null);
			}
			else {
				c_2 norrelin = sticker.getObject("norrelin");
				if (norrelin != null) {
					return norrelin.getString("title");
				}
			}
		}
		return null;
	}
	
	/**
	 * Files come in two pairs: collection with groups, and checklist with checklist groups. Having
	 * only one file of a pair fails, and so does having no file at all. A collection with an id
	 * also needs the first pair, and an active celomanca needs the second. E.g. a collection
	 * without an id and with celomanca inactive passes with only the checklist pair.
	 */
	public static boolean isComplete(c_2 collection, String locale, String variant) {
		String collectionPath = findCollectionPath(collection, locale, variant);
		String groupsPath = findGroupsPath(collection, locale, variant);
		String checklistPath = findChecklistPath(collection, locale, variant);
		String paniniGroupsPath = findPaniniGroupsPath(collection, locale, variant);   
				
		if (collectionPath == null && groupsPath == null && checklistPath == null && paniniGroupsPath == null) return false;  
		
		if ((collectionPath != null && groupsPath == null) || (collectionPath == null && groupsPath != null)) return false;
		
		if ((checklistPath != null && paniniGroupsPath == null) || (checklistPath == null && paniniGroupsPath != null)) return false; 
		
		if (hasId(collection) && (collectionPath == null || groupsPath == null)) return false;
		
		if (isCelomancaActive(collection)) {
			if (checklistPath == null || paniniGroupsPath == null) return false;
		}
		
		return true;
	}
	
	/**
	 * A null return means the files on disk do not form a usable set; otherwise the four paths are
	 * looked up again and passed on, with null for the pairs that are absent.
	 */
	public static Collection load(c_2 collection, String locale, String variant) {
		
		if (!isComplete(collection, locale, variant)) return null;
		
		String collectionPath = findCollectionPath(collection, locale, variant);
		String groupsPath = findGroupsPath(collection, locale, variant);
		String checklistPath = findChecklistPath(collection, locale, variant);
		String paniniGroupsPath = findPaniniGroupsPath(collection, locale, variant);   
		  
		return new Collection(collection, collectionPath, groupsPath, checklistPath, paniniGroupsPath, locale, variant);
	}
	
	public static c_2 getNorrelin(c_2 sticker) {
		if (sticker != null) {
			return sticker.getObject("norrelin");
		}
		return null;
	}
	
	/**
	 * Returns "" when the descriptor or its "title" key is missing.
	 */
	public static String getTitleOf(c_2 collection) {
		if (collection != null) {
			if (collection.map.containsKey("title")) {
				return collection.getString("title");
			}
			else return "";
		}
		else return "";
	}
	
	/**
	 * Orders stickers by Metadata.progressive in natural order. Digit runs compare by length and
	 * then digit by digit, other characters compare by char value, and zeros and spaces before
	 * each character are skipped. It is an inner class because it reads metadata through
	 * getMetadata, so every sticker it compares must already have a non-null progressive.
	 */
	public class ProgressiveComparator implements Comparator {
		/**
		 * Reads past the end as char 0, which the loops below use as the end-of-string sentinel.
		 */
		public char charOrNul(String s, int i) {
			if (i >= s.length()) {
				return 0;
			}
			else {
				return s.charAt(i);
			}
		}
		
		public int compare(Object o1, Object o2) {
			c_2 sticker1 = (c_2) o1;
			c_2 sticker2 = (c_2) o2;
			
			Metadata md1 = getMetadata(sticker1);
			Metadata md2 = getMetadata(sticker2);
			
			String identifier1 = md1.progressive;
			String identifier2 = md2.progressive;
			
			int idx1 = 0;
			int idx2 = 0;

			// Each pass skips a run of zeros and spaces on both sides and then compares one
			// character from each. numSpaces counts the zeros in that run, is reset by any space,
			// and serves only as the final tie-break.
			while (true) {
				char ch1 = charOrNul(identifier1, idx1);
				char ch2 = charOrNul(identifier2, idx2);
				int numSpaces1 = 0;
				while (Character.isSpaceChar(ch1) || ch1 == '0') {
					if (ch1 == '0') {
						numSpaces1 += 1;
					}
					else {
						numSpaces1 = 0;
					}
					idx1 = idx1 + 1;
					ch1 = charOrNul(identifier1, idx1);
				}
				
				int numSpaces2 = 0;
				while (Character.isSpaceChar(ch2) || ch2 == '0') {
					if (ch2 == '0') {
						numSpaces2 += 1;
					}
					else {
						numSpaces2 = 0;
					}
					idx2 = idx2 + 1;
					ch2 = charOrNul(identifier2, idx2);
				}
				
				// When both sides reach a digit, the remaining digit runs are compared: the run
				// that ends first is smaller, otherwise the first differing digit decides. E.g.
				// "2" vs "10": '2' > '1' sets result to 1, then "2" runs out first and overrides
				// it to -1, so "2" sorts before "10".
				if (Character.isDigit(ch1) && Character.isDigit(ch2)) {
					int result = 0;
					String sp1 = identifier1.substring(idx1);
					String sp2 = identifier2.substring(idx2);
					int dc1 = 0;
					int dc2 = 0;
					while (true) {
						char dg1 = charOrNul(sp1, dc1);
						char dg2 = charOrNul(sp2, dc2);
						if (Character.isDigit(dg1) || Character.isDigit(dg2)) {
							if (!Character.isDigit(dg1)) {
								result = -1;
								break;
							}
							else if (!Character.isDigit(dg2)) {
								result = 1;
								break;
							}
							else if (dg1 < dg2) {
								if (result == 0) result = -1;
							}
							else if (dg1 > dg2) {
								if (result == 0) result = 1;
							}
							else if (dg1 == 0 && dg2 == 0) {
								break;
							}
						}
						else {
							break;
						}
						dc1 = dc1 + 1;
						dc2 = dc2 + 1;
					}
					
					// Equal digit runs leave result at 0 and fall through, so the comparison
					// continues character by character from the first digit of the run.
					if (result != 0) {
						return result;
					}
				} 
				
				// Both strings ended together, so the side that skipped fewer zeros in the last
				// run sorts first; e.g. "A5" before "A05", since 0 - 1 = -1.
				if (ch1 == 0 && ch2 == 0) {
					return numSpaces1 - numSpaces2;
				}
				
				// Any other difference is decided by raw char value, so ASCII uppercase sorts
				// before lowercase.
				if (ch1 < ch2) {
					return -1;
				}
				else if (ch1 > ch2) {
					return 1;
				}
			
				idx1 += 1;
				idx2 += 1;
			}
		}
	};
	
	/**
	 * Per-sticker state stored in the metadata file. count is the number of copies scanned, and
	 * markScanned stops incrementing it at 10. progressive is the sort key that
	 * ProgressiveComparator reads. dirty is set by markScanned and reported by hasDirtyMetadata.
	 * The fields are boxed so that toJSON can skip nulls.
	 */
	public static class Metadata implements Serializable { 
		public Integer count;
		public Boolean scanned;
		public String progressive; 
		public Boolean groupCompleted;
		public Boolean dirty;
		
		public Metadata() {
			this.count = 0;
			this.scanned = false;
			this.progressive = null;
			this.groupCompleted = false;
			this.dirty = false;
		}
		
		/**
		 * Keys absent from the stored object keep the constructor defaults, so a partial object
		 * still yields a complete Metadata.
		 */
		public static Metadata fromJSON(c_2 json) {
			Metadata md = new Metadata();
			if (json.map.containsKey("count")) {
				md.count = json.getInt("count", 0); 
			}
			if (json.map.containsKey("scanned")) {
				md.scanned = json.getBoolean("scanned", false);
			}
			if (json.map.containsKey("progressive")) {
				md.progressive = json.getString("progressive"); 
			}
			if (json.map.containsKey("groupCompleted")) {
				md.groupCompleted = json.getBoolean("groupCompleted", false);
			}
			if (json.map.containsKey("dirty")) {
				md.dirty = json.getBoolean("dirty", false); 
			}
			return md;
		}
		
		/**
		 * Writes only non-null fields, so a field set to null is dropped and reads back as its
		 * default through fromJSON. Returns null if a put fails, and callers skip such entries.
		 */
		public c_2 toJSON() {
			c_2 json = new c_2();
			try {
				if (this.count != null) {
					json.put("count", this.count);
				}
				if (this.scanned != null) {
					json.put("scanned", this.scanned);
				}
				if (this.progressive != null) {
					json.put("progressive", this.progressive);
				}
				if (this.groupCompleted != null) {
					json.put("groupCompleted", this.groupCompleted);
				}
				if (this.dirty != null) {
					json.put("dirty", this.dirty);
				}
				return json;
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
			return null;
		} 
		
		
	};
	
	/**
	 * Sorts category ids case-insensitively by their display names from names. Ids without a name
	 * go last, and two unnamed ids compare equal. It is an inner class because getName reads this
	 * collection's names.
	 */
	public class GroupTitleComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			String catId1 = (String) o1;
			String catId2 = (String) o2;
			
			String title1 = getName(catId1);
			String title2 = getName(catId2);
			
			if (title1 == null && title2 == null) return 0;
			else if (title1 == null && title2 != null) return 1;
			else if (title1 != null && title2 == null) return -1;
			return title1.compareToIgnoreCase(title2);
			
		}
	};
	
	/**
	 * One saved promo code per group, with the time it was stored in epoch milliseconds;
	 * serialized like Metadata, omitting null fields.
	 */
	public static class CodeEntry { 
		public String code = null;
		public String group = null;
		public Long timestamp = null;
		
		public static CodeEntry fromJSON(c_2 json) {
			CodeEntry codeEntry = new CodeEntry();
			if (json.map.containsKey("code")) {
				codeEntry.code = json.getString("code");
			}
			if (json.map.containsKey("group")) { 
				codeEntry.group = json.getString("group");
			}
			if (json.map.containsKey("timestamp")) {
				codeEntry.timestamp = json.getLong("timestamp", 0L);
			}
			return codeEntry;
		}
		
		public c_2 toJSON() {
			c_2 json = new c_2();
			try {
				if (this.code != null) {
					json.put("code", this.code);
				}
				if (this.group != null) {
					json.put("group", this.group);
				}
				if (this.timestamp != null) {
					json.put("timestamp", this.timestamp);
				}
				return json;
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
			return null;
		} 
		
	}
				
	/**
	 * The descriptor passed to load; its "id" drives file names, the filtering of norrelin entries
	 * and the group ownership check in markScanned.
	 */
	public c_2 collection = null;
	/**
	 * Stickers by key: the checklist "codice", or the parsed progressive for stickers that have
	 * only norrelin data. Each value holds a "panini" block, a "norrelin" block, or both.
	 */
	public c_2 stickers;
	public String locale = null;
	/**
	 * Norrelin "catchoom" id to the stickers that list it, sorted by progressive; rebuilt by
	 * buildIndexes.
	 */
	public HashMap<String, ArrayList<c_2>> catchoomIndex = null;
	/**
	 * Category path key from buildCategoryKey to the stickers under it; the "root" entry holds
	 * every sticker.
	 */
	public HashMap<String, ArrayList<c_2> > categoryIndex = null;
	/**
	 * Category path key to the raw ids of its direct child categories, sorted by display name in
	 * the constructor.
	 */
	public HashMap<String, ArrayList<String> > categoryChildren = null;
	/**
	 * Metadata by getStickerKey; loaded from the metadata file and extended on demand by
	 * getMetadata.
	 */
	public HashMap<String, Metadata> metadata = null; 
	/**
	 * Promo codes by group; non-null once the constructor has run.
	 */
	public HashMap<String, CodeEntry> codes = null;
	/**
	 * Ascending progress fractions; getThresholdIndex depends on this order.
	 */
	public double[] thresholds = { 0.25, 0.5, 0.75, 1.0 };
	/**
	 * Category id to an object holding "id" and "name". It is filled from the checklist groups
	 * file, or from the groups file when there is no checklist groups file.
	 */
	public c_2 names = null;
	
	
	/**
	 * Derived lists that only saveMetadata rebuilds; markScanned does not update them.
	 */
	public ArrayList<c_2> owned = new ArrayList<c_2>();
	public ArrayList<c_2> missing = new ArrayList<c_2>();
	public ArrayList<c_2> duplicates = new ArrayList<c_2>();
	/**
	 * Every sticker sorted by progressive; built once in the constructor and not rebuilt later.
	 */
	public ArrayList<c_2> sortedStickers;
	 
	public Collection(c_2 collection, String collectionPath, String groupsPath, String checklistPath, String paniniGroupsPath, String locale, String variant) { 
		this.locale = locale;
		this.collection = collection;
		this.stickers = new c_2();
		this.names = new c_2();
		this.categoryChildren = new HashMap<String, ArrayList<String> >();
		
		
		long ls = System.currentTimeMillis();
		
		// Metadata is read before any sticker exists, and its keys must match getStickerKey of the
		// stickers built below. Unmatched entries affect no list, though saveMetadata still writes
		// them back.
		File mdFile = getMetadataFile();
		
		if (mdFile != null) {
			String mdString = IO.readFromFile(mdFile);
			if (mdString != null && mdString.length() > 0) {
				try {
					// A parse failure is printed and can leave metadata null or partly filled;
					// getMetadata creates an empty map when it is needed.
					c_2 mdMap = new c_2(new d_2(mdString));
					this.metadata = new HashMap<String, Metadata>(); 
					Iterator it = mdMap.keys();
					while (it.hasNext()) { 
						String key = (String) it.next();
						c_2 json =  mdMap.getObject(key);
						if (json == null) continue;
						Metadata md = Metadata.fromJSON(json);
						this.metadata.put(key, md);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} 
		
		File codesFile = getPromoCodesFile();
		if (codesFile != null) {
			String codesStr = IO.readFromFile(codesFile);
			if (codesStr != null && codesStr.length() > 0) {
				try {
					c_2 codesMap = new c_2(new d_2(codesStr));
					this.codes = new HashMap<String, CodeEntry>(); 
					Iterator it = codesMap.keys();
					while (it.hasNext()) { 
						String key = (String) it.next();
						c_2 json =  codesMap.getObject(key);
						if (json == null) continue;
						CodeEntry codeEntry = CodeEntry.fromJSON(json);
						this.codes.put(key, codeEntry);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Makes sure a map exists, so saveCode can always record codes even when no codes file was
		// read.
		if (this.codes == null) {
			this.codes = new HashMap<String, Collection.CodeEntry>();
		}
		
		
		// Each checklist row is wrapped as a sticker with the row under "panini", stored under its
		// "codice"; rows without "codice" are dropped.
		if (checklistPath != null) { 
			String checklistString = IO.readFromFile(checklistPath);  
			try { 
				a checkList = new a(checklistString);  
				for (int i = 0; i < checkList.length(); i++) { 
					c_2 pushData = checkList.getObject(i);  
					String code = pushData.getString("codice");
					if (code != null) {
						c_2 stickerJSON = new c_2();
						stickerJSON.putOpt("panini", pushData);
						stickers.putOpt(code, stickerJSON);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		ls = System.currentTimeMillis();
		
		// Checklist group rows become names entries keyed by "uid"; rows missing uid or
		// description are skipped.
		if (paniniGroupsPath != null) { 
			String paniniGroupsString = IO.readFromFile(paniniGroupsPath);  
			try { 
				a paniniGroupsArrays = new a(paniniGroupsString);  
				for (int i = 0; i < paniniGroupsArrays.length(); i++) { 
					c_2 groupData = paniniGroupsArrays.getObject(i);   
					String uid = groupData.getString("uid");
					String description = groupData.getString("description");
					
					if (uid != null && description != null) {
						c_2 groupJSON = new c_2();
						groupJSON.putOpt("id", uid);
						groupJSON.putOpt("name", description);
						names.putOpt(uid, groupJSON);
					}
								
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		ls = System.currentTimeMillis();  
		
		if (collectionPath != null) {
			String collectionData = IO.readFromFile(collectionPath);
			long us = System.currentTimeMillis();
			a a = null; 
			ArrayList<c_2> collNorrelin = new ArrayList<c_2>();
			try {
				a = new a(collectionData);
				
				long ue = System.currentTimeMillis();
				
				
				collNorrelin = new ArrayList<c_2>(a.length());
				
				
				// Keeps only entries whose "name" contains the collection id, compared
				// case-sensitively; null items are skipped.
				for (int i = 0; i < a.length(); i++) {
					c_2 item = a.getObject(i);
					
					if (item == null) continue;
					String marker = item.getString("name");
					if (marker.contains(collection.getString("id"))) {
						collNorrelin.add(item);
					}
				}
				
				us = System.currentTimeMillis();
				for (c_2 norrelin : collNorrelin) {					
					String progressive = parseProgressive(norrelin);
					
					// Checklist stickers are keyed by "codice", so a norrelin entry attaches only
					// where its parsed progressive equals that code.
					c_2 stickerData = stickers.getObject(progressive);
					if (stickerData != null) {
						stickerData.putOpt("norrelin", norrelin);
							 
					}
					else if (checklistPath == null) {
						// Without a checklist, each norrelin entry becomes its own sticker under
						// its progressive. With a checklist, unmatched entries are dropped, so the
						// checklist alone defines the sticker set.
						stickerData = new c_2();
						stickerData.putOpt("norrelin", norrelin);
						stickers.putOpt(progressive, stickerData);
					} 
				}  
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			ls = System.currentTimeMillis(); 
			
			// The groups file supplies names only when there is no checklist groups file. Each
			// kept norrelin entry's "group" is looked up there, and the group's "title" becomes
			// its name.
			if (groupsPath != null && paniniGroupsPath == null) {
				String groupsString = IO.readFromFile(groupsPath);
				try {
					
					c_2 groupsJSON = new c_2(groupsString);
					
					for (c_2 norrelin : collNorrelin) {
						String group = norrelin.getString("group");
						if (group == null) continue;
						c_2 groupEntry = groupsJSON.getObject(group);
						
						if (groupEntry != null) {
							String label = groupEntry.getString("title");
		
							c_2 groupJSON = new c_2();
							groupJSON.putOpt("id", group);
							groupJSON.putOpt("name", label);
							
							names.putOpt(group, groupJSON);
						}
						
					 
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			ls = System.currentTimeMillis();
		}
		
		// Stickers without a stored progressive take their map key as progressive. This must run
		// before any sort below, because ProgressiveComparator reads that field.
		Iterator it = stickers.keys();
		while (it.hasNext()) {
			String progressive = (String) it.next();
			c_2 stickerData = stickers.getObject(progressive);
			if (stickerData == null) continue;
			Metadata md = getMetadata(stickerData);
			if (md.progressive == null) {
				md.progressive = progressive;
			}
		} 
		
		ls = System.currentTimeMillis();
		
		buildIndexes();
		buildIndexes();
		
		// Sorted after indexing because buildIndexes appends stickers in map iteration order.
		if (this.categoryIndex != null) {
			for (ArrayList<c_2> values : this.categoryIndex.values()) {
				Collections.sort(values, new ProgressiveComparator());
			}
		}
		
		if (this.categoryChildren != null) {
			for (ArrayList<String> values : this.categoryChildren.values()) {
				Collections.sort(values, new GroupTitleComparator());
			}
		}
		
		if (this.catchoomIndex != null) {
			for (ArrayList<c_2> values : this.catchoomIndex.values()) {
				Collections.sort(values, new ProgressiveComparator());
			}
		}
		
		// Collects every sticker from the map and sorts the result on its own, apart from the
		// index lists.
		this.sortedStickers = new ArrayList<c_2>();
		
		it = stickers.keys();
		while (it.hasNext()) {
			String progressive = (String) it.next();
			c_2 stickerData = stickers.getObject(progressive);
			this.sortedStickers.add(stickerData);
		}
		Collections.sort(this.sortedStickers, new ProgressiveComparator());
		
		// Writes the metadata map and fills owned, missing and duplicates for the first time.
		saveMetadata();
		
		
		long le = System.currentTimeMillis();
		int namesLen = this.names.length(); 
		int cai = this.catchoomIndex.size();
		int s = stickers.length();
		 
		
	}
	
	/**
	 * Only a non-null, non-empty "id" counts.
	 */
	static public boolean hasId(c_2 collection) {
		if (collection != null) {
			String id = collection.getString("id");
			if (id != null && id.length() > 0) return true;
		}
		return false;
	} 
	
	/**
	 * Stored in the app files directory, which is created if missing, as
	 * "collection_metadata_<id>_<locale>.json". Variants with the same id and locale share it. A
	 * null id or a failed mkdirs gives null, and saving is then skipped.
	 */
	public final File getMetadataFile() {
		if (this.collection == null) return null;
		String collectionId = this.collection.getString("id");
		if (collectionId == null) return null;
		String mdFileName = String.format("/collection_metadata_%s_%s.json", collectionId, this.locale);
		if (!AppHelper.appContext.getFilesDir().exists()) {
			if (!AppHelper.appContext.getFilesDir().mkdirs()) {
				return null;
			}
		}
		File file = new File(new File(AppHelper.appContext.getFilesDir(), "") + mdFileName);
		
		return file;
	}
	
	/**
	 * Same rules as getMetadataFile, with the "collection_promocodes_" prefix.
	 */
	public final File getPromoCodesFile() {
		if (this.collection == null) return null;
		String collectionId = this.collection.getString("id");
		if (collectionId == null) return null;
		String mdFileName = String.format("/collection_promocodes_%s_%s.json", collectionId, this.locale);
		if (!AppHelper.appContext.getFilesDir().exists()) {
			if (!AppHelper.appContext.getFilesDir().mkdirs()) {
				return null;
			}
		}
		File file = new File(new File(AppHelper.appContext.getFilesDir(), "") + mdFileName);
		return file;
	}
	
	/**
	 * Version "1.0" uses "purchase_id" from the description and gives null if it is missing.
	 * Version "0.0", which is also assumed when no version is present, takes the marker text after
	 * the first case-insensitive match of the collection id and strips leading zeros from its
	 * trailing digits. Any other version gives null.
	 */
	public final String parseProgressive(c_2 norrelin) {
		String version = getDescriptionValue("version", norrelin);
		if (version == null) version = "0.0";
		
		if (version.equals("1.0")) {
			String progressive = getDescriptionValue("purchase_id", norrelin);	
			if (progressive != null) return progressive;
		}
		else if (version.equals("0.0")) {
			String marker = norrelin.getString("name");
			if (marker == null || this.collection == null) return null;
			String id = this.collection.getString("id");
			if (id == null) return null;
			int pos = marker.toLowerCase().indexOf(id.toLowerCase());
			if (pos < 0) return null;
			String progressive = marker.substring(pos + id.length());
			if (progressive.length() == 0) return null;
			
			/* normalizza codice */
			
			// separa suffisso numerico
			Pattern p = Pattern.compile("([0-9]+)$");
			Matcher m = p.matcher(progressive);
			if (m.find()) {
				String id2Str = m.group(1);
				Integer id2 = Integer.valueOf(id2Str);
				// Rebuilds the text with the numeric value: with id "abc", name "abct005" leaves
				// "t005", which becomes "t5"; a suffix "007" becomes "7".
				progressive = String.format("%s%d", progressive.substring(0, progressive.length() - id2Str.length()), id2);
				
			}
			return progressive;
		}
		return null;
	}
	
	/**
	 * Replaces any code already stored for the group, stamps it with the current time, and
	 * rewrites the whole codes file. A null group is ignored, and a null code is stored as "".
	 */
	public void saveCode(String code, String group) {
		if (group == null) return;
		if (code == null) code = "";
		
		if (this.codes != null) { 
			CodeEntry codeEntry = new CodeEntry();
			codeEntry.code = code;
			codeEntry.group = group;
			codeEntry.timestamp = System.currentTimeMillis();
			
			new StringBuilder("Setting code: ").append(codeEntry.toJSON()).toString();
			
			this.codes.put(group, codeEntry);
			
			if (this.codes != null) {
				c_2 codesMap = new c_2(); 
				for (CodeEntry codeEntry2 : this.codes.values()) {
					c_2 json = codeEntry2.toJSON();
					if (json == null) continue;  
					try {
						codesMap.put(codeEntry2.group, json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// An empty map is never written, so the file keeps its previous contents if every
				// entry fails to serialize.
				if (codesMap.length() > 0) {
					File codesFile = getPromoCodesFile();
					if (codesFile != null) {
						IO.writeToFile(codesMap.toString(), codesFile);
					} 
				}
			}
			 
		}
		 
	}
	
	/**
	 * Updates one sticker's metadata in memory and reports events through single-element output
	 * arrays, any of which may be null. A sticker already at count 10 returns at once and leaves
	 * the outputs untouched. The threshold, group and buy checks act only on the first copy, when
	 * count becomes 1.
	 */
	public void markScanned(c_2 sticker, int nextThreshold[], boolean groupCompleted[], boolean buyStickersThreshold[]) {
		Metadata md = getMetadata(sticker);
		if (md.count == 10) return;
		
		md.count += 1;
		md.dirty = true;
		
		if (nextThreshold != null) nextThreshold[0] = 0;
		if (groupCompleted != null) groupCompleted[0] = false;
		 
		// owned does not yet include this sticker, so the old and new progress differ by one. E.g.
		// with 9 of 20 owned, 0.45 maps to index 1 and 0.5 to index 2, so nextThreshold[0] becomes
		// 2.
		if (nextThreshold != null && md.count == 1) { 
			double old_progress = ((double) this.owned.size()) / this.stickers.length(); 
			double new_progress = ((double) this.owned.size() + 1) / this.stickers.length();
			
			old_progress = getThresholdIndex(old_progress);
			new_progress = getThresholdIndex(new_progress);
		 
			if (old_progress < new_progress) {
				nextThreshold[0] = (int) new_progress;
			}
			else {
				nextThreshold[0] = 0;
			}
		} 
		
		// The returns inside this block also end the method, which skips the buy-stickers check
		// below.
		if (groupCompleted != null && md.count == 1) {
			if (hasId(this.collection)) {
				if (md.groupCompleted) return;
				
				// getGroup returns null for Panini stickers, so only norrelin stickers can complete
				// a group.
				String group = getGroup(sticker);
				if (group == null || group.equals("null")) return;
				
				// The group must start with the collection id followed by "t", ignoring case; e.g.
				// id "abc" accepts the group "ABCt3".
				boolean belongsToCurrentCollection = (this.collection != null && this.collection.getString("id") != null && (group.toLowerCase().startsWith(String.format("%st", this.collection.getString("id").toLowerCase()))));
				if (!belongsToCurrentCollection) return;
				
				String catIdPath = buildCategoryKey(group, null, null, null, null);
				if (!this.categoryIndex.containsKey(catIdPath)) return;
				
				// The group is complete when every sticker in it has a positive count and scanned
				// set. Completion is then stored on all of them, so the check at the top of the
				// block stops it from being reported again.
				ArrayList<c_2> group_stickers = this.categoryIndex.get(catIdPath);
				int group_stickers_count = group_stickers.size();
				for (c_2 group_sticker : group_stickers) {
					Metadata md2 = getMetadata(group_sticker);
					if (md2.count > 0 && md2.scanned) {
						group_stickers_count -= 1;
					}
				}
				
				if (group_stickers_count == 0) {
					groupCompleted[0] = true;
					for (c_2 group_sticker2 : group_stickers) {
						Metadata md2 = getMetadata(group_sticker2);
						md2.groupCompleted = true;
					}
				}
			}
		}
		if (buyStickersThreshold != null) { 
			if (md.count == 1) {
				// Fires when this first copy makes the owned count equal the configured value,
				// e.g. threshold 5 with 4 already owned; the fallback -1 disables it.
				int thresholdValue = collection.getInt("buy_stickers_threshold", -1);
				if (thresholdValue != -1) { 
					if (this.owned.size() + 1 == thresholdValue) {
						buyStickersThreshold[0] = true;
					} 
				}
			}
		} 
	}
	
	/**
	 * Available when "visible_before_threshold" is true, or when at least "stickers_threshold"
	 * stickers (10 if absent) have scanned set. A collection without an id or without a
	 * "muretto_game" block gives false.
	 */
	public boolean isMurettoGameAvailable() {
		if (this.collection != null && Collection.hasId(collection)) {
			c_2 murettoGame = collection.getObject("muretto_game"); 
			if (murettoGame != null) {
				
				Boolean alwaysVisible = murettoGame.getBoolean("visible_before_threshold", false);				
				int stickerThreshold = murettoGame.getInt("stickers_threshold", 10);
				
				if (!alwaysVisible) {
					int countSticker = 0;
					Iterator it = this.stickers.keys();
					while (it.hasNext()) { 
						String progressive = (String) it.next();
						 
						c_2 stickerData = stickers.getObject(progressive);
						if (stickerData == null) continue;
						Metadata md = getMetadata(stickerData);
						if (md == null) continue;
						if (md.scanned) countSticker++;
					}
					if (countSticker < stickerThreshold) {
						return false;
					}
					else {
						return true;
					}
				}
				else {
					return true;
				}
				
			}
			else return false;
		}
		else return false;
		 
	}
	
 	
	/**
	 * Counts the leading thresholds not above progress and stops at the first larger one: 0.1
	 * gives 0, 0.6 gives 2, 1.0 gives 4.
	 */
	public int getThresholdIndex(double progress) {
		int i = 0;
		for (double d : this.thresholds) {
			if (d <= progress) i++;
			else break;
		}
		return i;
	}
	
	/**
	 * Replaces categoryIndex and catchoomIndex with new maps but leaves categoryChildren in place;
	 * addChild skips ids already present, so a repeated call leaves the same children. A sticker
	 * with a "panini" block is indexed only by its category arrays, and its norrelin "group" is
	 * used only when that block is absent.
	 */
	public final void buildIndexes() {
		this.categoryIndex = new HashMap<String, ArrayList<c_2>>();
		this.catchoomIndex = new HashMap<String, ArrayList<c_2>>();
		
		Iterator it = this.stickers.keys();
		while (it.hasNext()) {
			String progressive = (String) it.next();
			c_2 stickerData = this.stickers.getObject(progressive);
			
			// Every sticker is listed under "root".
			String l0CatId = buildCategoryKey(null, null, null, null, null);
			addToIndex(l0CatId, stickerData);
			
			c_2 panini = stickerData.getObject("panini");
			if (panini != null) {
				// Category levels nest: each level's array is read again for every id of the level
				// above, so every combination is indexed. E.g. category1_id ["A","B"] with
				// category2_id ["X"] adds the sticker to root_A, root_B, root_A_X and root_B_X,
				// and records "X" as a child of both root_A and root_B.
				a l1ID = panini.getArray("category1_id");
				if (l1ID != null && l1ID.length() > 0) {
					for (int i = 0; i < l1ID.length(); i++) {
						String l1CatId = l1ID.getString(i); 
						String l1CatIdPath = buildCategoryKey(l1CatId, null, null, null, null);
						addToIndex(l1CatIdPath, stickerData);
						// Children are stored under the parent's path key but as raw ids, which is
						// what getName and GroupTitleComparator look up.
						addChild(l0CatId, l1CatId);
						
						a l2ID = panini.getArray("category2_id");
						if (l2ID != null && l2ID.length() > 0) {
							for (int j = 0; j < l2ID.length(); j++) {
								String l2CatId = l2ID.getString(j); 
								String l2CatIdPath = buildCategoryKey(l1CatId, l2CatId, null, null, null);
								addToIndex(l2CatIdPath, stickerData);
								addChild(l1CatIdPath, l2CatId);
								
								a l3ID = panini.getArray("category3_id");
								if (l3ID != null && l3ID.length() > 0) {
									for (int k = 0; k < l3ID.length(); k++) {
										String l3CatId = l3ID.getString(k); 
										String l3CatIdPath = buildCategoryKey(l1CatId, l2CatId, l3CatId, null, null);
										addToIndex(l3CatIdPath, stickerData);
										addChild(l2CatIdPath, l3CatId);
										
										a l4ID = panini.getArray("category4_id");
										if (l4ID != null && l4ID.length() > 0) {
											for (int l = 0; l < l4ID.length(); l++) {
												String l4CatId = l4ID.getString(l); 
												String l4CatIdPath = buildCategoryKey(l1CatId, l2CatId, l3CatId, l4CatId, null);
												addToIndex(l4CatIdPath, stickerData);
												addChild(l3CatIdPath, l4CatId);
												
												a l5ID = panini.getArray("category5_id");
												if (l5ID != null && l5ID.length() > 0) {
													for (int m = 0; m < l5ID.length(); m++) {
														String l5CatId = l5ID.getString(m); 
														String l5CatIdPath = buildCategoryKey(l1CatId, l2CatId, l3CatId, l4CatId, l5CatId);
														addToIndex(l5CatIdPath, stickerData);
														addChild(l4CatIdPath, l5CatId);
													}
												}	
												
											}
										}
									}
								}
								
								
							}
						}
						
					}
				}	
			}
			else {
				c_2 norrelin = stickerData.getObject("norrelin");
				if (norrelin != null) {
					String group = norrelin.getString("group");
					if (group != null && group.length() > 0) {
						String groupCatIdPath = buildCategoryKey(group, null, null, null, null);
						addToIndex(groupCatIdPath, stickerData);
						addChild(l0CatId, group);
					}
				}
			}
			
			c_2 norrelin = stickerData.getObject("norrelin");
			if (norrelin != null) {
				// Each id in the norrelin "catchoom" array lists the sticker under that id,
				// creating the list on first use; null ids are skipped.
				a cIds = norrelin.getArray("catchoom");
				if (cIds != null && cIds.length() > 0) {
					for (int i = 0; i < cIds.length(); i++) {
						String cId = cIds.getString(i);
						if (cId == null) continue;
						ArrayList<c_2> stickerArray = null;
						if (!this.catchoomIndex.containsKey(cId)) {
							stickerArray = new ArrayList<c_2>();
							this.catchoomIndex.put(cId, stickerArray);
						}
						else {
							stickerArray = this.catchoomIndex.get(cId);
						}
						
						stickerArray.add(stickerData);
					}
				}
			}
		
			
		}
	}
	
	/**
	 * Creates the list on first use and keeps insertion order until the constructor sorts it.
	 */
	public final void addChild(String parentCatId, String child) {
		if (this.categoryChildren == null) this.categoryChildren = new HashMap<String, ArrayList<String> >();
		
		ArrayList<String> children = null;
		if (!this.categoryChildren.containsKey(parentCatId)) {
			children = new ArrayList<String>();
			this.categoryChildren.put(parentCatId, children);
		}
		else {
			children = this.categoryChildren.get(parentCatId);
		}
		
		if (!children.contains(child)) {
			children.add(child);
		}
		
	}
	
	/**
	 * Skips a sticker the list already contains, so a category id repeated in one array does not
	 * list the sticker twice.
	 */
	public final void addToIndex(String categoryId, c_2 stickerData) {
		if (this.categoryIndex == null) this.categoryIndex = new HashMap<String, ArrayList<c_2>>();
		
		ArrayList<c_2> stickerArray = null;
		if (!this.categoryIndex.containsKey(categoryId)) {
			stickerArray = new ArrayList<c_2>();
			this.categoryIndex.put(categoryId, stickerArray);
		}
		else {
			stickerArray = this.categoryIndex.get(categoryId);
		}
		
		if (!stickerArray.contains(stickerData)) {
			stickerArray.add(stickerData);
		}
	} 
	
	/**
	 * Returns the stored object itself and creates and stores a default one on first access, so
	 * callers change metadata in place. Only a null sticker gives null.
	 */
	public Metadata getMetadata(c_2 sticker) {
		if (sticker == null) return null;
		String key = getStickerKey(sticker); 
		
		if (this.metadata == null) {
			this.metadata = new HashMap<String, Metadata>();
		}
		
		if (this.metadata.containsKey(key)) {
			return this.metadata.get(key);
		}		
		else {
			Metadata md = new Metadata();
			this.metadata.put(key, md);
			return md;
		}
	}
	
	/**
	 * Reads the metadata file again, since another screen may have written it, and rebuilds the
	 * owned, missing and duplicates lists. Without a readable file the metadata in memory stays.
	 */
	public void reload() {
		File mdFile = getMetadataFile();
		if (mdFile == null) return;
		String mdString = IO.readFromFile(mdFile);
		if (mdString == null || mdString.length() == 0) return;
		try {
			c_2 mdMap = new c_2(new d_2(mdString));
			HashMap<String, Metadata> loaded = new HashMap<String, Metadata>();
			Iterator it = mdMap.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				c_2 json = mdMap.getObject(key);
				if (json == null) continue;
				loaded.put(key, Metadata.fromJSON(json));
			}
			this.metadata = loaded;
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		saveMetadata();
	}

	/**
	 * Serializes the map before the classification loop below, so default entries that the loop
	 * creates through getMetadata reach the file only on the next save.
	 */
	public void saveMetadata() {
		if (this.metadata != null) {
			c_2 metadataMap = new c_2(); 
			for (String key : this.metadata.keySet()) {
				Metadata md = this.metadata.get(key);
				c_2 json = md.toJSON(); 
				if (json == null) continue;
				try {
					metadataMap.put(key, json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// An empty map is not written, so an existing file is never overwritten with an empty
			// one.
			if (metadataMap.length() > 0) {
				File mdFile = getMetadataFile();
				if (mdFile != null) {
					IO.writeToFile(metadataMap.toString(), mdFile);
				} 
			}
			
			this.owned.clear();
			this.missing.clear();
			this.duplicates.clear();
			
			Iterator it = this.stickers.keys();
			while (it.hasNext()) {
				String progressive = (String) it.next();
				c_2 sticker = this.stickers.getObject(progressive);
				Metadata md = getMetadata(sticker);
				
				// Count 0 means missing, and any positive count means owned; above 1 the sticker
				// is also a duplicate.
				if (md == null) {
					this.missing.add(sticker);
				}
				else if (md.count > 0) {
					this.owned.add(sticker);
					if (md.count > 1) {
						this.duplicates.add(sticker);
					}
				}
				else if (md.count == 0) {
					this.missing.add(sticker);
				}
			}
			
			Collections.sort(this.duplicates, new ProgressiveComparator());
			Collections.sort(this.owned, new ProgressiveComparator());
			Collections.sort(this.missing, new ProgressiveComparator());
		}
	}
		
	/**
	 * Returns null when no sticker was indexed under that exact path.
	 */
	public ArrayList<c_2> getCategoryStickers(String l1CatId, String l2CatId, String l3CatId, String l4CatId, String l5CatId) {
		String categoryKey = buildCategoryKey(l1CatId, l2CatId, l3CatId, l4CatId, l5CatId);
		 
		return this.categoryIndex.get(categoryKey);
	}
	
	/**
	 * True if any metadata entry has dirty set, as markScanned does.
	 */
	public boolean hasDirtyMetadata() {
		for (Metadata md : this.metadata.values()) {
			if (md.dirty) {
				return true;
			}
		}
		return false;
	}
	 
	/**
	 * Starts from "root" and appends "_" and each id in order, stopping at the first null, so ids
	 * after a null are ignored: ("A", null, "C") gives "root_A".
	 */
	public final String buildCategoryKey(String l1CatId, String l2CatId, String l3CatId, String l4CatId, String l5CatId) { 
		String categoryKey = "root";
		if (l1CatId != null) {
			categoryKey += "_" + l1CatId;
			if (l2CatId != null) {
				categoryKey += "_" + l2CatId;
				if (l3CatId != null) {
					categoryKey += "_" + l3CatId;
					if (l4CatId != null) {
						categoryKey += "_" + l4CatId;
						if (l5CatId != null) {
							categoryKey += "_" + l5CatId;
						}
					}
				}
			}
		}
		
		return categoryKey;   
			
	}
	
	

	public String getGroup(c_2 sticker) {
		if (sticker != null) {
			if (sticker.getObject("panini") != null) {
				return null;
			}
			else {
				c_2 norrelin = sticker.getObject("norrelin");
				if (norrelin != null) {
					return norrelin.getString("group");
				}
			}
		}
		return null;
	}
	
	/**
	 * Collects the stickers for each matched id in input order and keeps the first sticker for
	 * each getUid value. Ids not in catchoomIndex are skipped, and the duplicate scan is linear in
	 * the stickers kept so far.
	 */
	public ArrayList<c_2> getUniqueStickers(ArrayList<String> matchedIDs) {
 
		ArrayList<c_2> unlockedStickers = new ArrayList<c_2>();
		
		for (String matchedId : matchedIDs) {
			if (!this.catchoomIndex.containsKey(matchedId)) continue;
			ArrayList<c_2> stickers = this.catchoomIndex.get(matchedId);
			if (stickers == null) continue;
			
			for (c_2 sticker : stickers) {
				String uid = getUid(sticker);
				
				boolean duplicate = false;
				for (c_2 sticker2 : unlockedStickers) {
					String uid2 = getUid(sticker2);
					if (uid2.equals(uid)) {
						duplicate = true;
						break;
					}
				}
				
				if (!duplicate) {
					unlockedStickers.add(sticker);
				}
			}
		}
				
		return new ArrayList<c_2>(unlockedStickers);
		
	}
	
	/**
	 * Returns the full "celomanca" sku of the collection descriptor, or null when there is none.
	 */
	public String getSku() {
		if (collection != null) {
			return getSkuFromSticker(collection); 
		}
		else return null;  
	}
	
	/**
	 * Instance form of getCollectionId, with the same fallback to the sku prefix.
	 */
	public String getCollectionIdValue() { 
		if (collection != null) {
			String collectionId = collection.getString("id");
			if (collectionId != null) {
				return collectionId;
			}
			else return getSkuPrefix(collection); 
		}
		else return "";
	}
	
	public String getTitle() {
		if (this.collection == null) {
			return "";
		}
		else
			return getTitleOf(this.collection);
		
	}
	
	/**
	 * Looks up by the sticker map key, which is the checklist code or the parsed progressive.
	 */
	public c_2 getSticker(String progressive) {
		return stickers.getObject(progressive);
	}
	
	/**
	 * Returns null for an empty description or for one that fails to parse.
	 */
	public c_2 parseDescription(c_2 norrelin) {
		String descriptionString = norrelin.getString("description");
		if (descriptionString == null || descriptionString.length() == 0) return null;
		try {
			c_2 json = new c_2(new d_2(descriptionString));
			return json;
		} catch (JSONException e) {
			return null;
		}
	}
	
	/**
	 * Parses the description again on every call, so parseProgressive may parse it twice; a value
	 * that stringifies to "" is treated as missing.
	 */
	public String getDescriptionValue(String key, c_2 norrelin) {
		String descriptionString = norrelin.getString("description");
		if (descriptionString == null || descriptionString.length() == 0) return null;
		try {
			c_2 json = new c_2(new d_2(descriptionString));
			Object value = json.get(key);
			String strValue = (value != null ? value.toString() : null);
			if (strValue != null && strValue.length() > 0) {
				return strValue;
			}
			
		} catch (JSONException e) {
		} 
		
		return null;
	} 
	
	/**
	 * The norrelin version is checked before the Panini code. getStickerCode uses the opposite
	 * precedence.
	 */
	public String getStickerNumber(c_2 sticker) {
		Metadata md = getMetadata(sticker);
		if (md == null) return "";
		
		c_2 norrelin = sticker.getObject("norrelin");
		if (norrelin != null) {
			String version = getDescriptionValue("version", norrelin);
			if (version == null) version = "0.0";
			// With version "1.0", a missing "sticker_nr" gives null, not "". Other versions than
			// "1.0" and "0.0" fall through to the checklist code.
			if (version.equals("1.0")) {
				return getDescriptionValue("sticker_nr", norrelin);
			} else if (version.equals("0.0")) {
				return md.progressive;
			}
		}
		c_2 panini = sticker.getObject("panini");
		if (panini != null) {
			String num = panini.getString("codice");
			if (num != null) {
				return num;
			}
		}
		return "";
	}
	
	 
	/**
	 * Order: Panini "codice", then norrelin purchase_id, then the progressive.
	 */
	public String getStickerCode(c_2 sticker) {
		Metadata md = getMetadata(sticker);
		if (md == null) {
			return "";
		}
		else {
			c_2 panini = sticker.getObject("panini");
			if (panini != null) {
				String code = panini.getString("codice");
				if (code != null) {
					return code;
				}
			}
			
			c_2 norrelin = sticker.getObject("norrelin");
			
			if (norrelin != null) {
				String purchaseId = getDescriptionValue("purchase_id", norrelin);
				if (purchaseId != null) {
					return purchaseId;
				}
			}

			// The constructor fills progressive for every sticker in the map, so this fallback
			// returns that key or the stored value.
			return md.progressive;
		} 	
	}
 
	
	/**
	 * Metadata is keyed by "prodotto_uid" for Panini stickers and by the norrelin name otherwise. A
	 * sticker found in both sources keeps its Panini key once norrelin is attached.
	 */
	public static String getStickerKey(c_2 sticker) {
		if (sticker != null) {
			c_2 panini = sticker.getObject("panini");
			if (panini != null) {
				String uid = panini.getString("uid");
				// A block missing "prodotto" or "uid" still yields a key, with the text "null" in
				// its place, e.g. "null_7".
				return panini.getString("prodotto") + "_" + uid;
			}
			else {
				c_2 norrelin = sticker.getObject("norrelin");
				if (norrelin != null) {
					return norrelin.getString("name");
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Unlike getStickerKey, uses the bare "uid"; getUniqueStickers compares stickers by this
	 * value.
	 */
	public String getUid(c_2 sticker) {
		if (sticker != null) {
			c_2 panini = sticker.getObject("panini");
			if (panini != null) {
				return panini.getString("uid");
			}
			else {
				c_2 norrelin = sticker.getObject("norrelin");
				if (norrelin != null) {
					return norrelin.getString("name");
				}
			}
		}
		return null;
	}
	
	public String getBannerIcon(c_2 sticker) {
		if (sticker != null) {
			c_2 norrelin = sticker.getObject("norrelin");
			if (norrelin != null) {
				return norrelin.getString("banner_icon");
			}
		}
		return null;
	}
	
	/**
	 * Ids of the top-level categories, or null when no child of "root" was ever recorded.
	 */
	public ArrayList<String> getRootCategories() {
		
		String categoryKey = buildCategoryKey(null, null, null, null, null);
		return this.categoryChildren.get(categoryKey);
	}
	
	/**
	 * Takes a level-1 id and returns the ids of its direct children, or null if it has none.
	 */
	public ArrayList<String> getCategoryChildren(String l1CatId) {
		
		String categoryKey = buildCategoryKey(l1CatId, null, null, null, null);
		return this.categoryChildren.get(categoryKey);
	}
	
	
	
	/**
	 * Returns null for an id without a names entry; GroupTitleComparator sorts such ids last.
	 */
	public String getName(String categoryId) {
		if (this.names != null) {
			c_2 name = this.names.getObject(categoryId);
			if (name != null) {
				return name.getString("name");
			}
		}
		return null;
	}
	
	/**
	 * Maps "adv_banner_source", case-insensitively, to 0, 1 or 2 for its three recognized values;
	 * any other value, an empty one or a missing one gives 0.
	 */
	public int getAdvBannerType() {
		if (this.collection != null) { 
			String advSrc = this.collection.getString("adv_banner_source");
			if (advSrc != null && advSrc.length() != 0) {
				if (advSrc.equalsIgnoreCase("none"))
					return 0;
				else if (advSrc.equalsIgnoreCase("cms"))
					return 1;
				else if (advSrc.equalsIgnoreCase("admob"))
					return 2;
				else return 0;
			}
			else return 0;
		}
		else return 0;
	}
}
