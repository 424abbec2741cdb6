/*
 * Binds ReadRunFragment's views from a source after the parent fragment's bindings: it finds the
 * required refresh button, stores it in btnRefresh and sends its clicks to refreshPath. reset
 * clears the parent bindings first, then btnRefresh.
 */
package draravex.running.buddies;

import android.view.View;

import butterknife.ButterKnife;

public class ReadRunFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final draravex.running.buddies.ReadRunFragment target, Object source) {
    AbstractRunFragment$$ViewInjector.inject(finder, target, source);
    View view;
    // The description names both the field and the click method that depend on this view.
    view = finder.findRequiredView(source, R.id.button_refresh, "field 'btnRefresh' and method 'refreshPath'");
    target.btnRefresh = (com.shamanland.fab.FloatingActionButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(android.view.View p0) {
          target.refreshPath(p0);
        }
      });
  }

  public static void reset(draravex.running.buddies.ReadRunFragment target) {
    AbstractRunFragment$$ViewInjector.reset(target);
    target.btnRefresh = null;
  }
}
