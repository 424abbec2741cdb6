/*
 * Profile data that another user may see, plus two read-mode settings held as the READ_MODE_
 * constants, one for the profile and one for activities. getDataMap and setDataMap convert to and
 * from a map with the same six keys, so a map written by one reads back through the other.
 */
package draravex.running.buddies.model;

import java.util.HashMap;
import java.util.Map;

public class PublicInfo {
    public static final int READ_MODE_BUDDIES = 1;
    public static final int READ_MODE_ME = 0;
    public static final int READ_MODE_PUBLIC = 2;
    private String dispName;
    private String country;
    private long readProf;
    private String image;
    private String imageUrl;
    private long readAct;

    /**
     * New profiles default to READ_MODE_PUBLIC (2) for the profile and READ_MODE_ME (0) for
     * activities.
     */
    public PublicInfo() {
        readProf = READ_MODE_PUBLIC;
        readAct = READ_MODE_ME;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public long getReadProfMode() {
        return readProf;
    }

    public void setReadProfMode(long readProf) {
        this.readProf = readProf;
    }

    public long getReadActMode() {
        return readAct;
    }

    public void setReadActMode(long readAct) {
        this.readAct = readAct;
    }

    public String getDispName() {
        return dispName;
    }

    public void setDispName(String dispName) {
        this.dispName = dispName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Map<String, Object> getDataMap() {
        Map<String,Object> data = new HashMap<>();
        data.put("country", getCountry());
        data.put("dispName", getDispName());
        data.put("image", getImage());
        data.put("imageUrl", getImageUrl());
        data.put("readProf", getReadProfMode());
        data.put("readAct", getReadActMode());
        return data;
    }
    /**
     * A null map leaves every field unchanged. The read modes are cast to Long and unboxed, so a
     * map missing readProf or readAct throws NullPointerException, and a value stored as an
     * Integer throws ClassCastException.
     */
    public void setDataMap(Map<String, Object> map) {
        if (map != null) {
            setCountry((String)map.get("country"));
            setDispName((String)map.get("dispName"));
            setImageUrl((String)map.get("imageUrl"));
            setImage((String)map.get("image"));
            setReadProfMode((Long)map.get("readProf"));
            setReadActMode((Long)map.get("readAct"));
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
