/*
 * Runs the login off the main thread: LoginTask sends the e-mail and password as a GET query to
 * login.php and treats any non-empty trimmed reply as the auth hash. On success it opens
 * MainGalery with the hash and finishes; an empty reply or any exception shows an alert and keeps
 * the form open. Going back sets a cancelled result whose name extra is LOGINACTIVITY.
 */
package com.dalvoza.google.camera.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalvoza.google.camera.R;
import com.dalvoza.google.camera.Tools;
import com.dalvoza.google.camera.camera.sendRequest;
import com.dalvoza.google.camera.galery.MainGalery;

/**
 * Sends the e-mail and password to the server; the auth hash it answers opens the gallery.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    EditText email;
    EditText password;
    Tools tools = new Tools();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        findViewById(R.id.login_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        new LoginTask().execute(email.getText().toString(), password.getText().toString());
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("name", "LOGINACTIVITY");
        setResult(RESULT_CANCELED, data);
        super.onBackPressed();
    }

    public class LoginTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // sendGetRequest URL-encodes both values, and the count 2 passed below takes both
            // pairs.
            String[][] params2 = {{"email", params[0]}, {"password", params[1]}};
            try {
                return new sendRequest().sendGetRequest(getString(R.string.server_address) + "/android/login.php", params2, 2).trim();
            } catch (Exception e) {
                // A failure becomes the empty string, which onPostExecute handles the same way as
                // a rejected login.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String auth_hash) {
            if (auth_hash.isEmpty()) {
                tools.Alert(LoginActivity.this, "Login", "Wrong e-mail or password, or no connection to the server.");
                return;
            }
            Intent intent = new Intent(LoginActivity.this, MainGalery.class);
            intent.putExtra("hash", auth_hash);
            // FLAG_ACTIVITY_FORWARD_RESULT hands this screen's result target on to MainGalery.
            // MainGalery's back-press result then reaches the screen that started the login, not
            // this one, which is finishing.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        }
    }
}
