/*
 * Holds an in-memory TV guide arranged as channel code → `ScheduleRow` → date key → `ScheduleDate`
 * → list of `ProgramData`. `updateSchedule`, `updateTitle` and `updateSearch` each build a key
 * "prefix_datekey" and pass it to `update`. `update` parses the JSON array under the given program
 * key and keeps only items whose start date matches the key's date part. Title and search rows use
 * fixed keys, so every item in them matches. Program detail JSON is cached per title id, with a
 * pending list so a caller can call `addLoadingProgramInfo` before requesting and
 * `updateProgramInfo` when the result arrives. `AddData` merges rows or dates from another
 * instance by reference.
 */
package tv.anywhere.data;

import java.util.ArrayList;
import java.util.HashMap;

import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;
import tv.anywhere.framework.Utils;

public class ScheduleTVG {
	
	/**
	 * `titles_key` stands in for the date key of title rows, and `search_key` stands in for the
	 * channel code under which search results are stored.
	 */
	public static String titles_key = "channelTitles";
	public static String search_key = "search";
	
	private HashMap<String, ScheduleRow> mScheduleRows = null;
	private HashMap<String, JSONWrapper> mProgramInfos = null;
	private ArrayList<String> mLoadingProgramInfos = null;
		
	public ScheduleTVG() {
		mScheduleRows = new HashMap<String, ScheduleRow>();
		mProgramInfos = new HashMap<String, JSONWrapper>();
		mLoadingProgramInfos = new ArrayList<String>();
		}
	
	public int size() {
		return mScheduleRows.size();
		}
	
	public ScheduleRow getScheduleRow(String channel_code) {
		return mScheduleRows.get(channel_code);
		}

	public boolean containsKey(String key) {
		return mScheduleRows.containsKey(key);
		}
	
	public void clearAll() {
		for (ScheduleRow row : mScheduleRows.values()) row.clearAll();
		mScheduleRows.clear();
		mProgramInfos.clear();
		mLoadingProgramInfos.clear();
		}
	
	/**
	 * The date key comes from the `end_time` argument formatted as yyyyMMdd, while the lookup key
	 * uses the JSON's own `channel_code`. An empty string is returned, with nothing updated, when
	 * the JSON lacks `channel_code` or `end_time`.
	 */
	public String updateSchedule(JSONWrapper json,String channel_code,String start_time, String end_time) {
		String date_key = "";
		if(!json.getString("channel_code").isEmpty() && !json.getString("end_time").isEmpty()) {
			date_key = Utils.unixTimeStampToStringWithFormat(end_time, "yyyyMMdd"); 
			String key = json.getString("channel_code") + "_" + date_key;
			update(json, channel_code, key,true,"schedules");
			}
		return date_key;
		}

	public String updateTitle(JSONWrapper json,String channel_code) {
		String date_key = titles_key; 
		String key = json.getString("channel_code") + "_" + date_key;
		update(json, channel_code, key,false,"titles");
		return date_key;
		}

	/**
	 * All modes share one row under `search_key`, with `mode` as the date key. Because `update`
	 * keeps only the segment after the first "_", a mode such as "a_b" is stored as "a".
	 */
	public String updateSearch(JSONWrapper json,String mode,String data_key,boolean allow_duplicate) {
		String date_key = mode; 
		String key = "SRH" + "_" + date_key;
		update(json, search_key, key,allow_duplicate,data_key);
		return date_key;
		}

