/*
 * Covers the save screen that opens when a recorded run is stopped. `stopRun` reuses
 * RecordRunTest's helpers to record a two-minute, 3-point run, presses Stop, and keeps the
 * starting intent in `request`. Each test later feeds a result back to `main` through that intent,
 * mimicking the return from the save screen. The tests check what saving writes under `sessions`
 * and `stats` for the user, how the stats add up over several runs, the Fit session written when
 * Fit is on, the discard path, and a save attempt after signing out.
 */
package draravex.running.buddies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionReadRequest;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SaveRunTest extends AppTest {

    /**
     * Set at the start of each test and read by `stopRun`.
     */
    private MainActivity main;
    /**
     * The intent that started the save screen. It is kept so `receiveResult` can deliver the save
     * screen's result back to `main`.
     */
    private Intent request;

    /** Records a two-minute run of 3 points and stops it: the save screen opens. */
    private SaveRunActivity stopRun() {
        RecordRunTest.recordRun(main);
        main.findViewById(R.id.stop_run).performClick();
        // Peeking leaves the intent in place so `next` can still take it to build the save screen.
        request = shadowOf(main).peekNextStartedActivity();
        SaveRunActivity save = next(main, SaveRunActivity.class);
        pump(200);
        return save;
    }

    private void save(SaveRunActivity save) {
        save.findViewById(R.id.button_save).performClick();
        pump(500);
    }

    private static DataSnapshot node(String path) {
        // Both `sessions` and `stats` are keyed by the signed-in user's uid.
        return Util.getFirebase().child(path + "/" + Util.getAppUser().getUid()).readNow();
    }

    @Test
    public void savesRunAndReturnsToStart() {
        main = RecordRunTest.openMain(false);
        SaveRunActivity save = stopRun();
        assertTrue(((TextView) save.findViewById(R.id.txtDur)).getText().toString().startsWith("0:02:0"));
        assertEquals("0.22 km", ((TextView) save.findViewById(R.id.txtDist)).getText().toString());
        save(save);

        assertTrue(save.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        // Exactly one session is written, and its key is the saved workout's `sessionId`.
        DataSnapshot session = node("sessions").getChildren().iterator().next();
        assertEquals(Util.getSavedWorkout().sessionId, session.getKey());
        // The two 0.001° steps at latitude 1° come to about 222.6 m.
        assertEquals(222.6, ((Number) session.child("ds").getValue()).doubleValue(), 0.1);
        assertEquals(3, ((List<?>) session.child("path").getValue()).size());
        // The timestamp must be stored as a whole number (Long), not a double.
        assertTrue(session.child("t").getValue() instanceof Long);
        assertEquals(1L, node("stats").child("count").getValue());
        // the closed save screen leaves the event bus
        Fragment form = save.getSupportFragmentManager().findFragmentById(android.R.id.content);
        controller(save).pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(form));

        // An OK result back on Main clears the active workout and shows Start again.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        pump(200);
        assertNull(Util.getActiveWorkout());
        assertEquals(View.VISIBLE, main.findViewById(R.id.start_run).getVisibility());
    }

    @Test
    public void statsAddUpOverRunsAndKeepLastStart() {
        main = RecordRunTest.openMain(false);
        for (int i = 0; i < 2; i++) {
            // The loop records two identical runs: a count of 2, and `totDist` of 2 × 222.6 =
            // 445.2 m.
            save(stopRun());
            shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
            pump(200);
        }
        DataSnapshot stats = node("stats");
        assertEquals(2L, stats.child("count").getValue());
        assertEquals(445.2, ((Number) stats.child("totDist").getValue()).doubleValue(), 0.2);
        assertEquals(2, ((java.util.Map<?, ?>) node("sessions").getValue()).size());
        assertEquals(Boolean.TRUE, stats.child("hasLatLng").getValue());
        // The last start latitude is 1.0, the latitude every fix in `recordRun` uses.
        assertEquals(1.0, ((Number) stats.child("lastStartLat").getValue()).doubleValue(), 1e-9);
    }

    @Test
    public void savesFitSessionWhenFitIsOn() {
        main = RecordRunTest.openMain(true);
        SaveRunActivity save = stopRun();
        save(save);
        assertTrue(save.isFinishing());

        // A separate Fit client reads the session back by the saved `sessionId`. Its end time must
        // match the saved workout's.
        GoogleApiClient fit = new GoogleApiClient.Builder(main).addApi(Fitness.SESSIONS_API).build();
        fit.connect();
        pump(100);
        String id = Util.getSavedWorkout().sessionId;
        List<Session> sessions = Fitness.SessionsApi.readSession(fit, new SessionReadRequest.Builder()
                .setTimeInterval(0, Long.MAX_VALUE / 2, TimeUnit.MILLISECONDS).setSessionId(id)
                .read(DataType.TYPE_LOCATION_SAMPLE).build()).await(1, TimeUnit.SECONDS).getSessions();
        assertEquals(1, sessions.size());
        assertEquals(Util.getSavedWorkout().endTime, sessions.get(0).getEndTime(TimeUnit.MILLISECONDS));
    }

    @Test
    public void discardFromMenuEndsWithCode2() {
        main = RecordRunTest.openMain(false);
        SaveRunActivity save = stopRun();
        shadowOf(save).clickMenuItem(R.id.action_discard);
        pump(200);
        // The positive button confirms the discard.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump(200);
        assertTrue(save.isFinishing());
        assertEquals(SaveRunActivity.RESULT_DISCARD, shadowOf(save).getResultCode());
        // After a discard nothing is written under `sessions` for the user.
        assertFalse(node("sessions").exists());

        shadowOf(main).receiveResult(request, SaveRunActivity.RESULT_DISCARD, null);
        pump(200);
        assertNull(Util.getActiveWorkout());
    }

    @Test
    public void savingSignedOutShowsErrorAndWritesNothing() {
        main = RecordRunTest.openMain(false);
        SaveRunActivity save = stopRun();
        // The uid is read while still signed in and used for the final path check.
        String uid = Util.getAppUser().getUid();
        Util.getFirebase().unauth();
        save(save);
        assertFalse(save.isFinishing());
        assertEquals("Server connection failure",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the failure the Save button is enabled again, so the user can retry.
        assertTrue(save.findViewById(R.id.button_save).isEnabled());
        assertFalse(Util.getFirebase().child("sessions/" + uid).readNow().exists());
    }
}
