/*
 * Binds FitReminderFragment's views. It first runs the parent FitSettingsFragment bindings, then
 * looks up the connect and skip buttons in source, stores them on the fragment, and wires them to
 * clickFitButton and clickSkip. reset clears the parent bindings and both button fields.
 */
package draravex.running.buddies;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

public class FitReminderFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final draravex.running.buddies.FitReminderFragment target, Object source) {
    draravex.running.buddies.FitSettingsFragment$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so a layout
    // without either button stops binding.
    view = finder.findRequiredView(source, R.id.button_connect, "field 'mBtnConnect' and method 'clickFitButton'");
    target.mBtnConnect = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.clickFitButton(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.button_skip, "field 'mBtnSkip' and method 'clickSkip'");
    target.mBtnSkip = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.clickSkip(p0);
        }
      });
  }

  public static void reset(draravex.running.buddies.FitReminderFragment target) {
    draravex.running.buddies.FitSettingsFragment$$ViewInjector.reset(target);
    target.mBtnConnect = null;
    target.mBtnSkip = null;
  }
}
