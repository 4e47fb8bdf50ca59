package hu.welvirel.onlineradioapplication.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Menu entries with an icon and a title in one colour. The last entry is a placeholder that the
 * spinner parks on: getCount() leaves it out, so it never shows in the drop-down.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {
    private final int[] images;
    private final int color;

    public SpinnerAdapter(Context context, String[] titles, int[] images, int colorRes) {
        super(context, android.R.layout.simple_spinner_item, titles);
        this.images = images;
        this.color = ContextCompat.getColor(context, colorRes);
    }

    @Override
    public int getCount() {
        return super.getCount() - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return decorate(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return decorate(position, super.getDropDownView(position, convertView, parent));
    }

    private View decorate(int position, View view) {
        TextView text = view.findViewById(android.R.id.text1);
        text.setTextColor(color);
        text.setCompoundDrawablesWithIntrinsicBounds(images[position], 0, 0, 0);
        return view;
    }
}
