/*
 * List fragment that always removes item dividers once the activity is created. It can also
 * inflate a custom layout named in its arguments and wire that layout's empty view.
 */
package draravex.running.buddies;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class CardListFragment extends ListFragment 
{
	public static final String KEY_EMPTY_LAYOUT = "emptyLayout";

	@Override
    public void onActivityCreated(Bundle savedInstanceState) 
	{
        super.onActivityCreated(savedInstanceState);

        // Remove the vertical blank separator gaps in the list view
        getListView().setDividerHeight(0);
        // Runs in onActivityCreated because getListView needs the fragment's view to exist.
        getListView().setDivider(null);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView;
		int emptyLayout = 0;
		Bundle arg = getArguments();
		if (arg != null) 
		{
			emptyLayout = arg.getInt(KEY_EMPTY_LAYOUT);
		}
		
		// Zero, the default when the arguments or the key are absent, keeps the stock ListFragment
		// layout. A custom layout must contain views with the ids android.R.id.list and
		// android.R.id.empty.
		if (emptyLayout > 0)
		{
			rootView = inflater.inflate(emptyLayout, container, false);
			ListView mixedListView = (ListView) rootView.findViewById(android.R.id.list);
	        mixedListView.setEmptyView(rootView.findViewById(android.R.id.empty));
		}
		else
		{
			rootView = super.onCreateView(inflater, container, savedInstanceState);
		}
		return rootView;
	}
}
