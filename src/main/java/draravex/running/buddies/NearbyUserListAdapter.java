/*
 * Builds the entries of a list of nearby runners as a geo query reports user keys and locations.
 * For each key, getData reads that user's public_info node once and checks the profile and
 * activity read modes against the app user's buddy map. If the profile is readable, it reads the
 * user's stats node once and fills a NearbyUser, including a match score from distance and both
 * users' stats. It then hands that user to the callback; every refusal or read error goes to
 * onAccessRejected instead. populateView draws a row through a ViewHolder cached on the view, and
 * a tap stores the user in two app context entries before opening the buddy profile screen.
 */
package draravex.running.buddies;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.util.GeoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URL;
import java.util.Comparator;
import java.util.Map;

import draravex.running.buddies.model.BuddyInfo;
import draravex.running.buddies.model.NearbyUser;
import draravex.running.buddies.model.PublicInfo;
import draravex.running.buddies.model.RunStats;
import draravex.running.buddies.model.User;

/**
 * NearbyUser is the item type: getData creates it, getComparator orders it and populateView draws
 * it.
 */
public class NearbyUserListAdapter extends GeoFireListAdapter<NearbyUser> {

    private static final String TAG = NearbyUserListAdapter.class.getSimpleName();

    /**
     * App user taken once in the constructor; its uid filters out the app user's own key and its
     * stats are one side of the match score.
     */
    private User mUser;
    /**
     * Used only to reach the host activity when a row is tapped.
     */
    private Fragment mFragment;

    ///////////////////////////////////////////
    // view holder class
    static class ViewHolder {
        @InjectView(R.id.buddy_icon) CircleImageView icon;
        @InjectView(R.id.buddy_name) TextView name;
        @InjectView(R.id.buddy_match) TextView match;
        @InjectView(R.id.buddy_mark) ImageView star;

        public ViewHolder(View view) {
            // Fills the four annotated fields through the generated injector; it runs once per row
            // view, because the holder is then kept in the view's tag.
            ButterKnife.inject(this, view);
        }
    }

    ///////////////////////////////////////////
    // constructor
    public NearbyUserListAdapter(final Fragment fragment, final GeoQuery query) {

        super(fragment, R.layout.buddy_list_item, query);

        mFragment = fragment;
        mUser = Util.getAppUser();
    }

