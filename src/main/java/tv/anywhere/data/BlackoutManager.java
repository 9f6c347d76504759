/*
 * Caches blackout schedules per channel and per requested time window, and answers whether a
 * channel is blacked out at a time or over a range. updateBlackoutPeriod stores a server result
 * under a channel-start-end key and also appends a new window to that channel's list.
 * isNeedUpdateBlackoutPeriod tells callers when a cached window is older than five minutes.
 * updateBlackoutForLoading stores an empty placeholder window, so schedule queries answer false
 * until real schedules arrive.
 */
package tv.anywhere.data;

import java.util.ArrayList;
import java.util.HashMap;

import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;
import tv.anywhere.framework.Utils;

public class BlackoutManager {
    /**
     * Keyed by genKey. The values are the same objects held in the per-channel lists, so an update
     * through either map is seen by both.
     */
    HashMap<String,BlackoutPeriodData> channelCodeToDayBlackoutPeriod = new HashMap<String, BlackoutPeriodData>();
    /**
     * Each window appears once per channel, in the order it was first stored.
     */
    HashMap<String,ArrayList<BlackoutPeriodData>> channelCodeToAllBlackoutPeriod = new HashMap<String, ArrayList<BlackoutPeriodData>>();

    BlackoutManager() {
    }

    /**
     * For example, channel "ch1" with start 100 and end 200 gives "ch1-100-200".
     */
    public String genKey(String channelCode,long startTime,long endTime){
        return String.format("%s-%d-%d",channelCode,startTime,endTime);
    }

    /**
     * Goes through updateBlackoutPeriod, so it also clears any schedules already stored for this
     * key and refreshes its timestamp. isNeedUpdateBlackoutPeriod then returns false for five
     * minutes.
     */
    public void updateBlackoutForLoading(String channelCode,long startTime,long endTime){
        String defaultRaw = "{\n" +
            "  \"status\": 90200,\n" +
            "  \"description_th\": \"\",\n" +
            "  \"description_en\": \"\",\n" +
            "  \"channel_code\": \""+channelCode+"\",\n" +
            "  \"start\": "+startTime+",\n" +
            "  \"end\": "+endTime+",\n" +
            "  \"schedules\": []\n" +
            "}";
        JSONWrapper defaultObj = JSONWrapper.createWithString(defaultRaw);
        updateBlackoutPeriod(defaultObj);
    }

    public void updateBlackoutPeriod(JSONWrapper result){

        String channelCode = result.getString("channel_code");
        long startTime = result.getLong("start");
        long endTime = result.getLong("end");
        String key = genKey(channelCode,startTime,endTime);
        BlackoutPeriodData blackoutPeriod;
        // Reusing the existing object keeps the per-channel list free of duplicate windows for the
        // same key.
        if(channelCodeToDayBlackoutPeriod.containsKey(key)){
            blackoutPeriod = channelCodeToDayBlackoutPeriod.get(key);
        }else{
            blackoutPeriod = new BlackoutPeriodData();
            blackoutPeriod.channelCode = channelCode;
            channelCodeToDayBlackoutPeriod.put(key,blackoutPeriod);
            ArrayList<BlackoutPeriodData> array;
            if(!channelCodeToAllBlackoutPeriod.containsKey(channelCode)){
                array = new ArrayList<BlackoutPeriodData>();
                channelCodeToAllBlackoutPeriod.put(channelCode,array);
            }else{
                array = channelCodeToAllBlackoutPeriod.get(channelCode);
            }
            array.add(blackoutPeriod);
        }
        // Stamped with the device clock, which isNeedUpdateBlackoutPeriod compares against.
        // Blackout queries use server time instead.
        blackoutPeriod.timeStamp = Utils.nowOnDeviceSecond();
        blackoutPeriod.startTime = startTime;
        blackoutPeriod.endTime = endTime;

        // Schedules replace the existing list; earlier ones for this window are discarded.
        blackoutPeriod.blackoutPeriodData.clear();
        JSONWrapperArray schedules = result.getArray("schedules");
        for(int j = 0;j < schedules.length();j++){
            JSONWrapper e = schedules.getObject(j);
            blackoutPeriod.blackoutPeriodData.add(e);
        }
    }

