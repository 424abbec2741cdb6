/*
 * Builds in-memory sample data for testing: workouts with a fixed five-point path, 100 nearby
 * users with random stats, a short repeating chat thread, and bare Location objects. Values come
 * from Math.random or Random and vary between calls. The static workoutId counter is shared across
 * calls, so workout ids keep rising for the life of the process.
 */
package draravex.running.buddies;

import android.location.Location;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import draravex.running.buddies.model.ChatMessage;
import draravex.running.buddies.model.NearbyUser;
import draravex.running.buddies.model.RunLocation;
import draravex.running.buddies.model.Workout;

public class TestUtil {

    /**
     * getAndIncrement hands out 0, 1, 2, …, so the first createTestWorkouts call yields ids 0–4
     * and the second 5–9. Being atomic keeps ids unique even when called from several threads.
     */
    public static AtomicLong workoutId = new AtomicLong(0);
    public TestUtil() {
    }
    public static List<Workout> createTestWorkouts() {
        List<Workout> workouts = new ArrayList<Workout>();
        String[] descs = { "Walking on 29 Oct at 13:51","Cycling on 27 Oct at 13:51", "Hiking on 12 Oct at 13:51", 
                           "Walking on 29 Oct at 13:51","Cycling on 27 Oct at 13:51", "Ending" }; 
        String[] activity = { "walking", "running", "biking","hiking"};
        long dayMs = (24 * 60 * 60 * 1000);
        // Builds five workouts. activity[i%4] cycles through the four activities, so i=4 wraps
        // back to "walking".
        for (int i = 0; i < 5; i++) {
            Workout workout = new Workout();
            workout.id = workoutId.getAndIncrement();
            workout.displayName = "User "+i;
            workout.activity = activity[i%4];
            // Each workout starts i whole days before now. For example, i=2 gives now minus
            // 172,800,000 ms.
            workout.startTime = Calendar.getInstance().getTimeInMillis() - i * dayMs;
            // Random ranges: duration in [0, 10,000,000) ms (under about 2.8 hours), distance in
            // [0, 10,000), steps in [0, 8,000).
            workout.duration = (long)(Math.random() *10000000);
            workout.distance = (float)(Math.random() *10000);
            workout.steps = (int)(Math.random() *8000);
            List<RunLocation> path = new ArrayList<RunLocation>();
            
            // Each workout gets its own new list holding the same five fixed coordinates, all with
            // accuracy 20 and the value 0 in the last argument.
            path.add(Util.createRunLocation(22.3400168, 114.201698, 20.0f, 0));
            path.add(Util.createRunLocation(22.3399423, 114.2022425, 20.0f, 0));
            path.add(Util.createRunLocation(22.3397637, 114.2040288, 20.0f, 0));
            path.add(Util.createRunLocation(22.3395210, 114.2059730, 20.0f, 0));
            path.add(Util.createRunLocation(22.3385730, 114.2073360, 20.0f, 0));
            
            workout.path = path;
            workouts.add(workout);
        }
        return workouts;
    }
    
    public static List<NearbyUser> createNearbyUsers() {
        List<NearbyUser> list = new ArrayList<NearbyUser>();
        Random r = new Random();
        String[] name = { "Charlie Brown", "Snoopy","Sally Brown", "Lucy van Pelt", "Woodstock"}; 
        // Makes 100 users. A random name of five is suffixed with the loop index, so display names
        // are distinct (e.g. "Snoopy 42") even when names repeat. Each uid is a random UUID.
        for (int i = 0; i < 100; i++) {
            int j = r.nextInt(5);
            NearbyUser user = new NearbyUser();
            user.setUid(UUID.randomUUID().toString());
            user.setDisplayName(name[j]+" "+i);
            // Ranges: match [0,100), total distance [0,345), total time [0,3,600,000) ms, average
            // pace [0,360).
            user.setMatch(r.nextFloat()*100);
            user.setTotDist(r.nextFloat()*345);
            user.setTotTime(r.nextFloat()*3600000);
            user.setAvgPace(r.nextFloat()*360);
            
            list.add(user);
        }
        return list;
    }
    
    public static List<ChatMessage> createChatMessages() {
        List<ChatMessage> list = new ArrayList<ChatMessage>();
        // Five rounds of three messages give 15 in total, with send values 0, 1, 0 in each round.
        // Timestamps come from the clock at creation, so adjacent messages can share a value.
        for (int i = 0; i < 5; i++) {
            ChatMessage msg = new ChatMessage();
            msg.setMessage("Hi there, how are you???");
            msg.setTimestamp(System.currentTimeMillis());
            msg.setSend(0);
            list.add(msg);
            
            msg = new ChatMessage();
            msg.setMessage("I am fine, thanks you. How r u?");
            msg.setTimestamp(System.currentTimeMillis());
            msg.setSend(1);
            list.add(msg);

            msg = new ChatMessage();
            msg.setMessage("None of your business. Thanks you!");
            msg.setTimestamp(System.currentTimeMillis());
            msg.setSend(0);
            list.add(msg);
        }
        
        return list;
    }

	public static Location createLocation(double latitude, double longitude) {
		// The Location is created with an empty provider name. Only latitude and longitude are
		// set.
		Location loc = new Location("");
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		return loc;
	}
}