	public String update(JSONWrapper json,String channel_code,String channelkey,boolean allow_duplicate,String program_key) {
		ScheduleRow scheRow;
		// The key's prefix must not contain "_", since the date part is taken as the second
		// segment of the split.
		String keydate = channelkey.split("_")[1];
		String returnkey = "";
		try {
			// On the first matching item, an existing date's programs are cleared, so each call
			// replaces that date's list instead of appending to results from earlier calls.
			boolean firstData = true;
			if(mScheduleRows.containsKey(channel_code)) scheRow = mScheduleRows.get(channel_code);
			else {
				scheRow = new ScheduleRow();
				scheRow.channel_code = channel_code;
				mScheduleRows.put(channel_code, scheRow);
				}
			JSONWrapperArray shdeules = json.getArray(program_key);
			for (int i = 0; i < shdeules.length(); i++) {
				JSONWrapper c = shdeules.getObject(i);
				long start_time = c.getLong("start_time");
				long end_time = c.getLong("end_time");
				String key = Utils.unixTimeStampToStringWithFormat(String.valueOf(start_time), "yyyyMMdd");
				// These two overrides make every item match for title rows and search rows,
				// whatever its start time.
				if(keydate.equalsIgnoreCase(titles_key)) key = keydate;
				if(channel_code.equalsIgnoreCase(search_key)) key = keydate;
				if(key.equals(keydate)) {
					ScheduleDate schedate;
					if(scheRow.dates.containsKey(key)) {
						schedate = scheRow.dates.get(key);
						if(firstData) schedate.programs.clear();
						}
					else {
						schedate = new ScheduleDate();
						schedate.date = key;
						scheRow.dates.put(key, schedate);
						}
					String title_id = c.getString("title_id");
					boolean add = true;
					// Duplicates are detected by `title_id`, ignoring case, within this date's
					// list only.
					if(!allow_duplicate) {
						for (int p = 0; p < schedate.programs.size(); p++) {
							if(schedate.programs.get(p).title_id.equalsIgnoreCase(title_id)) {
								add = false;
								break;
								}
							}
						}
					if(add) {
						String cc = c.getString("channel_code");
						ProgramData progdata = new ProgramData();
						// Items without their own `channel_code` inherit the row's channel code.
						if(cc.isEmpty()) cc = channel_code;
						progdata.channel_code = cc;
						progdata.title_id = title_id;
						progdata.episode_name = c.getString("episode_name");
						progdata.episode_id = c.getString("episode_id");
						progdata.series = c.getBool("series");
						progdata.title_name.addText("th",c.getString("title_th"));
						progdata.title_name.addText("en",c.getString("title_en"));
						progdata.titles = program_key.equalsIgnoreCase("titles");
						progdata.start_time = start_time;
						progdata.end_time = end_time;
						progdata.baseJson = c; 
						progdata.createTag();
						schedate.programs.add(progdata);
						// The returned key is the channel code plus the yyyyMMdd of the first
						// added item's end time. It stays empty when no item was added.
						if(firstData) {
							returnkey = channel_code +"_" + Utils.unixTimeStampToStringWithFormat(String.valueOf(end_time), "yyyyMMdd");
							}
						firstData = false;
						}
					}
				}
			}
		catch (Exception e) {
			// Any exception stops processing, but programs already added stay in place and the
			// partial result is kept.
			e.printStackTrace();
			}
		return returnkey;
		}
	
	/**
	 * Returns true only for the first caller for a title id, which lets a request be started once
	 * until `updateProgramInfo` removes the title id from the pending list.
	 */
	public boolean addLoadingProgramInfo(String title_id) {
		boolean z;
		if (hasLoadingProgramInfo(title_id)) z = false;
		else {
			mLoadingProgramInfos.add(title_id);
			z = true;
			}
		return z;
		}
	
	public boolean hasLoadingProgramInfo(String title_id) {
		return mLoadingProgramInfos.indexOf(title_id) >= 0;
		}
	
	/**
	 * Stores the info only in the per-title cache; pushing it into programs is done separately by
	 * `ScheduleDate.updateProgramInfo`.
	 */
	public void updateProgramInfo(JSONWrapper info,String title_id) {
		mLoadingProgramInfos.remove(title_id);
		mProgramInfos.put(title_id, info);
		}

	/**
	 * The key has the form "channel_date". Rows and dates are taken from `schetvg` by reference,
	 * so both instances share the same objects afterwards.
	 */
	public void AddData(ScheduleTVG schetvg,String key) {
		String[] keys = key.split("_");
		String channel_code = keys[0];
		String keydate = keys[1];
		
		if(!mScheduleRows.containsKey(channel_code)) {
			mScheduleRows.put(channel_code, schetvg.getScheduleRow(channel_code));
			}
		else {
			ScheduleRow rows = mScheduleRows.get(channel_code);
			if(!rows.dates.containsKey(keydate)) {
				rows.dates.put(keydate, schetvg.getScheduleRow(channel_code).dates.get(keydate));
				}
			else {
				ScheduleDate srcdate = schetvg.getScheduleRow(channel_code).dates.get(keydate);
				ScheduleDate olddate = rows.dates.get(keydate);
				// The replaced date's list is emptied only when it is a different object, since
				// clearing a shared object would also empty the incoming data.
				if(olddate != srcdate) olddate.programs.clear();
				rows.dates.remove(keydate);
				rows.dates.put(keydate, srcdate);
				}
			}
		}
	
