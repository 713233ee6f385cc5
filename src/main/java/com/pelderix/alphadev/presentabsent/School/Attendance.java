/*
 * Attendance screen whose code sets up the shared bottom bar. Labels always show and the second
 * menu item is marked as current. Taps on home, settings and profile open those screens, and
 * logout ends the session and restarts at Login.
 */
package com.pelderix.alphadev.presentabsent.School;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.pelderix.alphadev.presentabsent.Extras.SessionManagement;
import com.pelderix.alphadev.presentabsent.R;

public class Attendance extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);

        // Highlight this button in bottom bar
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomViewBar);
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);
        Menu menu = bottomNavigationView.getMenu();
        // The index counts positions in the menu, not item ids, so reordering the menu changes
        // which item is marked.
        MenuItem menuItem = menu.getItem(1);
        menuItem.setChecked(true);

        bottomNavigationView.setOnNavigationItemSelectedListener
                (new BottomNavigationView.OnNavigationItemSelectedListener()
                {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item)
                    {
                        // This screen's own item has no case, so tapping it does nothing but
                        // return false.
                        switch (item.getItemId())
                        {
                            case R.id.home:
                            {
                                // Each tap starts a new activity without finishing this one, so
                                // nothing here removes earlier screens from the back stack.
                                startActivity(new Intent(Attendance.this, SchoolHome.class));
                                break;
                            }
                            case R.id.settings:
                            {
                                startActivity(new Intent(Attendance.this, SchoolSettings.class));
                                break;
                            }
                            case R.id.profile:
                            {
                                startActivity(new Intent(Attendance.this, SchoolTeacherProfile.class));
                                break;
                            }
                            case R.id.logout:
                            {
                                // A fresh SessionManagement works here because every instance
                                // opens the same preferences file, so clearing through it ends the
                                // one shared session.
                                new SessionManagement(getApplicationContext()).logoutUser();
                                break;
                            }
                        }
                        // Returning false tells BottomNavigationView not to mark the tapped item
                        // as selected, so the item checked in onCreate stays highlighted.
                        return false;
                    }
                });

    }


}
