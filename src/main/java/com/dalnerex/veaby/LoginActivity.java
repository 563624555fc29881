/*
 * Provides the login screen. It reads an e-mail address and password, validates them locally, then
 * calls a SOAP UserLogin operation on a background task. On success it stores the returned user
 * fields in the default SharedPreferences and starts MusicActivity. Login() runs from a tap on the
 * login text or from the enter key in the password field. postState is true while a request is
 * running, so repeated triggers are ignored. The reply is handled as a string: "0" and the local
 * error value "-1" each show a dialog, and anything else is parsed as JSON holding a
 * UserInformation array.
 */
package com.dalnerex.veaby;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LoginActivity extends ActionBarActivity {

    EditText et_eMail, et_password;
    TextView tv_giris;
    ImageView iv_kayitOl;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    /**
     * Becomes true in onPreExecute and false in onPostExecute. Both callbacks run on the main
     * thread, as do the listeners that read this flag in Login().
     */
    boolean postState = false;

    // JSON
    JSONObject jobject, jObje;
    JSONArray jarray;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Goes full screen and hides the action bar before setContentView, so the layout is shown
        // without either bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_login);

        iv_kayitOl = (ImageView)findViewById(R.id.iv_kayitOl);
        tv_giris = (TextView)findViewById(R.id.tv_giris);
        et_eMail = (EditText)findViewById(R.id.et_eMail);
        et_password = (EditText)findViewById(R.id.et_password);


        // The editor is created once here and committed in onPostExecute after a successful login.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        iv_kayitOl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SignUpActivity.class));
            }
        });

        tv_giris.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login();
            }
        });

        // Returning true for enter consumes the key, so the field does not handle it further.
        // Other keys, and the key-up of enter, return false and reach the field as usual.
        et_password.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                //If the keyevent is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    Login();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Checks run in a fixed order: not already posting, a network is connected, both fields are
     * non-empty, and Lib.ValidateEmailAddress returns 1. The first failed check shows a one-button
     * warning dialog. While a request is running, the method does nothing and shows no dialog.
     */
    private void Login()
    {
        if(postState == false)
        {
            if(InternetAccess())
            {
                if(!et_eMail.getText().toString().equals("") && !et_password.getText().toString().equals("")) {

                    if (Lib.ValidateEmailAddress(et_eMail.getText().toString()) == 1)
                        new AsyncTaskUserLogin().execute();
                    else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
                        alertDialogBuilder.setTitle("Uyarı");
                        alertDialogBuilder.setMessage("Giriş yapabilmem için lütfen geçerli bir e-mail adresi yazarmısın.");
                        alertDialogBuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        alertDialogBuilder.show();
                    }
                }
                else
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
                    alertDialogBuilder.setTitle("Uyarı");
                    alertDialogBuilder.setMessage("Giriş yapabilem için tüm alanları doldurman gerekiyor.");
                    alertDialogBuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    alertDialogBuilder.show();
                }
            }
            else
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
                alertDialogBuilder.setTitle("Uyarı");
                alertDialogBuilder.setMessage("Giriş yapabilmem için internet bağlantısı gerekiyor. Lütfen bir ağa bağlanırmısın.");
                alertDialogBuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                alertDialogBuilder.show();
            }
        }
    }

    // İnternetAccess **************************************************************************************************************************************
    private boolean InternetAccess(){
        // Reports access only when an active network exists, is available and is connected.
        // Checking null first keeps the later calls from dereferencing a null result.
        ConnectivityManager conMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        return conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected();
    }

    // AsyncTaskUserLogin With WS **************************************************************************************************************************
    class AsyncTaskUserLogin extends AsyncTask<String, String, String> {

        /**
         * Carries the outcome from doInBackground to onPostExecute. doInBackground returns null,
         * so the task's result parameter is not where the reply arrives.
         */
        String str_Result = "";

        @Override
        protected void onPreExecute() {
            // Sets the busy flag before the background work starts, so enter or a tap during the
            // request cannot start a second task. The button text changes to a "logging in" label.
            postState = true;
            tv_giris.setText("Giriş Yapılıyor...");
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // Turns off persistent HTTP connections for the whole process, so each call opens
                // a new connection.
                System.setProperty("http.keepAlive", "false");

                // The request carries three properties: the typed e-mail address and password, and
                // Lib.AppSecurityCode. They are sent in the SOAP body to the UserLogin operation.
                SoapObject request = new SoapObject("http://tempuri.org/", "UserLogin");
                request.addProperty("eMail", et_eMail.getText().toString());
                request.addProperty("password", et_password.getText().toString());
                request.addProperty("securityCode", Lib.AppSecurityCode);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
                // Makes ksoap2 serialize the envelope in the form that .NET ASMX services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                // The second argument is the timeout in milliseconds, here 60 seconds.
                HttpTransportSE androidHttpTransport = new HttpTransportSE("https://service.example/WebService.asmx", 60000);
                androidHttpTransport.call("http://tempuri.org/UserLogin", envelope);

                final Object result = envelope.getResponse();

                // Converts the service response to its string form. That string is one of the "0"
                // reply, a JSON text, or another value, and onPostExecute decides between them.
                str_Result = result.toString();
            } catch (Exception e) {
                // Every failure maps to "-1": no response, a timeout, a SOAP fault, or a null
                // response that throws on toString. onPostExecute treats this as a generic error.
                str_Result = "-1";
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Clears the busy state before examining the outcome, so the user can retry after any
            // result, including errors.
            postState = false;
            tv_giris.setText("Giriş");

            if(str_Result.equals("0"))
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
                alertDialogBuilder.setTitle("Uyarı");
                alertDialogBuilder.setMessage("Üzgünüm, e-Mail adresin veya şifren hatalı olduğunu için giriş yapamadım.");
                alertDialogBuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                alertDialogBuilder.show();
            }
            else if(str_Result.equals("-1"))
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
                alertDialogBuilder.setTitle("Uyarı");
                alertDialogBuilder.setMessage("Üzgünüm, bir hata meydana oluştu. Lütfen tekrar denermisin.");
                alertDialogBuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                alertDialogBuilder.show();
            }
            else
            {
                // Response to JSONObject
                try {
                    // JSON
                    jobject = new JSONObject(str_Result);
                    // Expects {"UserInformation":[{"NameSurname":..., "eMail":..., "GuidId":...}]}
                    // and reads only the first element. A missing key or malformed text throws
                    // into the catch, which shows an error dialog.
                    jarray = jobject.getJSONArray("UserInformation");
                    jObje = jarray.getJSONObject(0);

                    editor.putString("user_NameSurname", jObje.getString("NameSurname"));
                    editor.putString("user_eMail", jObje.getString("eMail"));
                    editor.putString("user_Password", "*"); // marks the login; the password itself is not kept
                    editor.putString("user_GuidId", jObje.getString("GuidId"));
                    // The commit runs only after all four values are staged, so a parse failure
                    // partway through reaches the catch before anything is written.
                    editor.commit();

                    // Opens the music screen only after the user fields are committed.
                    startActivity(new Intent(getApplicationContext(), MusicActivity.class));

                } catch (Exception ex) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
                    alertDialogBuilder.setTitle("Uyarı");
                    alertDialogBuilder.setMessage("Üzgünüm, bir hata oluştu. Lütfen yeniden denermisin.");
                    alertDialogBuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    alertDialogBuilder.show();
                }
            }
        }
    }
}
