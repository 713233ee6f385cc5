/*
 * Robolectric tests that either drive the real Login form against a local portal process or seed a
 * session directly, then check which screen opens and what the session holds. The app's requests
 * reach that process through the test JVM's HTTP proxy port, which is handed to the process as its
 * listening port. The shared steps are static so SchoolScreensTest reuses them; they start the
 * portal, wait for background work, seed a session and fake connectivity.
 */
package com.pelderix.alphadev.presentabsent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;

import com.pelderix.alphadev.presentabsent.Extras.SessionManagement;
import com.pelderix.alphadev.presentabsent.School.SchoolHome;
import com.pelderix.alphadev.presentabsent.School.SchoolSettings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

// Also holds the helpers of the School screens' tests
@RunWith(RobolectricTestRunner.class)
public class LoginTest
{

    /**
     * Folder the portal writes uploads into. It is null until startPortal first runs, which also
     * makes it the started-once flag for the whole JVM.
     */
    public static Path uploads;

    // Runs stubs/SchoolPortal.java once, on the port of the tests' HTTP proxy
    public static synchronized void startPortal() throws Exception
    {
        if (uploads == null)
        {
            uploads = Files.createTempDirectory("uploads");
            // Runs the portal as a single-file program in a separate JVM, listening on the
            // http.proxyPort value. The working directory must be the project folder so the
            // relative path resolves.
            Process portal = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SchoolPortal.java",
                    System.getProperty("http.proxyPort"), uploads.toString()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            // Nothing else stops the process, so it is killed when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(portal::destroy));
            // Blocks until the portal prints its listening line, so no request is sent before the
            // server accepts connections.
            new BufferedReader(new InputStreamReader(portal.getInputStream())).readLine();
        }
    }

    // AsyncTask and Volley hand their answer back once the main looper runs
    public static void await(BooleanSupplier done) throws InterruptedException
    {
        // Tries up to 200 times, 50 ms apart, about ten seconds in all. After that it returns
        // without failing, and the caller's asserts report the problem.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(50);
            // Idling the main looper runs queued main-thread work, such as onPostExecute, that the
            // answer depends on.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static Login logIn(String email, String password) throws Exception
    {
        startPortal();
        Login login = Robolectric.setupActivity(Login.class);
        login.email.setText(email);
        login.password.setText(password);
        login.login.performClick();
        // onPostExecute dismisses the dialog, so its closing marks the end of the login attempt,
        // whether it succeeded or failed.
        await(() -> !login.pd.isShowing());
        return login;
    }

    public static void loggedIn(String teacherId)
    {
        // Writes the session straight into preferences, with institute 3, type school and a fixed
        // password value, skipping the portal.
        new SessionManagement(RuntimeEnvironment.getApplication()).createLoginSession(teacherId, "3", "school", "hash");
    }

    public static String started(Activity from)
    {
        // Takes the next launched intent off the shadow's queue, so consecutive calls see
        // successive launches. It throws NullPointerException when nothing was started.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    // A tablet with no mobile radio: on Wi-Fi, or offline
    public static void tablet(Context context, boolean online)
    {
        ShadowConnectivityManager connec = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        connec.setActiveNetworkInfo(null);
        // Online gives a connected Wi-Fi NetworkInfo, which Login.isInternetOn counts as
        // connected. Offline leaves no active network, which counts as offline.
        connec.setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED) : null);
    }

    @Test
    public void teacherOfThePortalLogsInToSchoolHome() throws Exception
    {
        // Passes only if the portal's teacher list holds this email and password with user 7,
        // institute 3 and type school.
        Login login = logIn("asha.rao@school.example", "chalk123");

        assertEquals(SchoolHome.class.getName(), started(login));
        HashMap<String, String> usr = login.session.getUserDetails();
        assertEquals("7", usr.get("user_id"));
        assertEquals("3", usr.get("institute_id"));
        assertEquals("school", usr.get("institute_type"));
    }

    @Test
    public void wrongPasswordShowsPortalMessageAndMakesNoSession() throws Exception
    {
        Login login = logIn("asha.rao@school.example", "chalk124");

        assertEquals("Invalid email or password", login.message.getText().toString());
        // A failed login starts no activity, so the queue of started intents is empty.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.session.isLoggedIn());
    }

    @Test
    public void logoutOnTheBarClearsSessionAndOpensLogin()
    {
        loggedIn("7");
        SchoolHome home = Robolectric.setupActivity(SchoolHome.class);

        ((BottomNavigationView) home.findViewById(R.id.bottomViewBar)).setSelectedItemId(R.id.logout);

        // A separate instance reads the same preferences file, so this shows logoutUser's clear
        // was stored.
        assertFalse(new SessionManagement(home).isLoggedIn());
        assertEquals(Login.class.getName(), started(home));
    }

    @Test
    public void settingsWithNoSessionOpensLogin()
    {
        // No session was seeded in this test; Robolectric resets preferences between tests, so
        // SchoolSettings is expected to open Login.
        assertEquals(Login.class.getName(), started(Robolectric.setupActivity(SchoolSettings.class)));
    }
}
