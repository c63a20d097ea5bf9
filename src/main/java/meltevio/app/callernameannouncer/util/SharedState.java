package meltevio.app.callernameannouncer.util;

import java.util.ArrayList;

import meltevio.app.callernameannouncer.model.AppInfo;

/**
 * Process-wide state shared by the screens. items holds the promoted apps of the app library; the
 * gift buttons open TabActivity only while it is not empty.
 */
public class SharedState {
    public static ArrayList<AppInfo> items;
}
