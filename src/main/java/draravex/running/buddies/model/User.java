/*
 * In-memory state for one app user: auth data, profile and public info, last map location and
 * zoom, a fitness Session, and the RunStats aggregate. updateStats folds a Workout into that
 * RunStats, and isGoogleUser decides the account type from the provider in the AuthData.
 */
package draravex.running.buddies.model;

import android.location.Location;

import com.firebase.client.AuthData;

public class User {
    /**
     * id starts at -1 and lastZoom at 15 until their setters change them.
     */
    public long id = -1;
    private AuthData authData;
    private String pictureUri;
    private Location lastLocation;
    private float lastZoom = 15;
    private PublicInfo publicInfo;
    private String email;
    private String googleFitAccount;
    public long numSessions;
    private String uid;
    private RunStats runStats;
    public boolean isNew = false;

    public Location lastViewLocation = null;
    public com.google.android.gms.fitness.data.Session session = null;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public AuthData getAuthData() {
        return authData;
    }

    public void setAuthData(AuthData authData) {
        this.authData = authData;
    }

    public String getPictureUri() {
        return pictureUri;
    }

    public void setPictureUri(String pictureUri) {
        this.pictureUri = pictureUri;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public float getLastZoom() {
        return lastZoom;
    }

    public void setLastZoom(float lastZoom) {
        this.lastZoom = lastZoom;
    }

    public Location getLastViewLocation() {
        return lastViewLocation;
    }

    public void setLastViewLocation(Location lastViewLocation) {
        this.lastViewLocation = lastViewLocation;
    }

    public com.google.android.gms.fitness.data.Session getSession() {
        return session;
    }

    public void setSession(com.google.android.gms.fitness.data.Session session) {
        this.session = session;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getNumSessions() {
        return numSessions;
    }

    public void setNumSessions(long numSessions) {
        this.numSessions = numSessions;
    }

    public RunStats getRunStats() {
        return runStats;
    }

    public void setRunStats(RunStats runStats) {
        this.runStats = runStats;
    }

    public PublicInfo getPublicInfo() {
        return publicInfo;
    }

    public void setPublicInfo(PublicInfo publicInfo) {
        this.publicInfo = publicInfo;
    }

    /**
     * runStats must be set first, or the first line throws NullPointerException. The totals grow
     * by the workout's distance and duration, each average is recomputed from the totals, and pace
     * is average time over average distance. Example: count goes from 1 to 2, totDist 5000+3000
     * gives 8000 and totTime 1500000+900000 gives 2400000, so avgDist is 4000, avgTime is 1200000
     * and avgPace is 300.
     */
    public void updateStats(Workout w) {
        runStats.count++;
        runStats.totDist += w.distance;
        runStats.totTime += w.duration;
        if (runStats.count > 0) {
            runStats.avgDist = runStats.totDist / runStats.count;
            runStats.avgTime = runStats.totTime / runStats.count;
            runStats.avgPace = runStats.avgTime / runStats.avgDist;
        } else {
            runStats.avgDist = -1;
            runStats.avgTime = -1;
            runStats.avgPace = -1;
        }
        // The workout's startTime also feeds the weekday and hour counts.
        runStats.addDayAndHour(w.startTime);
    }

    public String getGoogleFitAccount() {
        return googleFitAccount;
    }

    public void setGoogleFitAccount(String googleFitAccount) {
        this.googleFitAccount = googleFitAccount;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * True when no auth data is held or when the provider is anything other than "facebook", so a
     * null provider also counts as a Google user.
     */
    public boolean isGoogleUser() {
        return authData == null || !"facebook".equals(authData.getProvider());
    }
    public User() { }
}
