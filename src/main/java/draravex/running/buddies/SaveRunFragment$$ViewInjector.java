/*
 * Binds SaveRunFragment's views after the parent fragment's bindings: the required save button
 * goes into mSaveButton, with no click listener attached here. reset runs the parent reset, then
 * nulls that field.
 */
package draravex.running.buddies;

import android.view.View;

import butterknife.ButterKnife;

public class SaveRunFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, draravex.running.buddies.SaveRunFragment target, Object source) {
    AbstractRunFragment$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.button_save, "field 'mSaveButton'");
    target.mSaveButton = (android.widget.Button) view;
  }

  public static void reset(draravex.running.buddies.SaveRunFragment target) {
    AbstractRunFragment$$ViewInjector.reset(target);
    target.mSaveButton = null;
  }
}
