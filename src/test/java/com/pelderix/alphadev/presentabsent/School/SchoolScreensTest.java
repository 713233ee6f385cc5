/*
 * Robolectric tests of the School screens: bottom-bar routing, the password change form on
 * SchoolSettings and the homework image upload. They use LoginTest's static helpers to seed a
 * session, fake Wi-Fi or offline, and wait for background work. The password and upload tests talk
 * to the local portal process, whose answers fill the screen's alert or result text. The upload
 * test then reads the files the portal wrote into LoginTest.uploads.
 */
package com.pelderix.alphadev.presentabsent.School;

import static com.pelderix.alphadev.presentabsent.LoginTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.view.View;

import com.pelderix.alphadev.presentabsent.LoginTest;
import com.pelderix.alphadev.presentabsent.NoInternet;
import com.pelderix.alphadev.presentabsent.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SchoolScreensTest
{

    /**
     * Created by the first changePassword call in a test and reused by its later calls. JUnit
     * makes a new test object per test, so each test starts with null.
     */
    SchoolSettings settings;

    // Opens the screen and taps each item that its bar names
    void assertBar(Class<? extends Activity> screen, Object... itemsAndScreens)
    {
        Activity activity = Robolectric.setupActivity(screen);
        BottomNavigationView bar = activity.findViewById(R.id.bottomViewBar);
        // Arguments come in pairs of item id then expected screen. For example, (R.id.home,
        // SchoolHome.class) taps home and expects SchoolHome; an odd count throws on the missing
        // class.
        for (int i = 0; i < itemsAndScreens.length; i += 2)
        {
            bar.setSelectedItemId((Integer) itemsAndScreens[i]);
            // started consumes one intent per tap, so each tap must start exactly its own screen
            // for later pairs to line up.
            assertEquals(((Class<?>) itemsAndScreens[i + 1]).getName(), started(activity));
        }
    }

    @Test
    public void eachBarOpensTheScreensItsItemsName()
    {
        // Seeded first, because SchoolSettings with no session opens Login, as LoginTest checks.
        LoginTest.loggedIn("7");

        assertBar(SchoolHome.class, R.id.attendance, Attendance.class, R.id.settings, SchoolSettings.class,
                R.id.profile, SchoolTeacherProfile.class);
        assertBar(Attendance.class, R.id.home, SchoolHome.class, R.id.settings, SchoolSettings.class,
                R.id.profile, SchoolTeacherProfile.class);
        assertBar(SchoolSettings.class, R.id.home, SchoolHome.class, R.id.attendance, Attendance.class);
        assertBar(SchoolTeacherProfile.class, R.id.home, SchoolHome.class, R.id.attendance, Attendance.class,
                R.id.settings, SchoolSettings.class);

        Activity home = Robolectric.setupActivity(SchoolHome.class);
        home.findViewById(R.id.uploadHomeWork).performClick();
        assertEquals(UploadHomeWorkImage.class.getName(), started(home));
    }

    // On SchoolSettings, opened once for teacher 9 on a Wi-Fi tablet
    void changePassword(String current, String next, String confirm) throws Exception
    {
        if (settings == null)
        {
            // The tests below need teacher 9 in the portal's list with current password board456.
            LoginTest.startPortal();
            LoginTest.loggedIn("9");
            settings = Robolectric.setupActivity(SchoolSettings.class);
            LoginTest.tablet(settings, true);
        }
        settings.curr_pass.setText(current);
        settings.new_pass.setText(next);
        settings.conf_pass.setText(confirm);
        settings.submit.performClick();
        // Returns at once if the dialog is not showing, so a submit that sends nothing costs no
        // wait.
        LoginTest.await(() -> !settings.pd.isShowing());
    }

    // Refused with a Toast, and nothing sent: the portal's answer would fill the alert
    void refused(String current, String next, String confirm, String toast) throws Exception
    {
        changePassword(current, next, confirm);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals("", settings.alert.getText().toString());
    }

    @Test
    public void changesPassword() throws Exception
    {
        changePassword("board456", "slate321", "slate321");

        assertEquals("Password changed successfully", settings.alert.getText().toString());
        assertEquals(Color.parseColor("#12ca7e"), settings.alert.getCurrentTextColor());
        // Joined into one string, so a single assert checks that all three fields were emptied
        // after success.
        assertEquals("", settings.curr_pass.getText().toString() + settings.new_pass.getText() + settings.conf_pass.getText());

        // The portal now takes the new password, and gives the hash the session holds
        String hash = settings.session.getUserDetails().get("password");
        // logIn rewrites the shared session with the portal's SHA-256 hex of the password it
        // accepts. A matching value shows the portal kept the new password.
        LoginTest.logIn("vikram.sen@school.example", "slate321");
        assertEquals(hash, settings.session.getUserDetails().get("password"));

        // A later change that the network fails shows as failed
        String port = System.setProperty("http.proxyPort", "1");
        changePassword("slate321", "board456", "board456");
        System.setProperty("http.proxyPort", port);
        // Only the colour is checked, since the text is whatever SchoolSettings shows for a failed
        // request.
        assertEquals(Color.parseColor("#ff0000"), settings.alert.getCurrentTextColor());
    }

    @Test
    public void changePasswordErrorPaths() throws Exception
    {
        // Reaches the portal with a wrong current password; its status-1 message is expected in
        // red.
        changePassword("board999", "slate321", "slate321");
        assertEquals("Current password is wrong", settings.alert.getText().toString());
        assertEquals(Color.parseColor("#ff0000"), settings.alert.getCurrentTextColor());

        // The alert still holds the previous message, so its being empty after each refusal shows
        // that submit clears it before validating and sends nothing.
        refused("board456", "", "slate321", "New Password can not be empty");
        refused("board456", "board456", "board456", "Current password and New password can not be same");
        refused("board456", "slate321", "slate322", "New password and Confirm password should be same");

        // Offline: submit is expected to open NoInternet instead of sending, leaving the alert
        // empty.
        LoginTest.tablet(settings, false);
        changePassword("board456", "slate321", "slate321");
        assertEquals(NoInternet.class.getName(), started(settings));
        assertEquals("", settings.alert.getText().toString());
    }

    // On a Wi-Fi tablet, takes a picture, the camera app answering with a thumbnail in the extra "data", and uploads it
    UploadHomeWorkImage upload(String teacherId, String caption) throws Exception
    {
        LoginTest.startPortal();
        LoginTest.loggedIn(teacherId);
        UploadHomeWorkImage upload = Robolectric.setupActivity(UploadHomeWorkImage.class);
        LoginTest.tablet(upload, true);
        upload.camera.performClick();
        // The camera intent is only recorded, never run. receiveResult then hands onActivityResult
        // a 64x48 bitmap as if the camera had returned it.
        Intent takepic = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, takepic.getAction());
        shadowOf(upload).receiveResult(takepic, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        assertEquals(View.VISIBLE, upload.caption.getVisibility());

        upload.caption.setText(caption);
        upload.upload.performClick();
        LoginTest.await(() -> !upload.pd.isShowing());
        return upload;
    }

    @Test
    public void uploadsImageWithItsCaption() throws Exception
    {
        // The trailing space is absent from the stored record, which expects "page 12" followed
        // directly by a newline. The portal writes the caption as received, so the app must trim
        // it.
        UploadHomeWorkImage upload = upload("7", "Fractions, page 12 ");

        assertEquals("Image uploded, you can upload another image", upload.result.getText().toString());
        assertEquals(View.GONE, upload.upload.getVisibility());
        File[] stored = LoginTest.uploads.toFile().listFiles();
        // Sorting puts the .jpg before its .jpg.txt record, so index 0 is the image and 1 its
        // text. This holds only while this is the folder's one stored upload.
        Arrays.sort(stored);
        // A width of 64 shows the bitmap survived encoding, Base64 transport and decoding by the
        // portal.
        assertEquals(64, BitmapFactory.decodeFile(stored[0].getPath()).getWidth());
        String about = new String(Files.readAllBytes(stored[1].toPath()));
        assertTrue(about, about.contains("teacher_id=7\n") && about.contains("caption=Fractions, page 12\n"));
    }

    @Test
    public void uploadErrorShowsRedText() throws Exception
    {
        // Teacher 99 is not in the portal's list, so it answers 403 with no JSON, and the screen
        // is expected to show its error text in red.
        UploadHomeWorkImage upload = upload("99", "");

        assertEquals("There was an error while uploading the image, please try again...", upload.result.getText().toString());
        assertEquals(Color.parseColor("#cf151b"), upload.result.getCurrentTextColor());
    }
}
