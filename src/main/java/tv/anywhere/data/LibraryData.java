/*
 * Builds an in-memory index of the user's library from paged server JSON and answers lookups on
 * it. Each Update method takes one page. For every entry it normalises the class to tv, movie or
 * the default class, appends the entry to the flat list, files it under a group code within that
 * class and indexes it by program id. For tv entries it also caches playability in a CanPlay.
 * clear() must run before any lookup or update, because it creates the per-class maps that every
 * accessor reads. It also writes the current items into the shared settings, so that UpdateLibrary
 * can later find entries the server no longer returns.
 */
package tv.anywhere.data;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;

public class LibraryData {
	/**
	 * Only the tv, movie and default keys are created in the per-class maps by clear(), so
	 * accessors must be given one of those three, compared after lowercasing; class_all is not
	 * among them.
	 */
	public static String class_all = "all_program";
	public static String class_tvshow = "tv_program";
	public static String class_movie = "movie_program";
	public static String class_defalut = "unknow_program";
	/**
	 * Group codes used when an entry has no tv_show_code: Movies for movies and other for
	 * everything else; getInfo answers other with a fixed bilingual record.
	 */
	static String movieTvShowTag = "Movies";
	static String defaultTvShowTag = "other";
	static String defaultTvShowJSON = "{\"name_en\":\"Others\", \"name_th\":\"อื่นๆ\"}";

	/**
	 * Every accepted entry in arrival order; clear() persists its items to settings, and
	 * UpdateLibrary compares the settings keys against it to find removals.
	 */
	private ArrayList<JSONWrapper> librariesList = null;
	/**
	 * Settings records of items the server stopped returning, filled by the removal check in
	 * UpdateLibrary and emptied by clear().
	 */
	private ArrayList<UserSetting.LibraryDataCatch> removedList = null;
	/**
	 * Per class, the group codes in the order they were first seen; the indexes used by
	 * getGroupName and getGroupListIndex refer to this order.
	 */
	private HashMap<String, ArrayList<String>> librariesGroupList = null;
	private HashMap<String, HashMap<String, ArrayList<JSONWrapper>>> librariesGrouping = null;
	/**
	 * A later entry with the same program id replaces the earlier one here, while both stay in the
	 * flat list.
	 */
	private HashMap<String, JSONWrapper> librariesProgram = null;
	/**
	 * Per class, group code to a descriptive record: a tv show record from UpdateTvShowList, or a
	 * movie's program object.
	 */
	private HashMap<String, HashMap<String, JSONWrapper>> libraryInfo = null;
	private HashMap<String, CanPlay> canplayMapping = null;
	
	/**
	 * updateTime holds the last value passed to updateTime(long); needUpdate starts true and is
	 * cleared by UpdateLibrary; updateing stays true from the first to the last page of an
	 * UpdateLibrary run.
	 */
	private long updateTime = 0;
	private boolean needUpdate = true; 
	private boolean updateing = false; 
	
