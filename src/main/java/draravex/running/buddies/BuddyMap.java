/*
 * Maps buddy ids to BuddyInfo and counts entries whose read flag is false; for example, three
 * entries with one unread give 1.
 */
package draravex.running.buddies;

import java.util.HashMap;

import draravex.running.buddies.model.BuddyInfo;

public class BuddyMap extends HashMap<String, BuddyInfo> {
    private static final long serialVersionUID = -5147057142655594545L;

    public int getUnreadCount() {
        int count = 0;

        for (BuddyInfo info : values()) {
            if (!info.isRead()) {
                count++;
            }
        }

        return count;
    }
}