    /////////////////////////////////////////////
    // private and protected methods
    @Override
    protected void getData(final String key, final GeoLocation location, final DataCallback<NearbyUser> callback) {
        // For the app user's own key no read is made and the callback is never invoked, so getData
        // yields nothing for it.
        if (!mUser.getUid().equals(key)) {
            final Firebase fbRef = Util.getFirebase().child("public_info/" + key);
            // Read once per enter or move of the key, like the stats below, so no listener
            // outlives the key or the adapter.
            fbRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // The node's raw value is read as a map of child names to values, and
                    // PublicInfo takes its fields from that map.
                    Map<String, Object> map = (Map<String, Object>)snapshot.getValue();
                    PublicInfo p = new PublicInfo();
                    p.setDataMap(map);
                    boolean readProf = false;
                    boolean readAct = false;
                    boolean isBuddy = false;

                    // Buddy status is taken from the app-wide buddy map as it stands when this
                    // read returns.
                    if (Util.getBuddyMap().containsKey(key)) {
                        isBuddy = true;
                    }

                    // mode 2 allows everyone, mode 1 allows buddies only
                    if (p.getReadProfMode() == PublicInfo.READ_MODE_PUBLIC || (p.getReadProfMode() == PublicInfo.READ_MODE_BUDDIES && isBuddy)) {
                        // Example: a public profile is readable by anyone, a buddies-only profile
                        // only if the key is in the buddy map, and any other mode leaves readProf
                        // false.
                        readProf = true;
                    }

                    // The activity mode follows the same rule, but it only sets a flag on the
                    // NearbyUser and does not decide whether the user is produced.
                    if (p.getReadActMode() == PublicInfo.READ_MODE_PUBLIC || (p.getReadActMode() == PublicInfo.READ_MODE_BUDDIES && isBuddy)) {
                        readAct = true;
                    }

                    // Only profile permission decides whether a user is built; a hidden profile
                    // ends at the "Access Denied" branch with no stats read.
                    if (readProf) {
                        final NearbyUser user = new NearbyUser();
                        user.setDisplayName(p.getDispName());
                        user.setCanReadProf(readProf);
                        user.setCanReadSessions(readAct);
                        user.setImageUrl(p.getImageUrl());
                        user.setBase64Image(p.getImage());
                        final Firebase userRef = Util.getFirebase().child("stats/" + key);
                        // Stats are read once per public_info read, not followed, so later stats
                        // edits appear only after the key enters or moves again.
                        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // The app user's stats are read at callback time, so the score
                                // uses whatever they are when the stats arrive.
                                RunStats myStats = mUser.getRunStats();
                                RunStats userStats = dataSnapshot.getValue(RunStats.class);
                                if (userStats == null) {
                                    // no stats node yet: a runner with no runs
                                    userStats = new RunStats();
                                }
                                // Distance from the query centre, as it is when the stats arrive,
                                // to the location reported for this key.
                                double dist = GeoUtils.distance(getCenter(), location);
                                // The score comes from distance plus both users' stats;
                                // populateView shows it as a percentage with one decimal.
                                float match = Util.calculateMatchFactor(dist, myStats, userStats);
                                user.setUid(key);
                                user.setCount(userStats.getCount());
                                user.setMatch(match);
                                user.setTotDist(userStats.getTotDist());
                                user.setTotTime(userStats.getTotTime());
                                user.setAvgPace(userStats.getAvgPace());
                                user.setPlaces(userStats.getPlaces());
                                // The callback fires only after both reads have succeeded, and the
                                // uid is set only here, so a delivered user always carries its
                                // key.
                                callback.onDataReady(user);
                            }

                            @Override
                            public void onCancelled(FirebaseError firebaseError) {
                                callback.onAccessRejected(firebaseError.getMessage());
                            }
                        });
                    }
                    else {
                        // A fixed message, unlike the two onCancelled paths, which forward
                        // Firebase's own error text.
                        callback.onAccessRejected("Access Denied");
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    callback.onAccessRejected(firebaseError.getMessage());
                }
            });
        }
    }

    @Override
    protected Comparator<NearbyUser> getComparator() {
        return (new NearbyUser.UserComparator());
    }

    @Override
    protected void populateView(View view, NearbyUser user) {
        // The holder uses the view's unkeyed tag, while the row's user uses a keyed tag
        // (list_item_tag), so both can be stored on the same view.
        ViewHolder holder = (ViewHolder)view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        // set name and match on text views
        holder.name.setText(user.getDisplayName());
        // Formatted in the default locale; for example, a match of 87.34 shows as "87.3%".
        holder.match.setText(String.format("%.1f", user.getMatch())+"%");

        // set image on image view
        String base64Image = null;
        if (user != null) {
            base64Image = user.getBase64Image();
        }

        // An embedded base64 image takes priority over the URL; the border width is 0 for a real
        // picture and 1 for the placeholder.
        if (!TextUtils.isEmpty(base64Image)) {
            holder.icon.setImageBitmap(ImageUtil.decodeBase64(base64Image));
            holder.icon.setBorderWidth(0);
        } else {
            // default image, just in case the task fails
            holder.icon.setImageResource(R.drawable.ic_unknown_person);
            holder.icon.setBorderWidth(1);

            // The placeholder is already set, so it stays if there is no URL, if the load is slow,
            // or if the load fails.
            String imageUrl = user.getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                try {
                    // A malformed URL throws here, and the catch puts the placeholder back.
                    ImageUtil.loadBitmap(new URL(imageUrl), holder.icon, 0, true);
                } catch (Exception e) {
                    holder.icon.setImageResource(R.drawable.ic_unknown_person);
                    holder.icon.setBorderWidth(1);
                }
           }
        }

        // show star if this one is the buddy
        if (Util.getBuddyMap().containsKey(user.getUid())) {
            // The star reflects the buddy map at bind time only; a later change shows up only when
            // the row is drawn again.
            holder.star.setVisibility(View.VISIBLE);
        } else {
            holder.star.setVisibility(View.GONE);
        }

        // The user is re-tagged on every bind, so the click handler reads the user now shown in
        // this reused view, not one captured earlier.
        view.setTag(R.string.list_item_tag, user);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get buddy info object
                NearbyUser user = (NearbyUser)v.getTag(R.string.list_item_tag);

                // convert to buddy info
                BuddyInfo buddy = new BuddyInfo();
                // BuddyInfo carries only the uid and display name; the full NearbyUser is stored
                // alongside it.
                buddy.setUid(user.getUid());
                buddy.setDisplayName(user.getDisplayName());

                // put buddy info in global context (for access in fragment)
                Util.putAppContextObject("activeBuddyInfo", buddy);

                // also put nearby buddy in global context
                Util.putAppContextObject("activeNearbyBuddy", user);

                // start buddy profile activity, which will launch fragment
                Intent intent = new Intent(mFragment.getActivity(), BuddyProfileActivity.class);
                // The intent carries no extras; the tapped user reaches the new screen only
                // through the two app context entries set just above.
                mFragment.getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void onGeoQueryReady() {
        super.onGeoQueryReady();
    }
}
