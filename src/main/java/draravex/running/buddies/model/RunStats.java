/*
 * Running totals and averages for one user's workouts, together with how many workouts began on
 * each weekday and in each hour. The counts sit in two int arrays. addDayAndHour increments them
 * from a start time, the string getters and setters turn them into and from comma-separated text,
 * and the retrieve methods hand out the arrays themselves. The three averages start at -1 until
 * something sets them.
 */
package draravex.running.buddies.model;

import java.util.Calendar;

public class RunStats {
    public long count;
    public double totDist;
    public double totTime;
    public double avgPace = -1;
    public double avgDist = -1;
    public double avgTime = -1;
    private double lastStartLat;
    private double lastStartLng;
    private boolean hasLatLng = false;
    private int[] dayCount = new int[7];
    private int[] hourCount = new int[24];
    private String places;

    /**
     * New int arrays already hold zeros in Java, so these loops change no value.
     */
    public RunStats() {
        // initialize, just in case...
        for (int i = 0; i < 7; i++) {
            this.dayCount[i] = 0;
        }
        for (int i = 0; i < 24; i++) {
            this.hourCount[i] = 0;
        }
    }


    public double getAvgPace() {
        return avgPace;
    }

    public void setAvgPace(double avgPace) {
        this.avgPace = avgPace;
    }

    public double getAvgDist() {
        return avgDist;
    }

    public void setAvgDist(double avgDist) {
        this.avgDist = avgDist;
    }

    public double getAvgTime() {
        return avgTime;
    }

    public void setAvgTime(double avgTime) {
        this.avgTime = avgTime;
    }

    public double getTotDist() {
        return totDist;
    }

    public void setTotDist(double totDist) {
        this.totDist = totDist;
    }

    public double getTotTime() {
        return totTime;
    }

    public void setTotTime(double totTime) {
        this.totTime = totTime;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    /**
     * Produces seven counts joined by commas, Sunday first, with no trailing comma, for example
     * "0,2,0,1,0,0,3".
     */
    public String getDayCount() {
        StringBuffer s = new StringBuffer(128);
        for (int i = 0; i < 7; i++) {
            s.append(dayCount[i]);
            if (i < 6) {
                s.append(',');
            }
        }
        return s.toString();
    }

    /**
     * Expects at least seven comma-separated integers. The limit of 7 puts any extra text into the
     * last piece, which must still parse. Fewer than seven pieces throws
     * ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException; slots set
     * before the failure keep their new values.
     */
    public void setDayCount(String dayCount) {
        String[] strs = dayCount.split(",", 7);
        for (int i = 0; i < 7; i++) {
            this.dayCount[i] = Integer.valueOf(strs[i]);
        }
       }

    public String getHourCount() {
        StringBuffer s = new StringBuffer(128);
        for (int i = 0; i < 24; i++) {
            s.append(hourCount[i]);
            if (i < 23) {
                s.append(',');
            }
        }
        return s.toString();
    }

    /**
     * Same parsing rules as setDayCount, but with 24 slots indexed by hour 0 to 23.
     */
    public void setHourCount(String hourCount) {
        String[] strs = hourCount.split(",", 24);
        for (int i = 0; i < 24; i++) {
            this.hourCount[i] = Integer.valueOf(strs[i]);
        }
    }

    /**
     * Calendar.getInstance uses the device's default time zone. DAY_OF_WEEK runs from 1 (Sunday)
     * to 7, so subtracting 1 gives index 0 to 6, while HOUR_OF_DAY is already 0 to 23. Example: a
     * start at 07:30 on a Monday increments dayCount[1] and hourCount[7].
     */
    public void addDayAndHour(long startTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startTime);
        int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        dayCount[day]++;
        hourCount[hour]++;
    }

    /**
     * Returns the live array rather than a copy, so a caller's writes change these stats.
     */
    public int[] retrieveDayCountArray() {
        return dayCount;
    }
    public int[] retrieveHourCountArray() {
        return hourCount;
    }

    public double getLastStartLat() {
        return lastStartLat;
    }

    public void setLastStartLat(double lastStartLat) {
        this.lastStartLat = lastStartLat;
    }

    public double getLastStartLng() {
        return lastStartLng;
    }

    public void setLastStartLng(double lastStartLng) {
        this.lastStartLng = lastStartLng;
    }

    public boolean getHasLatLng() {
        return hasLatLng;
    }

    public void setHasLatLng(boolean hasLatLng) {
        this.hasLatLng = hasLatLng;
    }

    public String getPlaces() {
        return places;
    }

    public void setPlaces(String places) {
        this.places = places;
    }
}