    /**
     * A cached window is checked only when startTime or endTime falls inside it, bounds inclusive.
     * Each schedule is then shrunk by one second at both ends and tested for strict overlap.
     * Example: schedule 100..200 becomes 101..199, so a range 199..210 gives false, and a single
     * instant t gives true only for 102..198.
     */
    public boolean isChannelBlackout(String channelCode,long startTime,long endTime) {
        if(!channelCodeToAllBlackoutPeriod.containsKey(channelCode)){
            return false;
        }
        ArrayList<BlackoutPeriodData> allDaysBlackoutPeriod = channelCodeToAllBlackoutPeriod.get(channelCode);
        for(int i = 0;i < allDaysBlackoutPeriod.size();i++){
            BlackoutPeriodData periodData = allDaysBlackoutPeriod.get(i);
            if(startTime < periodData.startTime || startTime > periodData.endTime){
                if(!(endTime >= periodData.startTime && endTime <= periodData.endTime)){
                    continue;
                }
            }
            if(periodData.blackoutPeriodData != null){
                for(int j = 0;j < periodData.blackoutPeriodData.size();j++){
                    JSONWrapper jwrapper = periodData.blackoutPeriodData.get(j);
                    long blackoutStartTime = jwrapper.getLong("start") + 1;
                    long blackoutEndTime = jwrapper.getLong("end") - 1;
                    if((endTime>blackoutStartTime)&&(startTime<blackoutEndTime)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isChannelBlackoutNow(String channelCode) {
        return isChannelBlackout(channelCode,Utils.nowOnServerSecond(),Utils.nowOnServerSecond());
    }

    /**
     * Example: a window stamped at 1000 is fresh through 1300, because 300 <= 300, and needs an
     * update from 1301 on. A key never stored always needs an update.
     */
    public boolean isNeedUpdateBlackoutPeriod(String channelCode,long startTime,long endTime){
        boolean needUpdate = true;
        String key = genKey(channelCode,startTime,endTime);
        if(channelCodeToDayBlackoutPeriod.containsKey(key)){
            BlackoutPeriodData blackoutPeriod = channelCodeToDayBlackoutPeriod.get(key);
            long now = Utils.nowOnDeviceSecond();
            if((now - blackoutPeriod.timeStamp) <= 5*60){
                needUpdate = false;
            }
        }
        return needUpdate;
    }

    /**
     * Returns the first schedule entry, in stored order, whose inclusive start..end contains now,
     * taken from windows that contain now. Unlike isChannelBlackout, it does not trim the schedule
     * by a second. Returns null when nothing matches.
     */
    public JSONWrapper getBlackoutPeriod(String channelCode,long now) {
        if(channelCodeToAllBlackoutPeriod.containsKey(channelCode)){
            ArrayList<BlackoutPeriodData> allDaysBlackoutPeriod = channelCodeToAllBlackoutPeriod.get(channelCode);
            for(int i = 0;i < allDaysBlackoutPeriod.size();i++){
                BlackoutPeriodData periodData = allDaysBlackoutPeriod.get(i);
                if(now < periodData.startTime || now > periodData.endTime){
                    continue;
                }
                if(periodData.blackoutPeriodData != null){
                    for(int j = 0;j < periodData.blackoutPeriodData.size();j++){
                        JSONWrapper jwrapper = periodData.blackoutPeriodData.get(j);
                        long startTime = jwrapper.getLong("start");
                        long endTime = jwrapper.getLong("end");
                        if(now < startTime || now > endTime){
                            continue;
                        }
                        return jwrapper;
                    }
                }
            }
        }
        return null;
    }

    /**
     * True when any cached window covers now, even a placeholder with no schedules.
     */
    public boolean isHasBlackoutForDate(String channelCode,long now){
        if(channelCodeToAllBlackoutPeriod.containsKey(channelCode)){
            ArrayList<BlackoutPeriodData> allDaysBlackoutPeriod = channelCodeToAllBlackoutPeriod.get(channelCode);
            for(int i = 0;i < allDaysBlackoutPeriod.size();i++){
                BlackoutPeriodData periodData = allDaysBlackoutPeriod.get(i);
                if(now >= periodData.startTime && now <= periodData.endTime){
                    return true;
                }
            }
        }
        return false;
    }
}