	/**
	 * Returns the first program in list order whose inclusive [start, end] range contains `time`.
	 * A time equal to one program's end and the next program's start returns whichever comes first
	 * in the list.
	 */
	public ProgramData getProgramData(String channel_code,String date,long time) {
		ScheduleRow sherow = mScheduleRows.get(channel_code);
		if(sherow != null) {
			ScheduleDate shedate = sherow.dates.get(date);
			if(shedate != null) {
				int size = shedate.programs.size();
				for (int i = 0; i < size; i++) {
					ProgramData data = shedate.programs.get(i);
					if(data.start_time <= time && time <= data.end_time) return data;
					}
				}
			}
		return null;
	}
	
	public JSONWrapper getProgramInfo(String title_id) {
		return mProgramInfos.get(title_id);
		}
	
	public class ProgramSchedule {
		public boolean has_catchup = false;
		public long start_time = 0;
		public long end_time = 0;
		}

	public class ProgramData {
		public String title_id;
		public String episode_name;
		public String episode_id;
		public String channel_code;
		public LocalizeText title_name;
		public boolean titles;
		public long start_time;
		public long end_time;
		public boolean series;
		public String tag;
		public JSONWrapper baseJson = null;
		public JSONWrapper info = null;
		public ArrayList<ProgramSchedule> schedulesProgram;
		
		public ProgramData() {
			title_name = new LocalizeText();
			info = null;
			}
	
		public void createTag() {
			tag = createTag(this.title_id, this.episode_id, this.start_time, this.end_time);
			}
		
		/**
		 * For example, title "T1", episode "E2", start 100 and end 200 give "T1_E2_100_200".
		 */
		public String createTag(String title,String episode,long start,long end) {
			return title +  "_" + episode + "_" + start + "_" + end;
			}

		public String getTag() {
			return tag;
			}
	
		}

	/**
	 * One channel's schedule, keyed by yyyyMMdd date or by the fixed title or search keys.
	 */
	public class ScheduleRow {
		public String channel_code;
		public HashMap<String, ScheduleDate> dates = null;
		
		public ScheduleRow() {
			dates = new HashMap<String, ScheduleDate>();
			}
		
		public boolean containsKey(String key) {
			return dates.containsKey(key);
			}
		
		public void clearAll() {
			for (ScheduleDate date : dates.values()) date.clearAll();
			dates.clear();
			}
		
		}

	public class ScheduleDate {
		
		public String date = "";
		public ArrayList<ProgramData> programs = null;
		
		public ScheduleDate() {
			programs = new ArrayList<ProgramData>();
			}
		
		public void clearAll() {
			programs.clear();
			}
		
		/**
		 * Sets the info on every program whose title id matches, ignoring case, not only the first
		 * match.
		 */
		public void updateProgramInfo(String title_id,JSONWrapper info) {
			int size = programs.size();
			for (int i = 0; i < size; i++) {
				ProgramData prog = programs.get(i);
				if(prog.title_id.equalsIgnoreCase(title_id)) {
					prog.info = info;
					}
				}
			}

		public ArrayList<ProgramData> findProgramAll(String title_id) {
			ArrayList<ProgramData> list = new ArrayList<ProgramData>();
			int size = programs.size();
			for (int i = 0; i < size; i++) {
				ProgramData prog = programs.get(i);
				if(prog.title_id.equalsIgnoreCase(title_id)) list.add(prog);
				}
			return list;			
			}
		
		/**
		 * Matches tags ignoring case and returns the first hit, or null when none match.
		 */
		public ProgramData findProgramByTag(String tag) {
			ProgramData prog = null;
			int size = programs.size();
			for (int i = 0; i < size; i++) {
				prog = programs.get(i);
				if(prog.getTag().equalsIgnoreCase(tag)) return prog;
				}
			return null;			
			}
		
		}

	/**
	 * `ProgramData` is a non-static inner class, so creating one needs an enclosing instance; this
	 * method supplies it.
	 */
	public ProgramData createProgramData() {
		return new ProgramData();
		}
	
	}
