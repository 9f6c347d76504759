/*
 * Holds one cached blackout window for a channel: its start and end, the device time it was last
 * refreshed, and the schedule entries that BlackoutManager replaces and scans.
 */
package tv.anywhere.data;

import java.util.ArrayList;

import tv.obsavo.framework.JSONWrapper;

public class BlackoutPeriodData {
    public String channelCode;
    public long timeStamp;
    public long startTime;
    public long endTime;
    ArrayList<JSONWrapper> blackoutPeriodData;

    public BlackoutPeriodData() {
        channelCode = "";
        timeStamp = 0;
        startTime = 0;
        endTime = 0;
        blackoutPeriodData = new ArrayList<JSONWrapper>();
    }
}
