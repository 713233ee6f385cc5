/*
 * Signs a user in. The button first checks that both fields are non-empty and that a network is
 * connected. It then posts them as a form body on an AsyncTask while a progress dialog that can't
 * be cancelled blocks the screen. The first object of the JSON array in the answer gives a status.
 * Status "0" stores the returned ids and password value in the session and opens SchoolHome;
 * anything else shows the returned message in red. The status moves from the background thread to
 * onPostExecute through the response field.
 */
package com.pelderix.alphadev.presentabsent;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelderix.alphadev.presentabsent.Extras.SessionManagement;
import com.pelderix.alphadev.presentabsent.Extras.Validator;
import com.pelderix.alphadev.presentabsent.School.SchoolHome;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity
{

    EditText email, password;
    Button login;
    TextView message;
    ProgressDialog pd;

    String response;
    SessionManagement session;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        message = findViewById(R.id.message);

        pd = new ProgressDialog(this);
        pd.setTitle("Present Absent");
        pd.setIcon(R.drawable.logo);
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        pd.setMessage("Logging in, please wait...");

        session = new SessionManagement(getApplicationContext());

        login = findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                message.setText("");
                Validator myVal = new Validator(getApplicationContext());

                String user_email = email.getText().toString();
                String user_password = password.getText().toString();

                // && short-circuits, so an empty email raises only its own Toast and the password
                // is never checked.
                if(myVal.ValFieldNotEmpty(user_email, "Email") && myVal.ValFieldNotEmpty(user_password, "Password"))
                {
                    if(isInternetOn())
                    {
                        // Uri.encode escapes each value, so an & or = inside a password can't
                        // split the form; a&b is sent as a%26b.
                        String params = "email=" + Uri.encode(user_email) + "&password=" + Uri.encode(user_password);
                        new LoginTask().execute("http://www.school-portal.example//login/rest-api/login.php", params);
                    }
                    else
                    {
                        // Offline, nothing is sent and the NoInternet screen opens on top of this
                        // one.
                        startActivity(new Intent(Login.this, NoInternet.class));
                    }
                }
            }
        });
    }

    /**
     * With no active network, getActiveNetworkInfo gives null, which counts as offline.
     */
    public boolean isInternetOn()
    {
        NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private class LoginTask extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String... data)
        {
            // Returned unchanged when the request or the JSON parsing throws, so any such failure
            // shows this text.
            String result = "There was an error while logging in, please try again...";
            try
            {
                HttpURLConnection connect = (HttpURLConnection) new URL(data[0]).openConnection();
                // setDoOutput makes HttpURLConnection send a POST, carrying the form body written
                // next.
                connect.setDoOutput(true);
                connect.getOutputStream().write(data[1].getBytes());
                // getInputStream sends the request and throws IOException on an HTTP error status,
                // which lands in the catch with the default message.
                BufferedReader bReader = new BufferedReader(new InputStreamReader(connect.getInputStream()));
                StringBuffer buff = new StringBuffer();
                String line;

                // readLine drops line breaks, so the body is joined into one line, which still
                // parses as JSON.
                while( (line = bReader.readLine()) != null)
                {
                    buff.append(line);
                }

                // The body must be a JSON array, and only its first object is read. For example,
                // [{"status":"1","message":"Invalid email or password"}] gives status 1 and that
                // message.
                JSONObject siteData = new JSONArray(buff.toString()).getJSONObject(0);
                response = siteData.getString("status");
                result = siteData.getString("message");

                if(response.equals("0"))
                {
                    // Written on the background thread before onPostExecute runs, so SchoolHome
                    // starts with the session already stored.
                    session.createLoginSession(siteData.getString("user_id"), siteData.getString("institute_id"),
                            siteData.getString("institute_type"), siteData.getString("password"));
                }
            }
            catch (IOException | JSONException e)
            {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            pd.dismiss();

            // The constant comes first, so a null response, left when the request failed before
            // the status was read, counts as failure instead of throwing.
            if("0".equals(response))
            {
                startActivity(new Intent(Login.this, SchoolHome.class));
                // finish takes Login off the back stack, so Back from SchoolHome does not return
                // to this form.
                finish();
            }
            else
            {
                message.setTextColor(Color.parseColor("#ff0000"));
                message.setText(result);
            }
        }
    }
}
