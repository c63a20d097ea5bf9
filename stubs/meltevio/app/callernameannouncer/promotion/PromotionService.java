package meltevio.app.callernameannouncer.promotion;

import java.util.ArrayList;

import meltevio.app.callernameannouncer.model.AppInfo;

/**
 * Stand-in for the maker's promotion (ad) service, which supplies the list of promoted apps shown
 * in the app library. That service is not rebuilt here: this hands back a short fixed list whose
 * icons are the app's own bundled launcher image, so nothing is fetched from outside the device.
 */
public class PromotionService {
    private static final String ICON = "android.resource://meltevio.app.callernameannouncer/mipmap/ic_launcher";

    public static ArrayList<AppInfo> promotedApps() {
        ArrayList<AppInfo> apps = new ArrayList<>();
        apps.add(new AppInfo("Flash on Call", ICON, "market://details?id=org.example.flashoncall"));
        apps.add(new AppInfo("Call Recorder", ICON, "market://details?id=org.example.callrecorder"));
        apps.add(new AppInfo("Ringtone Maker", ICON, "market://details?id=org.example.ringtonemaker"));
        return apps;
    }
}
