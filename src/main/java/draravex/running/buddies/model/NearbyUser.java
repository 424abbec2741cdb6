/*
 * Plain data holder for another user shown as nearby, carrying their identity, run totals, a match
 * score, image data and two read-permission flags, filled through setters and read through
 * getters. UserComparator orders a list of these by match score, highest first, so a sorted list
 * starts with the best match.
 */
package draravex.running.buddies.model;

import java.util.Comparator;

public class NearbyUser {
    private String uid;
    private String displayName;
    private String imageUrl;
    private long count;
    private double totDist;
    private double totTime;
    private double pace;
    private float match;
    private String base64Image;
    /**
     * Both permission flags read false until a setter changes them.
     */
    private boolean canReadProf = false;
    private boolean canReadSessions = false;

    private String places;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public double getTotDist() {
        return totDist;
    }

    public void setTotDist(double distance) {
        this.totDist = distance;
    }

    /**
     * The avg-pace accessors read and write the field named pace, and no other member derives or
     * changes it.
     */
    public double getAvgPace() {
        return pace;
    }

    public void setAvgPace(double pace) {
        this.pace = pace;
    }

    public float getMatch() {
        return match;
    }

    public void setMatch(float match) {
        this.match = match;
    }
    
    /**
     * Sorts by match, highest first: with lhs.match 0.8 and rhs.match 0.5 the result is -1, so lhs
     * comes first. Equal scores return 0, so a stable sort keeps their relative order.
     */
    public static class UserComparator implements Comparator<NearbyUser> {
        @Override
        public int compare(NearbyUser lhs, NearbyUser rhs) {
            if (lhs.match == rhs.match)
                return 0;
            return (lhs.match < rhs.match) ? 1 : -1;
        }
    }

    public double getTotTime() {
        return totTime;
    }

    /**
     * The parameter is named duration, but it fills totTime, the value that getTotTime returns.
     */
    public void setTotTime(double duration) {
        this.totTime = duration;
    }

    public String getBase64Image() {
        return base64Image;
    }

    public void setBase64Image(String base64Image) {
        this.base64Image = base64Image;
    }

    public boolean isCanReadProf() {
        return canReadProf;
    }

    public void setCanReadProf(boolean canReadProf) {
        this.canReadProf = canReadProf;
    }

    public boolean isCanReadSessions() {
        return canReadSessions;
    }

    public void setCanReadSessions(boolean canReadSessions) {
        this.canReadSessions = canReadSessions;
    }

    public String getPlaces() {
        return places;
    }

    public void setPlaces(String places) {
        this.places = places;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
