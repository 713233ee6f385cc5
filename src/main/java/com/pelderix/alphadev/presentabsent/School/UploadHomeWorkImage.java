/*
 * Lets a teacher photograph homework and upload it with a caption. The camera button launches the
 * system capture activity; onActivityResult stores the returned bitmap, previews it, and reveals
 * the caption field and upload button, which stay hidden until then. Upload posts the image as a
 * Base64 JPEG, with the teacher id, institute id and trimmed caption, through a Volley
 * StringRequest queued on MySingleton. On a reply the form resets for another photo; on an error
 * the bitmap and caption are kept so the same upload can be retried.
 */
package com.pelderix.alphadev.presentabsent.School;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderix.alphadev.presentabsent.Extras.MySingleton;
import com.pelderix.alphadev.presentabsent.Extras.SessionManagement;
import com.pelderix.alphadev.presentabsent.R;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class UploadHomeWorkImage extends AppCompatActivity
{

    EditText caption;
    Button camera, upload;
    ImageView capturedImage;
    /**
     * Status line under the form; its text and colour are set by the upload callbacks.
     */
    TextView result;

    // Request code for getting result on activity result
    private static int CAMERA_REQUEST = 1;

    // Bitmap obtained from the camera
    Bitmap bitmap;

    public ProgressDialog pd;
    /**
     * Ids come from the session in onCreate and stay null when no user is logged in; they are sent
     * unchanged with each upload.
     */
    public String teacher_id, institute_id, Caption;
    public String message, status;

    // URL to upload the image
    private String url = "http://www.school-portal.example//login/rest-api/upload-homework-images.php";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_home_work_image);

        caption = findViewById(R.id.imageCaption);

        camera = findViewById(R.id.btnCamera);
        upload = findViewById(R.id.btnUpload);

        capturedImage = findViewById(R.id.capturedImage);

        result = findViewById(R.id.result);

        // It cannot be cancelled, so the screen stays blocked until one of the Volley listeners
        // dismisses it.
        pd = new ProgressDialog(this);
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        pd.setTitle("Present Absent");
        pd.setMessage("Uploading image, please wait...");

        // Hidden so no upload can start before onActivityResult has set a bitmap.
        upload.setVisibility(View.GONE);
        caption.setVisibility(View.GONE);

        SessionManagement session = new SessionManagement(getApplicationContext());
        if(session.isLoggedIn() == true)
        {
            HashMap<String, String> usr = session.getUserDetails();
            teacher_id = usr.get("user_id");
            institute_id = usr.get("institute_id");
        }

        camera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Take picture
                Intent takepic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // CAMERA_REQUEST ties the result back to this launch in onActivityResult.
                startActivityForResult(takepic , CAMERA_REQUEST);
            }
        });

        upload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(isInternetOn() == true)
                {

                    // Shown before queuing; both the success and error listeners dismiss it, so it
                    // never stays up after the request ends.
                    pd.show();

                    // initialize the request
                    StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
                    {

                        @Override
                        public void onResponse(String response)
                        {
                            //response is the data obtained from the php page
                            pd.dismiss();

                            // Any reply delivered to this listener counts as success; the response
                            // text is not inspected.
                            Toast toast = Toast.makeText(UploadHomeWorkImage.this, "Success!", Toast.LENGTH_SHORT);
                            toast.show();

                            camera.setText("Take another image");

                            upload.setVisibility(View.GONE);
                            caption.setVisibility(View.GONE);
                            caption.setText("");
                            // Resource id 0 clears the preview; the bitmap field keeps the last
                            // photo until the camera replaces it.
                            capturedImage.setImageResource(0);

                            result.setText("Image uploded, you can upload another image");

                            result.setTextColor(Color.parseColor("#20c581"));


                        }
                    }, new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError volleyError)
                        {

                            pd.dismiss();

                            Toast toast = Toast.makeText(UploadHomeWorkImage.this,
                                    "Error contacting remote server...", Toast.LENGTH_SHORT);
                            toast.show();


                            // The upload button and caption stay visible here, so the user can
                            // retry with the same photo and caption.
                            result.setText("There was an error while uploading the image, please try again...");

                            result.setTextColor(Color.parseColor("#cf151b"));

                        }
                    }
                    )
                    {

                        // Add parameters here
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError
                        {
                            // Volley calls getParams when it builds the request body, so the
                            // bitmap and caption are read at send time, not when the request
                            // object is created.
                            Map<String, String> parameters = new HashMap<>();

                            parameters.put("image", imageToString(bitmap));
                            parameters.put("teacher_id", teacher_id);
                            parameters.put("institute_id", institute_id);
                            parameters.put("caption", caption.getText().toString().trim());

                            return parameters;
                        }

                    };

                    // The request runs on the queue held by MySingleton; Volley calls the
                    // listeners back on the main thread, which lets them change views directly.
                    MySingleton.getInstance(UploadHomeWorkImage.this).addRequestQue(request);
                }
                else
                {
                    Toast.makeText(UploadHomeWorkImage.this,
                            "Alert: Please turn on internet to do this task", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public boolean isInternetOn()
    {
        boolean status = false;
        ConnectivityManager connec = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo active = connec.getActiveNetworkInfo();

        // CONNECTING counts as online; any other state, such as SUSPENDED, or no active network,
        // gives false.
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


    // convert image to string
    private String imageToString(Bitmap bitmap)
    {
        // Quality 100 keeps full JPEG quality; Base64.DEFAULT turns the bytes into one string
        // broken into lines, which travels as the "image" form field.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // convert image to jpeg
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

        byte[] imgBytes = outputStream.toByteArray();

        // convert byte array to string
        String encodedImage = Base64.encodeToString(imgBytes, Base64.DEFAULT);

        return encodedImage;
    }


    // On activity result
    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data)
    {
        super.onActivityResult(requestcode, resultcode, data);
        // A cancelled capture, another request code or a missing intent leaves the previous
        // preview and bitmap as they were.
        if(requestcode == CAMERA_REQUEST && resultcode == RESULT_OK && data != null)
        {
            // get image from the camera
            Bundle imgData = data.getExtras();
            // Without an output URI the capture intent returns only a small thumbnail bitmap under
            // the "data" extra, so that thumbnail is what gets uploaded.
            bitmap = (Bitmap) imgData.get("data");
            capturedImage.setImageBitmap(bitmap);

            // show upload button
            upload.setVisibility(View.VISIBLE);
            // Revealed only now that a bitmap exists for imageToString to read.
            caption.setVisibility(View.VISIBLE);

        }
    }

}