	/**
	 * Playability snapshot for one program, stamped with server seconds when created, and built
	 * either from server flags or from a content date via updateTime.
	 */
	public static class CanPlay {
		String program_id;
		JSONWrapper jsonData;
		boolean can_play;
		boolean live;
		boolean future;
		long timestamp;
		
		
		public static CanPlay Create(String prog_id, JSONWrapper json) {
			CanPlay cp = new CanPlay();
			cp.timestamp = Utils.nowOnServerSecond();
			cp.jsonData = json;
			cp.program_id = prog_id;
			if (json != null) {
				cp.can_play = json.getBool("can_play");
				cp.live = json.getBool("live");
				cp.future = json.getBool("future");
			}
			return cp;
		}
		/**
		 * Server time is shifted back by the configured before-play period. For example, server
		 * time 10000 and period 600 give 9400, so content_date 9000 is playable and 9500 is
		 * future. A content_date of 0 or less is never playable, and live is always cleared.
		 */
		public void updateTime(long content_date) {
			long now = Utils.nowOnServerSecond() -  // เพิ่มความถี่ให้เล่นก่อนเวลา 
					ShareData.getGeneric().getLong("ondemand.before.play.period.time");
			can_play = ((now >= content_date) && (content_date > 0));
			live = false;
			future = (content_date > now);
		}
		public JSONWrapper getJSON() {
			return jsonData;
		}
		public boolean isCanPlay() {
			return can_play;
		}
		public boolean isLive() {
			return live;
		}
		public boolean isVOD() {
			return can_play;
		}
		public boolean isCatchUp() {
			return can_play;
		}
		public boolean isFuture() {
			return future;
		}
		/**
		 * Both disjuncts require can_play and future to be false, so the result is true exactly
		 * when the program is neither playable nor upcoming, whatever live is; updateTime with
		 * content_date 0 gives this case.
		 */
		public boolean isFail() {
			return (!can_play && !live && !future) ||
					(!can_play && live && !future);
		}
	}
	
	
	/**
	 * Gives each movie its own group code of program id, underscore and English title; for
	 * example, id 42 with title Up gives 42_Up.
	 */
	static public String makeMovieCode(JSONWrapper program) {
		return program.getObject("library_program")
				.getObject("program").getString("program_id") + 
				"_" + program.getObject("library_program")
				.getObject("program").getString("title_name_en");
	}
	
	/**
	 * These accessors lowercase the class; an unknown group code gives null from
	 * getGroupingLibrary and -1 from getGroupListIndex.
	 */
	public int getGroupingCount(String lib_class) {
		return librariesGrouping.get(lib_class.toLowerCase()).size();
	}
	public ArrayList<JSONWrapper> getGroupingLibrary(String lib_class, String tv_show_code) {
		return librariesGrouping.get(lib_class.toLowerCase()).get(tv_show_code);
	}
	public int getGroupCount(String lib_class) {
		return librariesGroupList.get(lib_class.toLowerCase()).size();
	}
	public String getGroupName(String lib_class, int index) {
		return librariesGroupList.get(lib_class.toLowerCase()).get(index);
	}
	public int getGroupListIndex(String lib_class, String tv_show_code) {
		return librariesGroupList.get(lib_class.toLowerCase()).indexOf(tv_show_code);
	}
	/**
	 * Replaces any stored record for the group; the map for the class must already exist.
	 */
	public void addInfo(String class_name, String tv_show_code, JSONWrapper json) {
		if (libraryInfo.get(class_name.toLowerCase()).get(tv_show_code) != null) {
			libraryInfo.get(class_name.toLowerCase()).remove(tv_show_code);	
		}
		libraryInfo.get(class_name.toLowerCase()).put(tv_show_code, json);
	}
	/**
	 * The other code, in any case, gets a freshly parsed fixed record on each call instead of a
	 * map lookup.
	 */
	public JSONWrapper getInfo(String class_name, String tv_show_code) {
		if (tv_show_code.equalsIgnoreCase(defaultTvShowTag)) {
			return JSONWrapper.createWithString(defaultTvShowJSON);
		}
		else {
			return libraryInfo.get(class_name.toLowerCase()).get(tv_show_code);
		}
	}
	
	public JSONWrapper getMyProgram(String id) {
		return librariesProgram.get(id);
	}
	
	/**
	 * True only when the program is in the shared library with a non-null expiration not earlier
	 * than current server seconds; for example, expiration 1000 at server time 1000 still counts
	 * as owned.
	 */
	public boolean getMyProgramOwned(String id) {
		boolean res = false;
		JSONWrapper json = ShareData.getLibrary().getMyProgram(id);
		if ((json != null) && !json.isNull("expiration")) {
			long expiration = json.getLong("expiration");
			long now = Utils.nowOnServerSecond();
			res = (expiration >= now);
		}
		return res;
	}		
	
