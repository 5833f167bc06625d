/*
 * Turns a server JSON reply into public fields for the latest version number, a session ID and an
 * optional startup message, and decides whether that message is shown. It compares the reply's
 * message ID with the ID saved in SharedPreferences and saves the new ID when it differs, so a
 * repeated ID is not flagged again.
 */
package com.belneren.horsemarket;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSettings {

    //keys of the server result
    private final String LATEST_VERSION = "latest_version";
    private final String SESSION_ID = "session_id";
    private final String STARTUP_TITLE = "startup_title";
    private final String STARTUP_MESSAGE = "startup_message";
    private final String STARTUP_ID = "startup_message_id";

    /**
     * Zero stays in latestVersion when the reply is null or has no version key.
     */
    public final int NO_VERSION_NR = 0;
    public int latestVersion = NO_VERSION_NR;
    public String SessionID = null;

    //startup message
    public String StartupTitle = "";
    public String StartupMessage = "";
    public String StartupID = null;
    public boolean ShowStartupMessage = false;

    public UpdateSettings(JSONObject serverResult, SharedPreferences restoredPreferences){
        try {
            if(serverResult != null) {
                if(serverResult.has(LATEST_VERSION)) {
                    latestVersion = serverResult.getInt(LATEST_VERSION);   //get the latest version nr
                }
                if(serverResult.has(SESSION_ID)) {
                    SessionID = serverResult.getString(SESSION_ID);   //get the session ID
                }
                if(serverResult.has(STARTUP_ID)) {
                    StartupID = serverResult.getString(STARTUP_ID);  //get the ID of the startup message
                }

                // A missing stored ID reads as an empty string, so the first non-null server ID
                // counts as new.
                String storedID = restoredPreferences.getString("StartupID","");
                // Server "7" with stored "5" gives true, stored "7" gives false, and no server ID
                // gives false.
                ShowStartupMessage = StartupID!=null && !StartupID.equals(storedID);

                if(ShowStartupMessage) {
                    if(serverResult.has(STARTUP_TITLE)) {
                        StartupTitle = serverResult.getString(STARTUP_TITLE);   //get the startup message title
                    }
                    if(serverResult.has(STARTUP_MESSAGE)) {
                        StartupMessage = serverResult.getString(STARTUP_MESSAGE);   //get the startup message body
                    }
                    SharedPreferences.Editor editor = restoredPreferences.edit();
                    // commit writes synchronously, so the ID is stored before the constructor
                    // returns.
                    editor.putString("StartupID", StartupID); editor.commit();
                }
            }
        } catch (JSONException e) {
            // A type error stops parsing midway, and fields not yet read keep their defaults.
            e.printStackTrace();
        }
    }
}
