/*
 * Builds an explicit Intent that opens a phone maker's auto-start or background-start settings
 * screen, if one is installed. getIntentForBrand stores the PackageManager and picks a resolve
 * method by the lowercased brand. Each resolve method probes its candidate activities in order
 * through isComponentAvailable, keeps the first that resolves, and builds the Intent from
 * packageName and className. The fields persist across calls, so on a fresh instance an unknown
 * brand or an absent activity gives null, while a reused instance can return the intent from an
 * earlier call.
 */
package com.calvelin.ty;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class AutoStartIntentResolver {

    /**
     * Set only by the resolve methods; className stays null until a candidate activity is found.
     */
    Intent intent;
    String className, packageName;
    /**
     * Set in getIntentForBrand before any resolve method runs, because isComponentAvailable
     * queries it.
     */
    private PackageManager packageManager;

    private void resolveVivoIntent() {

        // Candidates are tried top to bottom and the first that resolves wins, so when both
        // com.iqoo.secure activities exist, AddWhiteListActivity is chosen over BgStartUpManager.
        if (isComponentAvailable("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")) {
            packageName = "com.iqoo.secure";
            className = "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity";
        } else if (isComponentAvailable("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")) {
            packageName = "com.vivo.permissionmanager";
            className = "com.vivo.permissionmanager.activity.BgStartUpManagerActivity";
        } else if (isComponentAvailable("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager")) {
            packageName = "com.iqoo.secure";
            className = "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager";
        }
        System.out.println("classNamee" + className);
        // A null className means no candidate resolved, so no intent is built here and
        // getIntentForBrand returns whatever intent already held.
        if (className != null) {
            intent = new Intent();

            intent.setClassName(packageName, className);

        }

    }

    /**
     * Resolves an explicit component with MATCH_DEFAULT_ONLY; true when at least one activity
     * matches, which means it is installed and can be started by this intent.
     */
    boolean isComponentAvailable(String packageName, String activity) {
        Intent intent = new Intent();
        intent.setClassName(packageName, activity);
        List<ResolveInfo> components = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return components.size() > 0;
    }

    void resolveOppoIntent() {
        // Four ColorOS and Oppo candidates are tried in this order and the first one found is
        // kept.
        if (isComponentAvailable("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")) {
            packageName = "com.coloros.safecenter";
            className = "com.coloros.safecenter.permission.startup.StartupAppListActivity";

        } else if (isComponentAvailable("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity")) {
            packageName = "com.oppo.safe";
            className = "com.oppo.safe.permission.startup.StartupAppListActivity";
        } else if (isComponentAvailable("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity")) {
            packageName = "com.coloros.safecenter";
            className = "com.coloros.safecenter.startupapp.StartupAppListActivity";
        } else if (isComponentAvailable("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerConsumptionActivity")) {
            packageName = "com.coloros.oppoguardelf";
            className = "com.coloros.powermanager.fuelgaue.PowerConsumptionActivity";
        }
        System.out.println("classNamee" + className);
        if (className != null) {
            intent = new Intent();

            intent.setClassName(packageName, className);

        }


    }

    void resolveXiaomiIntent() {
        if (isComponentAvailable("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")) {
            packageName = "com.miui.securitycenter";
            className = "com.miui.permcenter.autostart.AutoStartManagementActivity";

        }
        // With a single candidate for this brand, className can still hold a value left by an
        // earlier call on the same instance.
        if (className != null) {
            intent = new Intent();

            intent.setClassName(packageName, className);

        }
    }

    void resolveAsusIntent() {
        if (isComponentAvailable("com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity")) {
            packageName = "com.asus.mobilemanager";
            className = "com.asus.mobilemanager.autostart.AutoStartActivity";

        }
        // Same rule as the other brands: an Intent is built only when a class name was found.
        if (className != null) {
            intent = new Intent();

            intent.setClassName(packageName, className);

        }
    }

    /**
     * brand must be non-null. Lowercasing lets "OPPO" or "Xiaomi" match, and any other brand skips
     * every resolve method.
     */
    Intent getIntentForBrand(String brand, PackageManager packageManager) {
        this.packageManager = packageManager;
        switch (brand.toLowerCase()) {
            case "oppo":
                resolveOppoIntent();
                break;
            case "vivo":
                resolveVivoIntent();
                break;
            case "xiaomi":
                resolveXiaomiIntent();
                break;
            case "asus":
                resolveAsusIntent();
                break;
        }

        // The field is returned, so the result depends on earlier calls as well as this one.
        return intent;
    }

}
