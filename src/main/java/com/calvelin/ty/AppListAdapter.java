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
 * the lists of the current mode. ListActivity (openedAppsMode false) edits the locked apps,
 * ListOpenedApp (openedAppsMode true) the apps that may be opened from the lock screen, at most six.
 * The screens save the static lists when they close.
 */
public class AppListAdapter extends ArrayAdapter<AppInfo> {
    /**
     * Static so every row and both list screens share one set of lists; this flag picks which pair
     * the rows read and edit.
     */
    static boolean openedAppsMode = false;
    static List<String> lockedAppNames = new ArrayList<String>();
    static List<String> lockedAppPackages = new ArrayList<String>();
    static List<String> openedAppNames = new ArrayList<String>();
    static List<String> openedAppPackages = new ArrayList<String>();

    AppListAdapter(Context context, List<AppInfo> apps) {
        super(context, R.layout.app_row, apps);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row is bound again in full below, and its click listener replaced, so it
        // never keeps another app's tick.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.app_row, parent, false);
        }
        final AppInfo app = getItem(position);
        ((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(app.icon);
        ((TextView) row.findViewById(R.id.app_name)).setText(app.label);
        CheckBox box = (CheckBox) row.findViewById(R.id.app_check);
        // The tick follows the package list, not the name list.
        box.setChecked((openedAppsMode ? openedAppPackages : lockedAppPackages).contains(app.packageName));
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox clicked = (CheckBox) view;
                List<String> names = openedAppsMode ? openedAppNames : lockedAppNames;
                List<String> packages = openedAppsMode ? openedAppPackages : lockedAppPackages;
                // When onClick runs the box has already toggled, so unchecked here means the user
                // just cleared it.
                if (!clicked.isChecked()) {
                    names.remove(app.label);
                    packages.remove(app.packageName);
                } else if (openedAppsMode && packages.size() >= 6) {
                    clicked.setChecked(false);
                    Toast.makeText(getContext(), R.string.only_six, Toast.LENGTH_LONG).show();
                } else {
                    // Names and packages are added and removed together so the two lists stay in
                    // step.
                    names.add(app.label);
                    packages.add(app.packageName);
                }
            }
        });
        return row;
    }
}
