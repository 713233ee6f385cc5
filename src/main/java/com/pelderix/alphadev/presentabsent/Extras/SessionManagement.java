/*
 * Keeps the login session in a private SharedPreferences file. Login writes it after a successful
 * answer, and isLoggedIn and getUserDetails read it back. updateLoginSession replaces only the
 * stored password value, and logoutUser wipes the file and restarts at Login.
 */
package com.pelderix.alphadev.presentabsent.Extras;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelderix.alphadev.presentabsent.Login;

import java.util.HashMap;

public class SessionManagement
{

    SharedPreferences pref;
    Context context;

    public SessionManagement(Context context)
    {
        this.context = context;
        pref = context.getSharedPreferences("PresentAbsentSession", Context.MODE_PRIVATE);
    }

    public void createLoginSession(String user_id, String institute_id, String institute_type, String password)
    {
        // commit writes synchronously, so the values are stored before the caller goes on. Login
        // relies on this to open the next screen right after.
        pref.edit()
                .putBoolean("is_logged_in", true)
                .putString("user_id", user_id)
                .putString("institute_id", institute_id)
                .putString("institute_type", institute_type)
                .putString("password", password)
                .commit();
    }

    // Keep the hash of a changed password
    public void updateLoginSession(String hash)
    {
        pref.edit().putString("password", hash).commit();
    }

    public boolean isLoggedIn()
    {
        return pref.getBoolean("is_logged_in", false);
    }

    public HashMap<String, String> getUserDetails()
    {
        HashMap<String, String> user = new HashMap<>();
        // A key never written gives null; before any login, every value in the map is null.
        user.put("user_id", pref.getString("user_id", null));
        user.put("institute_id", pref.getString("institute_id", null));
        user.put("institute_type", pref.getString("institute_type", null));
        user.put("password", pref.getString("password", null));
        return user;
    }

    // Clear the session and go back to Login; called with the application context, so Login starts a new task
    public void logoutUser()
    {
        // Clearing the whole file sets is_logged_in back to its default of false, so isLoggedIn
        // reports no session.
        pref.edit().clear().commit();

        Intent login = new Intent(context, Login.class);
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(login);
    }
}
