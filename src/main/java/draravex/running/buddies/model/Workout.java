/*
 * Mutable in-memory form of one workout, read by RunRecord and User.updateStats. lastRunStart and
 * lastPauseStart start at -1 and showMap at false. The map bitmap and showMap are not carried into
 * RunRecord.
 */
package draravex.running.buddies.model;

import android.graphics.Bitmap;

import java.util.List;

import draravex.running.buddies.TimePair;

public class Workout {
    public String uid;
    public long id;
    public String activity;
    public String displayName;
    public long endTime;
    public long startTime;
    public double distance;
    public long duration;
    public long paused;
    public long steps;
    public List<TimePair> runs;
    public List<TimePair> pauses;
    public String sessionId;
    public List<RunLocation> path;
    public boolean showMap;
    public Bitmap map;

    public long lastRunStart = -1;
    public long lastPauseStart = -1;

    public Workout() {
        this.showMap = false;
    }

}
