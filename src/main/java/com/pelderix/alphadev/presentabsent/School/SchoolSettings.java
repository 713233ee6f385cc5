/*
 * Lets a logged-in teacher change their password. onCreate sends users without a session to the
 * login screen, wires the bottom bar, reads the teacher and institute ids from the session, and
 * validates the three password fields when submit is tapped. A form that passes is posted as
 * URL-encoded form data by UpdatePasswordTask, which reads the JSON reply off the main thread. The
 * task hands its outcome to onPostExecute through the shared response field and its returned
 * string. On status "0" the returned hash is saved into the session and the fields are cleared;
 * otherwise the message is shown in the alert view.
 */
package com.pelderix.alphadev.presentabsent.School;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderix.alphadev.presentabsent.Extras.SessionManagement;
import com.pelderix.alphadev.presentabsent.Extras.Validator;
import com.pelderix.alphadev.presentabsent.Login;
import com.pelderix.alphadev.presentabsent.NoInternet;
import com.pelderix.alphadev.presentabsent.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolSettings extends AppCompatActivity
{

    EditText curr_pass, new_pass, conf_pass;
    Button submit;
    /**
     * Filled from the form on each submit and from the session in onCreate; teacher_id and
     * institute_type are sent with every request.
     */
    public String current_password, new_password, confirm_password, local_password, teacher_id, institute_id, institute_type;
    TextView alert;

    /**
     * Status string from the server's JSON, written by doInBackground and read by onPostExecute;
     * null means the request or parsing failed.
     */
    public String response;

    ProgressDialog pd;
    /**
     * Text handed back from doInBackground: either the server message, or for status "0" the
     * message and new hash joined as "message%hash%".
     */
    public String UserData;

    public SessionManagement session;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_settings);

        alert = findViewById(R.id.alert);

        // Built once here and reused by every UpdatePasswordTask; it cannot be cancelled, so the
        // screen stays blocked until onPostExecute dismisses it.
        pd = new ProgressDialog(this);
        pd.setTitle("Present Absent");
        pd.setIcon(R.drawable.logo);
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        pd.setMessage("Updating password, please wait...");

        // Highlight this button in bottom bar
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomViewBar);
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);
        Menu menu = bottomNavigationView.getMenu();
        // Index 2 is the third bar item, marked checked so the bar shows this screen as current.
        MenuItem menuItem = menu.getItem(2);
        menuItem.setChecked(true);

        session = new SessionManagement(getApplicationContext());

        // Returns before any listener or session read is set up, so the rest of onCreate can
        // assume a logged-in session.
        if(session.isLoggedIn() == false)
        {
            session.logoutUser();
            Intent intent = new Intent(SchoolSettings.this, Login.class);
            startActivity(intent);
            finish();
            return;
        }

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
                                Intent home = new Intent(SchoolSettings.this, SchoolHome.class);
                                startActivity(home);
                                break;
                            }
                            case R.id.attendance:
                            {
                                Intent attend = new Intent(SchoolSettings.this, Attendance.class);
                                startActivity(attend);
                                break;
                            }
                            case R.id.logout:
                            {
                                session.logoutUser();
                                break;
                            }
                        }
                        // Returning false leaves the bar's selection unchanged; each case only
                        // starts another screen or logs out.
                        return false;
                    }
                });

        HashMap<String, String> usr = session.getUserDetails();
        teacher_id = usr.get("user_id");
        institute_id = usr.get("institute_id");
        institute_type = usr.get("institute_type");

        curr_pass = findViewById(R.id.curr_pass);
        new_pass = findViewById(R.id.new_pass);
        conf_pass = findViewById(R.id.confirm_pass);

        submit = findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clears the previous result so an old message is not shown next to new validation
                // errors.
                alert.setText("");
                Validator myVal = new Validator(getApplicationContext());

                current_password = curr_pass.getText().toString();
                new_password = new_pass.getText().toString();
                confirm_password = conf_pass.getText().toString();

                // Each check runs only if the one before passed, so only the first empty field is
                // reported.
                if(myVal.ValFieldNotEmpty(current_password, "Current Password") == true)
                {
                    if(myVal.ValFieldNotEmpty(new_password, "New Password") == true)
                    {
                        if(myVal.ValFieldNotEmpty(confirm_password, "Confirm Password") == true)
                        {
                            // Rejects reusing the same password before any network call is made.
                            if (current_password.equals(new_password))
                            {
                                Toast myToast = Toast.makeText(SchoolSettings.this,
                                        "Current password and New password can not be same", Toast.LENGTH_LONG);
                                myToast.show();
                            }
                            else if (new_password.equals(local_password))
                            {
                                Toast myToast = Toast.makeText(SchoolSettings.this,
                                        "New password and Current password can not be same", Toast.LENGTH_LONG);
                                myToast.show();
                            }
                            else
                            {
                                // Only when the new and confirm fields match exactly is the
                                // connection checked and the request sent.
                                if(new_password.equals(confirm_password))
                                {
                                    if(isInternetOn() == true)
                                    {
                                        // Only the two passwords go through Uri.encode, so a value
                                        // such as "a&b" becomes "a%26b" and cannot split into an
                                        // extra form field.
                                        String params = "teacher_id="+ teacher_id + "&new_pass=" + Uri.encode(new_password) + "&curr_pass=" + Uri.encode(current_password) + "&institute_type=" + institute_type;

                                        UpdatePasswordTask performBackgroundTask = new UpdatePasswordTask();
                                        // we are calling the execute method to start the procedure
                                        performBackgroundTask.execute("http://www.school-portal.example//login/rest-api/change-password.php", params);

                                    }
                                    else
                                    {
                                        Intent noInt = new Intent(SchoolSettings.this, NoInternet.class);
                                        startActivity(noInt);
                                    }
                                }
                                else
                                {
                                    Toast myToast = Toast.makeText(SchoolSettings.this,
                                            "New password and Confirm password should be same", Toast.LENGTH_LONG);
                                    myToast.show();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    public boolean isInternetOn()
    {
        boolean status = false;
        ConnectivityManager connec = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo active = connec.getActiveNetworkInfo();

        // CONNECTING counts as online, so a request may start while the link is still coming up;
        // any other state, such as SUSPENDED, or no active network, gives false.
        if ( active != null && (active.getState() == NetworkInfo.State.CONNECTED ||
                active.getState() == NetworkInfo.State.CONNECTING) )
        {
            status = true;
        }
        else if ( active == null || active.getState() == NetworkInfo.State.DISCONNECTED )
        {
            status = false;
        }

        return status;
    }

    /**
     * Takes the address in data[0] and the form body in data[1], posts the body and returns the
     * text for the alert view.
     */
    private class UpdatePasswordTask extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background work starts and dismissed in onPostExecute on both the
            // success and failure paths.
            pd.show();

        }

        @Override
        protected String doInBackground(String... data)
        {

            // Reset on each run so a failure before the status is read leaves response null and
            // onPostExecute takes the error branch.
            response = null;
            // Default result, kept if any exception below is caught.
            UserData = "There was an error while updating the password, please try again...";

            try
            {
                URL webPage = new URL(data[0]);
                HttpURLConnection connect = (HttpURLConnection) webPage.openConnection();
                connect.setDoOutput(true);
                // setDoOutput makes the connection send a POST body; writing it before
                // getInputStream is needed because the body must go out before the reply is read.
                connect.getOutputStream().write(data[1].getBytes());
                InputStream in = connect.getInputStream();
                BufferedReader bReader = new BufferedReader(new InputStreamReader(in));
                StringBuffer buff = new StringBuffer();
                String line;

                // Lines are joined without separators; the JSON is unaffected since line breaks
                // are only whitespace there.
                while( (line = bReader.readLine()) != null)
                {
                    buff.append(line);
                }
                bReader.close();
                connect.disconnect();

                // parsing json Start
                String jsonData = buff.toString();
                JSONArray dataArray = new JSONArray(jsonData);

                // Only the first element of the reply array is read; it must carry "status" and
                // "message", plus "new_pass" when status is "0".
                JSONObject siteData = dataArray.getJSONObject(0);
                response = siteData.getString("status");

                if(response.equals("0"))
                {
                    String hash = siteData.getString("new_pass");
                    String message = siteData.getString("message");

                    // split in onPostExecute drops the trailing empty piece, giving ["message",
                    // "hash"]; the message must contain no "%" for the hash to land at index 1.
                    UserData = message + "%" + hash + "%";
                }
                else
                {
                    String message = siteData.getString("message");

                    UserData = message;
                }

            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // Either the server text or the default error message, so onPostExecute never receives
            // null.
            return UserData;
        }


        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            pd.dismiss();

            // Compared this way round because response is null after a failed request.
            if("0".equals(response))
            {
                String[] data = result.split("%");
                String message = data[0];
                String hash = data[1];

                alert.setTextColor(Color.parseColor("#12ca7e"));
                alert.setText(message);

                // Stores the hash returned by the server in the session.
                session.updateLoginSession(hash);

                // Cleared only on success, so after an error the user can correct the entries and
                // resubmit without retyping them.
                new_pass.setText("");
                curr_pass.setText("");
                conf_pass.setText("");
            }
            else
            {
                // Shows either the server's message or the default error text.
                alert.setTextColor(Color.parseColor("#ff0000"));
                alert.setText(result);
            }

        }

    }
}
