/*
 * Shows a user's run records in a list fed by a Firebase query. Each record that arrives is turned
 * into a RunRecord, added to the list and saved through the database helper, but only while an app
 * user is set. Rows keep their text views in a ViewHolder stored as the view's tag. Binding a row
 * builds a Workout for it. Clicking a row puts that workout in the shared app context under
 * "savedWorkout" and opens SaveRunActivity read-only.
 */
package draravex.running.buddies;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.firebase.client.Query;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Map;

import draravex.running.buddies.model.NearbyUser;
import draravex.running.buddies.model.RunRecord;
import draravex.running.buddies.model.Workout;

public class WorkoutListAdapter extends FirebaseListAdapter<RunRecord> {
  private static final String TAG = WorkoutListAdapter.class.getSimpleName();

  private String uid;
  private Activity activity;

  public WorkoutListAdapter(String uid, Query query, Activity activity, int layout) {
    super(query, RunRecord.class, layout, activity, false);
    this.uid = uid;
    this.activity = activity;
  }

  @SuppressWarnings( {"unchecked"})
  @Override protected void convertAndAddObject(String key, Object obj) {
    Util.d(TAG, "convertAndAdd " + key);
    // With no app user set, an incoming record is neither listed nor saved locally.
    if (Util.getAppUser() != null) {
      Map<String, Object> data = (Map<String, Object>)obj;
      RunRecord rec = new RunRecord(uid, key, data);
      super.add(key, rec);

      Util.getDbHelper().insertRunRecord(rec);
    }
  }

  @Override protected void populateView(View view, RunRecord record) {
    if (view != null && record != null) {
      // A view that already went through createViewHolder reuses the holder kept in its tag; a
      // fresh view gets a holder built and tagged.
      ViewHolder holder = (ViewHolder)view.getTag();
      if (holder == null) {
        holder = createViewHolder(view);
      }
      populateViewHolder(holder, record);

      view.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The holder is read from the clicked view's tag rather than captured, so a recycled
          // view opens the workout most recently bound to it.
          ViewHolder holder = (ViewHolder)v.getTag();
          if (holder != null) {
            Workout w = holder.workout;
            Util.putAppContextObject("savedWorkout", w);
            // This is the same Workout object just put in the app context, so the stored entry
            // also ends up with an empty path list.
            w.path = new ArrayList<>();

            // launch SaveRunActivity with readOnly flag
            Intent i = new Intent(activity, SaveRunActivity.class);
            i.putExtra("readOnly", true);
            activity.startActivity(i);
          }
        }
      });
    }
  }

  private ViewHolder createViewHolder(View view) {
    ViewHolder holder = new ViewHolder();
    holder.datetime = (TextView) view.findViewById(R.id.workout_datetime);
    holder.distance = (TextView) view.findViewById(R.id.workout_distance);
    holder.duration = (TextView) view.findViewById(R.id.workout_duration);
    view.setTag(holder);
    return holder;
  }

  private void populateViewHolder(ViewHolder holder, RunRecord record) {
    Workout w = Util.createWorkout(record);
    holder.workout = w;

    holder.distance.setText(Util.convertDistanceToDesc(record.distance));
    holder.duration.setText(Util.convertTimeToDuration(record.duration));

    Calendar today = Calendar.getInstance();
    Calendar record_cal = Calendar.getInstance();
    record_cal.setTimeInMillis(record.startT);

    String desc;
    // The year is added only when the record's year differs from the current one: a run from last
    // year shows day, abbreviated month and year, while one from this year shows only day and
    // month.
    int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
    if (today.get(Calendar.YEAR) != record_cal.get(Calendar.YEAR)) {
      flags |= DateUtils.FORMAT_SHOW_YEAR;
    }
    desc = DateUtils.formatDateTime(MyApplication.getInstance(), record.startT, flags);
    holder.datetime.setText(desc);
  }

  @Override protected Comparator<RunRecord> getComparator() {
    Comparator<RunRecord> comp = new Comparator<RunRecord>() {
      public int compare(RunRecord app1, RunRecord app2) {
        // Returns -1 when app1 started later, so later starts sort first: startT 2000 comes before
        // 1000, and equal starts compare as 0.
        return app1.startT > app2.startT ? -1 :
            app1.startT < app2.startT ? 1 : 0;
      }
    };

    return comp;
  }

  @Override
  public boolean isEmpty() {
    // While an "activeNearbyBuddy" object is in the app context, its count decides emptiness
    // instead of the adapter's own items.
    NearbyUser u = (NearbyUser)Util.getAppContextObject("activeNearbyBuddy");
    return u != null ? u.getCount() == 0 : super.isEmpty();
  }

  static class ViewHolder {
    TextView datetime;
    TextView distance;
    TextView duration;
    Workout workout;
  }
}
