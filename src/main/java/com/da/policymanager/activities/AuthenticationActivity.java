/*
 * Registers or verifies this device against a remote service, identifying it by its ANDROID_ID.
 * Register requires a non-empty name and a 7 to 13 character contact number, and Verify needs no
 * input; both first check connectivity through ConnectionDetector. Each path runs an AsyncTask
 * that posts name/value pairs through ServiceHandler.makeServiceCall and compares the plain-text
 * reply, and the two tasks share the pDialog field. A Successful registration sets is_register and
 * moves on to HomeActivity; a Verified reply sets verified and also starts HomeActivity.
 */
package com.da.policymanager.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.da.policymanager.R;
import com.da.policymanager.utils.ConnectionDetector;
import com.da.policymanager.utils.Preferences;
import com.da.policymanager.utils.ServiceHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AuthenticationActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared by both tasks: each onPreExecute replaces it and the matching onPostExecute dismisses
     * it.
     */
    private ProgressDialog pDialog;
    private EditText fullName, contactNumber;
    /**
     * Stores the is_register and verified flags this screen sets.
     */
    private Preferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Preferences(this);
        setContentView(R.layout.activity_authentication);
        fullName = (EditText) findViewById(R.id.fullName);
        contactNumber = (EditText) findViewById(R.id.contactNumber);
        Button register = (Button) findViewById(R.id.register);
        TextView verify = (TextView) findViewById(R.id.verify);

        verify.setOnClickListener(this);
        register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.register) {
            // Checks run in order and stop at the first failure: empty name, empty number, then
            // length. Length is counted in characters, so a 10-character number passes while 6 or
            // 14 characters show the invalid-number message.
            if (fullName.getText().length() == 0) {
                Snackbar.make(findViewById(R.id.root), "Please enter full name.", Snackbar.LENGTH_SHORT).show();
            } else if (contactNumber.getText().length() == 0) {
                Snackbar.make(findViewById(R.id.root), "Please enter contact number.", Snackbar.LENGTH_SHORT).show();
            } else if (contactNumber.getText().length() >= 7 && contactNumber.getText().length() <= 13) {

                if (new ConnectionDetector(this).isConnectingToInternet()) {
                    // The ANDROID_ID setting is sent as regId, so the server ties registration and
                    // later verification to this device.
                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    Log.e("android_id_cr", android_id);
                    Log.e("android_id_tm", android_id);

                    // Arguments are positional, name then phone then regId, matching param[0] to
                    // param[2] in RegisterTask.
                    new RegisterTask().execute(fullName.getText().toString().trim(), contactNumber.getText().toString().trim(), android_id);
                } else {
                    String message = "Sorry!! you are not connected to internet.";
                    Snackbar.make(findViewById(R.id.root), message, Snackbar.LENGTH_SHORT).show();
                }

            } else {
                Snackbar.make(findViewById(R.id.root), "Please enter valid contact number.", Snackbar.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.verify) {
            // Verify reads no form fields; it sends the same ANDROID_ID that registration sent.
            if (new ConnectionDetector(this).isConnectingToInternet()) {

                String android_id = Settings.Secure.getString(AuthenticationActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                new VerifyTask().execute(android_id);
            } else {
                String message = "Sorry!! you are not connected to internet.";
                Snackbar.make(findViewById(R.id.root), message, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Records is_register, opens HomeActivity and finishes this activity so back does not return
     * to the form; it runs only after a Successful registration reply.
     */
    private void saveInPreferences() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        df.format(c.getTime());

        pref.putBoolean("is_register", true);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    private class VerifyTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AuthenticationActivity.this);
            pDialog.setMessage("Verifying on server...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... param) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("regId", param[0]));
            // Sends only regId; the raw reply string is passed to onPostExecute.
            return new ServiceHandler().makeServiceCall("http://policy-service.example/PolicyManager/verify.php", 2, params);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The reply is trimmed before comparison, so surrounding whitespace or newlines do not
            // matter, and matching ignores case.
            s = s.trim();

            if (pDialog.isShowing()) pDialog.dismiss();
            // Verified stores the verified flag and starts HomeActivity without finishing this
            // one; Unverified shows a long snackbar; any other reply shows nothing.
            if (s.equalsIgnoreCase("Verified")) {
                pref.putBoolean("verified", true);
                startActivity(new Intent(AuthenticationActivity.this, HomeActivity.class));
                Snackbar.make(findViewById(R.id.root), "You are verified by Maple Studio.", Snackbar.LENGTH_SHORT).show();
            }

            if (s.equalsIgnoreCase("Unverified")) {
                Snackbar.make(findViewById(R.id.root), "Sorry You are not verified yet. Please contact Maple Studio.", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    private class RegisterTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AuthenticationActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... param) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("name", param[0]));
            params.add(new BasicNameValuePair("phone", param[1]));
            params.add(new BasicNameValuePair("regId", param[2]));
            // Posts name, phone and regId; the reply string decides the outcome in onPostExecute.
            return new ServiceHandler().makeServiceCall("https://policy-service.example/PolicyManager/register.php", 2, params);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            s = s.trim();
            if (pDialog.isShowing()) pDialog.dismiss();

            // Only a reply equal to Successful, ignoring case, counts as registered; any other
            // text shows the failure message and keeps this screen open.
            if (s.equalsIgnoreCase("Successful")) {
                Snackbar.make(findViewById(R.id.root), "You are registered successfully. We will verified you soon.", Snackbar.LENGTH_SHORT).show();
                saveInPreferences();
            } else {
                Snackbar.make(findViewById(R.id.root), "Oops! You are not registered successfully.", Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
