/*
 * Shows the teacher profile layout and wires the bottom navigation bar, marking the fourth item as
 * current. Selecting home, attendance or settings starts that screen, and logout ends the session
 * through a fresh SessionManagement. The listener returns false, so the bar's checked item does
 * not change on a tap. Unlike the settings screen, this one shows itself without checking for a
 * login first.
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

public class SchoolTeacherProfile extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_teacher_profile);

        // Highlight this button in bottom bar
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomViewBar);
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);
        Menu menu = bottomNavigationView.getMenu();
        // Index 3 is the fourth bar item; the settings screen marks index 2, so each screen
        // highlights its own entry.
        MenuItem menuItem = menu.getItem(3);
        menuItem.setChecked(true);

        bottomNavigationView.setOnNavigationItemSelectedListener
                (new BottomNavigationView.OnNavigationItemSelectedListener()
                {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item)
                    {
                        switch (item.getItemId())
                        {
                            case R.id.home:
                            {
                                Intent home = new Intent(SchoolTeacherProfile.this, SchoolHome.class);
                                startActivity(home);
                                break;
                            }
                            case R.id.attendance:
                            {
                                Intent attend = new Intent(SchoolTeacherProfile.this, Attendance.class);
                                startActivity(attend);
                                break;
                            }
                            case R.id.settings:
                            {
                                Intent setting = new Intent(SchoolTeacherProfile.this, SchoolSettings.class);
                                startActivity(setting);
                                break;
                            }
                            case R.id.logout:
                            {
                                // A new SessionManagement is built on each tap because this screen
                                // keeps no session field.
                                new SessionManagement(getApplicationContext()).logoutUser();
                                break;
                            }
                        }
                        return false;
                    }
                });

    }


}