	/**
	 * On this first call, clear() skips the settings write because librariesList is still null,
	 * then builds the maps.
	 */
	public LibraryData() {
		clear();
	}

	public void clearRemoveLibrary() {
		if (removedList != null)
			removedList.clear();
		else 
			removedList = new ArrayList<UserSetting.LibraryDataCatch>();
	}
	
	public int getRemoveLibraryCount() {
		return removedList == null ? 0 : removedList.size();
	}
	
	/**
	 * A null list or an out-of-range index is caught and gives null.
	 */
	public UserSetting.LibraryDataCatch getRemoveLibrary(int index) {
		UserSetting.LibraryDataCatch ldc = null;
		try {
			ldc = removedList.get(index);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ldc;
	}
	
	/**
	 * Drops every map, so clear() must run again before the instance is used; the update flags
	 * return to their starting values.
	 */
	public void destroy() {
		librariesList = null;
		removedList = null;
		librariesGroupList = null;
		librariesGrouping = null;
		librariesProgram = null;
		libraryInfo = null;
		canplayMapping = null;
		removedList = null;
		
		updateTime = 0;
		needUpdate = true; 
		updateing = false; 
	}
	/**
	 * Order matters: the old items are written to settings before the list is replaced, so their
	 * ids remain known keys for the removal check in UpdateLibrary; then every map is rebuilt
	 * empty with the three class entries.
	 */
	public void clear() {
		clearRemoveLibrary();
		
		if (librariesList != null) {
			for (int i=0; i<librariesList.size(); i++) {
				JSONWrapper json = librariesList.get(i);
				ShareData.getSetting().addLibraries(
					json.getString("library_item_id"),
					json.getObject("library_program").getString("title_en"),
					json.getObject("library_program").getString("title_th"));
			}
			ShareData.getSetting().save();
		}
		
		librariesList = new ArrayList<JSONWrapper>();
		librariesGrouping = new HashMap<String, HashMap<String, ArrayList<JSONWrapper>>>();
		librariesGroupList = new HashMap<String, ArrayList<String>>();
		libraryInfo = new HashMap<String, HashMap<String, JSONWrapper>>();
		
		librariesGrouping.put(class_defalut, new HashMap<String, ArrayList<JSONWrapper>>());
		librariesGrouping.put(class_tvshow, new HashMap<String, ArrayList<JSONWrapper>>());
		librariesGrouping.put(class_movie, new HashMap<String, ArrayList<JSONWrapper>>());
		
		librariesGroupList.put(class_defalut, new ArrayList<String>());
		librariesGroupList.put(class_tvshow, new ArrayList<String>());
		librariesGroupList.put(class_movie, new ArrayList<String>());

		libraryInfo.put(class_defalut, new HashMap<String, JSONWrapper>());
		libraryInfo.put(class_tvshow, new HashMap<String, JSONWrapper>());
		libraryInfo.put(class_movie, new HashMap<String, JSONWrapper>());
		
		librariesProgram = new HashMap<String, JSONWrapper>();
		canplayMapping = new HashMap<String, CanPlay>();
	}
	public int getProgramCount() {
		return librariesList.size();
	}
	/**
	 * Adds one page of library entries and returns the next page number, or -1 when no page
	 * remains or json is null.
	 */
	public int UpdateMovieList(JSONWrapper json, Activity parent) {
		int result = -1;
		if (json != null) {
			int page_no = json.getInt("page_no");
			int limit = json.getInt("limit");
			int tvshow_count = json.getInt("total_record");
			JSONWrapperArray libraries = json.getArray("libraries");
			if (libraries != null) {
				for (int i=0; i<libraries.length(); i++) {
					JSONWrapper program = libraries.getObject(i);
					
					// Entries without a program object or with an empty program id are skipped
					// entirely.
					if (program.getObject("library_program") == null ||
							program.getObject("library_program").getObject("program") == null ||
							program.getObject("library_program").getObject("program").getString("program_id").isEmpty())
						continue;
					
					// An exact tv or movie class is kept as given, and later lookups lowercase it.
					// Otherwise a class containing the tv key maps to tv before the movie test, so
					// a value containing both becomes tv. An empty or unmatched class becomes the
					// default class.
					String class_name = program.getObject("library_program").getString("class");
					if (class_name.isEmpty()) {
						class_name = class_defalut;
					}
					else if (class_name.equalsIgnoreCase(class_tvshow) ||
							 class_name.equalsIgnoreCase(class_movie)) {
						;
					}
					else if (class_name.contains(class_tvshow)) {
						class_name = class_tvshow;
					}
					else if (class_name.contains(class_movie)) {
						class_name = class_movie;
					}
					else {
						class_name = class_defalut;
					}
					librariesList.add(program);
					
					String library_item_id = program.getString("library_item_id");
					long content_date = program.getObject("library_program")
							.getObject("program").getLong("content_date");
					String program_id = program.getObject("library_program")
							.getObject("program").getString("program_id");
					String tv_show_code = program.getObject("library_program")
								.getString("tv_show_code");
					String title_en = program.getObject("library_program").getString("title_en");
					String title_th = program.getObject("library_program").getString("title_th");

					// Movies always get their own group from makeMovieCode, ignoring tv_show_code.
					if (class_name.equalsIgnoreCase(class_movie)) {
						tv_show_code = makeMovieCode(program);
					}
					
					if (tv_show_code.equalsIgnoreCase("")) {
						if (class_name.equalsIgnoreCase(class_movie)) {
							tv_show_code = LibraryData.movieTvShowTag;
						}
						else {
							tv_show_code = LibraryData.defaultTvShowTag;
						}
					}

					// Creates the group on first use and records its code in order.
					ArrayList<JSONWrapper> list = getLibraryGroupList(class_name, tv_show_code);
					list.add(program);
					
					librariesProgram.put(program_id, program);
					
					// Only movies store their program object as group info; tv groups get theirs
					// from UpdateTvShowList.
					if (class_name.equalsIgnoreCase(class_movie)) {
						addInfo(class_name, tv_show_code, program.getObject("library_program")
													.getObject("program"));
					}
					
					ShareData.getSetting().addLibraries(library_item_id, title_en, title_th);

					// Playability is computed from content_date only when a parent is given and
					// nothing is cached for the id, so an existing entry is never overwritten
					// here.
					if (class_name.equalsIgnoreCase(class_tvshow) &&
							(parent != null) && 
							(getCanPlay(program_id) == null)) {
						addCanPlay(program_id, content_date);
					}
				}
			}
			// The page count is rounded up: total 25 with limit 10 gives 3, so page_no 2 returns 3
			// and page_no 3 returns -1; a limit of 0 throws ArithmeticException.
			int max_page = (tvshow_count / limit) + ((tvshow_count % limit) > 0 ? 1 : 0);
			result = (page_no + 1) > max_page ? -1 : (page_no + 1);
		}
		return result;
	}
	/**
	 * Registers one page of tv show records. Each code gets a group, possibly still empty, so
	 * shows take their place in group order before their programs arrive, and the record becomes
	 * the group's info. Returns the next page number or -1, rounding as in UpdateMovieList.
	 */
	public int UpdateTvShowList(JSONWrapper json) {
		int result = -1;
		if (json != null) {
			String class_name = class_tvshow;
			int page_no = json.getInt("page_no");
			int limit = json.getInt("limit");
			int tvshow_count = json.getInt("tvshow_count");
			JSONWrapperArray tvshows = json.getArray("tvshows");
			if (tvshows != null) {
				for (int i=0; i<tvshows.length(); i++) {
					JSONWrapper tvshow = tvshows.getObject(i);
					String tv_show_code = tvshow.getString("tv_show_code");
					getLibraryGroupList(class_name, tv_show_code);
					addInfo(class_name, tv_show_code, tvshow);
				}
			}
			int max_page = (tvshow_count / limit) + ((tvshow_count % limit) > 0 ? 1 : 0);
			if ((page_no + 1) <= max_page) {
				result = page_no + 1;
			}
		}
		return result;
	}
	/**
	 * Adds one page of programs for the single show named by the top-level tvshow_code, all under
	 * the tv class, without the entry filtering or settings writes of UpdateMovieList.
	 */
	public int UpdateTvShowProgramList(JSONWrapper json, Activity parent) {
		int result = -1;
		if (json != null) {
			String class_name = class_tvshow;
			String tv_show_code = json.getString("tvshow_code");
			int page_no = json.getInt("page_no");
			int limit = json.getInt("limit");
			int tvshow_count = json.getInt("total_record");
			JSONWrapperArray libraries = json.getArray("libraries");
			if (libraries != null) {
				for (int i=0; i<libraries.length(); i++) {
					JSONWrapper program = libraries.getObject(i);
					long content_date = program.getObject("library_program")
							.getObject("program").getLong("content_date");
					String program_id = program.getObject("library_program")
								.getObject("program").getString("program_id");
					ArrayList<JSONWrapper> list = getLibraryGroupList(class_name, tv_show_code);
					list.add(program);
					librariesList.add(program);
					
					librariesProgram.put(program_id, program);
					
					if (class_name.equalsIgnoreCase(class_movie)) {
						addInfo(class_name, tv_show_code, program.getObject("library_program")
								.getObject("program"));
					}

					if (class_name.equalsIgnoreCase(class_tvshow) &&
							(parent != null) && 
							(getCanPlay(program_id) == null)) {
						addCanPlay(program_id, content_date);
					}
				}
			}
			int max_page = (tvshow_count / limit) + ((tvshow_count % limit) > 0 ? 1 : 0);
			result = (page_no + 1) > max_page ? -1 : (page_no + 1);
		}
		return result;
	}
	
	/**
	 * Offset-paged reload of the whole library, returning next_offset, or -1 when it is absent or
	 * json is null; each entry has its own try, so a malformed one is logged and skipped.
	 */
	public int UpdateLibrary(JSONWrapper json, Activity parent) {
		int result = -1;
		if (json != null) {
			needUpdate = false;
			updateing = true;
			result = json.has("next_offset") ? json.getInt("next_offset") : -1;
			JSONWrapperArray libraries = json.getArray("libraries");
			if (libraries != null) {
				for (int i=0; i<libraries.length(); i++) {
					try {
						JSONWrapper program = libraries.getObject(i);
						if (program.getObject("library_program") == null ||
								program.getObject("library_program").getObject("program") == null ||
								program.getObject("library_program").getObject("program").getString("program_id").isEmpty())
							continue;
						
						String class_name = program.getObject("library_program").getString("class");
						if (class_name.isEmpty()) {
							class_name = class_defalut;
						}
						else if (class_name.equalsIgnoreCase(class_tvshow) ||
								 class_name.equalsIgnoreCase(class_movie)) {
							;
						}
						else if (class_name.contains(class_tvshow)) {
							class_name = class_tvshow;
						}
						else if (class_name.contains(class_movie)) {
							class_name = class_movie;
						}
						else {
							class_name = class_defalut;
						}
						librariesList.add(program);
						
						String library_item_id = program.getString("library_item_id");
						long content_date = program.getObject("library_program")
								.getObject("program").getLong("content_date");
						String program_id = program.getObject("library_program")
								.getObject("program").getString("program_id");
						String tv_show_code = program.getObject("library_program")
									.getString("tv_show_code");
						String title_en = program.getObject("library_program").getString("title_en");
						String title_th = program.getObject("library_program").getString("title_th");

						if (class_name.equalsIgnoreCase(class_movie)) {
							tv_show_code = makeMovieCode(program);
						}
						
						if (tv_show_code.equalsIgnoreCase("")) {
							if (class_name.equalsIgnoreCase(class_movie)) {
								tv_show_code = LibraryData.movieTvShowTag;
							}
							else {
								tv_show_code = LibraryData.defaultTvShowTag;
							}
						}

						ArrayList<JSONWrapper> list = getLibraryGroupList(class_name, tv_show_code);
						list.add(program);
						
						librariesProgram.put(program_id, program);
						
						if (class_name.equalsIgnoreCase(class_movie)) {
							addInfo(class_name, tv_show_code, program.getObject("library_program")
														.getObject("program"));
						}
						
						ShareData.getSetting().addLibraries(library_item_id, title_en, title_th);

						if (class_name.equalsIgnoreCase(class_tvshow) &&
								(parent != null) && 
								(getCanPlay(program_id) == null)) {
							addCanPlay(program_id, content_date);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (result < 0)
				updateing = false;
		}

		// Check Remove 
		if ((json != null) && !updateing) {
			// Runs only after the last page. Each settings key whose id matches no library_item_id
			// in the list, compared case-insensitively, is moved to removedList and dropped from
			// both the stored libraries and the played-program settings.
			String[] keys = ShareData.getSetting().getLibraryKeys();
			if (keys.length > 0) {
				for (int o=keys.length-1; o>=0; o--) {
					UserSetting.LibraryDataCatch lib_catch = ShareData.getSetting().getLibraries(keys[o]);
					boolean found = false;
					String id_old = keys[o];
					String id_new;
					int n;
					for (n=0; n<librariesList.size(); n++) {
						id_new = librariesList.get(n).getString("library_item_id");
						if (id_old.equalsIgnoreCase(id_new)) {
							found = true;
							break;
						}
					}
					if (!found) {
						removedList.add(lib_catch);
						ShareData.getSetting().removeLibraries(id_old);
						ShareData.getSetting().removePlayedLibraryProgram(id_old);
					}
				}
			}
			
			// Settings are saved once after all removals.
			ShareData.getSetting().save();
		}
		
		
		
		return result;
	}
	/**
	 * New codes are appended to the ordered code list exactly once, because later calls find the
	 * list already in the map.
	 */
	private ArrayList<JSONWrapper> getLibraryGroupList(String class_name, String tv_show_code) {
		ArrayList<JSONWrapper> list = librariesGrouping.get(class_name.toLowerCase()).get(tv_show_code);
		if (list == null) {
			list = new ArrayList<JSONWrapper>();
			librariesGrouping.get(class_name.toLowerCase()).put(tv_show_code, list);
			librariesGroupList.get(class_name.toLowerCase()).add(tv_show_code);
		}
		
		return list;
	}
	/**
	 * needUpdate becomes true only when current is strictly newer than the stored value; for
	 * example, stored 500 and current 500 give false. The stored value is replaced either way.
	 */
	public void updateTime(long current) {
		needUpdate = (current > updateTime);
		Log.d("DEBUG", "updateTime=" + updateTime + ", current=" + current
				+ ", needUpdate=" + needUpdate);
		updateTime = current;
	}
	public boolean needUpdate() {
		return needUpdate;
	}
	public CanPlay getCanPlay(String program_id) {
		return canplayMapping.get(program_id);
	}
	/**
	 * Replaces any cached entry for the id with one built from the server flags.
	 */
	public CanPlay addCanPlay(String program_id, JSONWrapper json) {
		CanPlay cp = CanPlay.Create(program_id, json);
		canplayMapping.put(program_id, cp);
		return cp;
	}
	/**
	 * Builds the entry from the content date alone and replaces any cached one.
	 */
	public CanPlay addCanPlay(String program_id, long content_date) {
		CanPlay cp = CanPlay.Create(program_id, null);
		cp.updateTime(content_date);
		canplayMapping.put(program_id, cp);
		return cp;
	}

}
