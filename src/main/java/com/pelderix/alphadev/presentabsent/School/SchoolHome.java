/*
 * Home screen opened after login. It sets up the bottom bar with the first menu item marked, and
 * sends attendance, settings and profile taps to those screens. Logout goes to SessionManagement,
 * which clears the session and restarts at Login. The upload button opens UploadHomeWorkImage on
 * top of this screen.
 */
package com.pelderix.alphadev.presentabsent.School;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelderix.alphadev.presentabsent.Extras.SessionManagement;
import com.pelderix.alphadev.presentabsent.R;

public class SchoolHome extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_home);

        // Highlight this button in bottom bar
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomViewBar);
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);
        Menu menu = bottomNavigationView.getMenu();
        // Position 0 is the first entry in menu order. Reordering the menu moves the highlight
        // without any change here.
        MenuItem menuItem = menu.getItem(0);
        menuItem.setChecked(true);

        bottomNavigationView.setOnNavigationItemSelectedListener
                (new BottomNavigationView.OnNavigationItemSelectedListener()
                {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item)
                    {
                        switch (item.getItemId())
                        {
                            // There is no case for this screen's own item, so tapping it only
                            // returns false.
                            case R.id.attendance:
                            {
                                // Started without finishing this screen, so each bar tap puts
                                // another screen on top. Nothing here reuses an existing one.
                                startActivity(new Intent(SchoolHome.this, Attendance.class));
                                break;
                            }
                            case R.id.settings:
                            {
                                startActivity(new Intent(SchoolHome.this, SchoolSettings.class));
                                break;
                            }
                            case R.id.profile:
                            {
                                startActivity(new Intent(SchoolHome.this, SchoolTeacherProfile.class));
                                break;
                            }
                            case R.id.logout:
                            {
                                // Any SessionManagement reads and clears the same preferences
                                // file, so a new instance is enough to end the session.
                                new SessionManagement(getApplicationContext()).logoutUser();
                                break;
                            }
                        }
                        // With false, the bar keeps the item checked in onCreate highlighted
                        // instead of marking the tapped one.
                        return false;
                    }
                });

        findViewById(R.id.uploadHomeWork).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This screen stays on the back stack under the upload screen, so Back returns
                // here.
                startActivity(new Intent(SchoolHome.this, UploadHomeWorkImage.class));
            }
        });
    }


}
