package draravex.running.buddies;

import android.view.View;

import butterknife.ButterKnife;

public class FitSettingsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final draravex.running.buddies.FitSettingsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button_connect, "field 'mFitButton' and method 'clickFitButton'");
    target.mFitButton = (android.widget.Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.clickFitButton(p0);
        }
      });
    // The reminder layout has no status line, so it is optional.
    view = finder.findOptionalView(source, R.id.text_fit_status);
    target.mFitStatus = (android.widget.TextView) view;
  }

  public static void reset(draravex.running.buddies.FitSettingsFragment target) {
    target.mFitButton = null;
    target.mFitStatus = null;
  }
}
