package com.calvelin.ty;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the app lists: icon, label and a check box that is ticked when the app's package is in
 * the lists of the current mode. ListActivity (appCodeMode false) edits the locked apps,
 * ListOpenedApp (appCodeMode true) the apps that may be opened from the lock screen, at most six.
 * The screens save the static lists when they close.
 */
public class AppListAdapter extends ArrayAdapter<AppInfo> {
    static boolean appCodeMode = false;
    static List<String> lockScreenNames = new ArrayList<String>();
    static List<String> lockScreenPackages = new ArrayList<String>();
    static List<String> appNames = new ArrayList<String>();
    static List<String> appPackages = new ArrayList<String>();

    AppListAdapter(Context context, List<AppInfo> apps) {
        super(context, R.layout.app_row, apps);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.app_row, parent, false);
        }
        final AppInfo app = getItem(position);
        ((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(app.icon);
        ((TextView) row.findViewById(R.id.app_name)).setText(app.label);
        CheckBox box = (CheckBox) row.findViewById(R.id.app_check);
        box.setChecked((appCodeMode ? appPackages : lockScreenPackages).contains(app.packageName));
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox clicked = (CheckBox) view;
                List<String> names = appCodeMode ? appNames : lockScreenNames;
                List<String> packages = appCodeMode ? appPackages : lockScreenPackages;
                if (!clicked.isChecked()) {
                    names.remove(app.label);
                    packages.remove(app.packageName);
                } else if (appCodeMode && packages.size() >= 6) {
                    clicked.setChecked(false);
                    Toast.makeText(getContext(), R.string.only_six, Toast.LENGTH_LONG).show();
                } else {
                    names.add(app.label);
                    packages.add(app.packageName);
                }
            }
        });
        return row;
    }
}
