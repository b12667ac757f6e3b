/*
 * Binds PInfos to list rows that show the name, the icon and an info line with the open count and
 * last open date. It wraps the same list object that MainActivity filters in place, so
 * notifyDataSetChanged shows the current filter without a new list being passed. The two show
 * flags are read from SharedPreferencesManager only once, in the constructor.
 */
package de.zalvitor.benjamin.speedappselector;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.List;

public class MyArrayAdapter extends ArrayAdapter<PInfo> {
    private final Activity activity;
    private DateFormat dateFormat = null;
    private List<PInfo> appInfoList;

    private boolean show_open_count = true;
    private boolean show_open_date = true;

    public MyArrayAdapter(Activity activity, List<PInfo> appInfoList, SharedPreferencesManager sharedPreferencesManager) {
        super(activity, R.layout.list_single, appInfoList);
        this.activity = activity;
        this.dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        this.appInfoList = appInfoList;

        this.show_open_count = sharedPreferencesManager.isShow_open_count();
        this.show_open_date = sharedPreferencesManager.isShow_open_date();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A fresh row is inflated on every call; the recycled view passed in is not reused.
        View rowView = activity.getLayoutInflater().inflate(R.layout.list_single, null, true);
        TextView appNameTextView = (TextView) rowView.findViewById(R.id.txt);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.img);
        TextView openDateTextView = (TextView) rowView.findViewById(R.id.open_info);

        PInfo appInfo = appInfoList.get(position);
        if (appInfo != null) {
            appNameTextView.setText(appInfo.getAppname());
            setOpenDateAndCount(imageView, openDateTextView, appInfo);
            Drawable d = appInfo.getIcon();
            if(d != null) {
                imageView.setImageDrawable(d);
            }
        }
        return rowView;
    }

    private void setOpenDateAndCount(ImageView imageView, TextView openDateTextView, PInfo appInfo) {
        // Example: a count of 3 with a date set gives "3", a line break, then the formatted date;
        // with the count hidden and a date of 0 the text is empty.
        String shown_string = "";
        if(show_open_count) {
            shown_string += appInfo.getOpenCounter();
        }
        if(show_open_date) {
            // An open date of 0 milliseconds counts as never opened and is not shown; the line
            // break is added only when the count was written first.
            if (appInfo.getOpenDate().getTime() != 0) {
                if(!shown_string.equals("")) {
                    shown_string += "\n";
                }
                shown_string += dateFormat.format(appInfo.getOpenDate());
            }
        }
        openDateTextView.setText(shown_string);
    }
}
