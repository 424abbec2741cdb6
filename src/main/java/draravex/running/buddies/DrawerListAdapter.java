/*
 * Builds drawer rows from parallel text and icon arrays, and turns any entry whose text is "---"
 * into a separator row with its own layout. Text rows and separators are reported as two view
 * types, so the list only hands a recycled row back to the same kind of position that made it.
 */
package draravex.running.buddies;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class DrawerListAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;
    private final Drawable[] icons;

    /**
     * icons is read with the same position as objects, so it must have at least as many entries as
     * there are strings.
     */
    public DrawerListAdapter(Context context, int resource, int textViewResourceId, Drawable[] icons, String[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.icons = icons;
        this.values = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = convertView;
        // Type 0 means a text row, and type 1 means a separator.
        boolean hasValue = getItemViewType(position) == 0;
        if (rowView == null) {
            if (hasValue) {
                rowView = inflater.inflate(R.layout.drawer_list_item, parent, false);
            } else {
                rowView = inflater.inflate(R.layout.drawer_list_line, parent, false);
            }
        }

        if (hasValue) {
            TextView textView = (TextView) rowView.findViewById(R.id.main_action_text);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.main_action_image);

            textView.setText(values[position]);

            imageView.setImageDrawable(icons[position]);
            // The tag holds the row position for text rows and -1 for separators, so the tag alone
            // tells the two apart.
            rowView.setTag(position);
        } else {
            rowView.setTag(-1);
        }
        return rowView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return "---".equals(values[position]) ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Position 4 is disabled whatever its text is; every other row keeps the adapter's
        // default.
        return position == 4 ? false : super.isEnabled(position);
    }
}
