package draravex.running.buddies;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.geofire.GeoLocation;

import org.robolectric.shadows.ShadowAlertDialog;

/** Two or more users on one device: sign in, act, log out, as the app's own screens allow. */
public abstract class BuddyAppTest extends AppTest {

    protected static void logout(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_logout);
        pump(300);
    }

    protected static String uid() {
        return Util.getAppUser().getUid();
    }

    /** Signs the account in once and logs it out again; its uid. */
    protected static String register(String account) {
        MainActivity main = signIn(account);
        String uid = uid();
        logout(main);
        return uid;
    }

    /** The signed-in user's run start, as a run stores it. */
    protected static void startedRunAt(double lat, double lng) {
        Util.getGeoFireStart().setLocation(uid(), new GeoLocation(lat, lng));
        pump(200);
    }

    /** The device's GPS fix. */
    protected static void deviceAt(Context context, double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    protected static void drawer(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.left_drawer);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        pump(500);
    }

    /** The rows shown in the list, each as "name match". */
    protected static String rows(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            s.append(i > 0 ? ", " : "").append(text(row, R.id.buddy_name)).append(' ')
                    .append(text(row, R.id.buddy_match));
        }
        return s.toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The list on the Buddies screen's tab (0 buddies, 1 requests, 2 sent), after a tap on the tab. */
    protected static ListView buddyTab(MainActivity main, int tab) {
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(tab).performClick();
        pump(300);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == tab * pager.getWidth()) {
                return (ListView) page.findViewById(android.R.id.list);
            }
        }
        throw new AssertionError("no page " + tab);
    }

    /** Which of the profile's buttons show, e.g. "accept reject". */
    protected static String buttons(BuddyProfileActivity profile) {
        int[] ids = {R.id.button_invite, R.id.button_cancel, R.id.button_accept, R.id.button_reject,
                R.id.button_unbuddy};
        String[] names = {"invite", "cancel", "accept", "reject", "unbuddy"};
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (profile.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                s.append(s.length() > 0 ? " " : "").append(names[i]);
            }
        }
        return s.toString();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        pump(500);
    }
}
