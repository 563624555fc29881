/*
 * Runs the sign-up form. It checks connectivity, checks that all fields are filled, and validates
 * the e-mail, then sends a SOAP SingUp call on a background task. On a "1" reply a second task
 * fetches the user's details as JSON, stores them in the four session keys MainActivity reads, and
 * moves to MusicActivity. If that fetch or its parsing fails, the user is sent to LoginActivity
 * instead. Both tasks return null from doInBackground and pass their reply to onPostExecute
 * through their own str_Result field. The form values travel through the activity's str_ fields.
 */
package com.dalnerex.veaby;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SignUpActivity extends ActionBarActivity {

    EditText et_nameSurname,et_eMail,et_password;TextView tv_kayitOl;
    /**
     * Filled by SignUp from the form and read later on background threads by both tasks' SOAP
     * requests.
     */
    String str_nameSurname,str_eMail="",str_password="";
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Used only while parsing the user-information reply.
     */
    JSONObject jobject, jObje;
    JSONArray jarray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Eğer tam ekran kullanmak istersen aşağıdaki gibi kullan.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_sign_up);

        //Cihaz Hafızasına Kaydettiğimiz verileri alır
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        //Kaydolduktan sonra 'editor' sayesinde cihaz belleğine kayıt yapacağız.
        editor = preferences.edit();

        et_nameSurname = (EditText)findViewById(R.id.et_nameSurname);
        et_eMail = (EditText)findViewById(R.id.et_eMail);
        et_password = (EditText)findViewById(R.id.et_password);
        tv_kayitOl = (TextView)findViewById(R.id.tv_kayitOl);

        //tv_kayitOl buttonuna tıklanıyı alıyoruz
        tv_kayitOl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignUp();
            }
        });

        //Enter'a basılma kontrolü yapıyoruz
        et_password.setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        SignUp();
                        return true;
                }
            }
            return false;
        }
    });
    }

    /**
     * Runs three checks in order: connectivity, then that no field is empty, then the e-mail
     * format. The first failing check shows a dialog whose button only closes it. Fields are
     * compared to "" as typed, so a field of spaces counts as filled.
     */
    private void SignUp()
    {
        //Öncelikle Sistemde internet etkin mi onu ölçüyoruz
        if(InternetAccess() == true)
        {
            // The values are captured at submit time. The tasks send these copies, not the live
            // field contents.
            str_nameSurname = et_nameSurname.getText().toString(); str_eMail = et_eMail.getText().toString(); str_password = et_password.getText().toString();
            //Eğer kullanıcı EMail,Password ve NameSurname alanlarını yazdıysa aşağıdaki if'e giriyoruz.
            if(!str_nameSurname.equals("") && !str_eMail.equals("") && !str_password.equals(""))
            {
                //Kullanıcının EMail adresini doğru yazıp yazmadıgını doğruluyoruz
                if(Lib.ValidateEmailAddress(str_eMail) == 1)
                {
                   // Only a return of exactly 1 from Lib.ValidateEmailAddress counts as a valid
                   // address.
                   new AsyncTaskSignUp().execute();
                }
                else //Eğer Yanlış bir EMail Adresi Yazdıysa uyarı penceresi veriyoruz.
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("Uyarı");
                    alertDialogBuilder.setMessage("Kayıt işlemini yapabilmem için lütfen geçerli bir e-mail adresi yazarmısın.");
                    alertDialogBuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id)
                        {dialog.cancel();}});
                    alertDialogBuilder.show();
                }
            }
            else //Eğer kullanıcı üç alandan herhangi birisi boş bıraktıysa uyarırız.
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Uyarı");
                alertDialogBuilder.setMessage("Kayıt işlemini yapabilmem için tüm alanları doldurmalısın.");
                alertDialogBuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id)
                    {dialog.cancel();}});
                alertDialogBuilder.show();
            }
        }
        else //Eğer Cihaz internete bağlı değilse kullanıcıya internetboz diye uyarı pencersi çıkarıyoruz.
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Uyarı");
            alertDialogBuilder.setMessage("Kayıt işlemini yapabilmem için internet bağlantısı gerekiyor. Lütfen bir ağa bağlanırmısın.");
            alertDialogBuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id)
                {dialog.cancel();}});
            alertDialogBuilder.show();
        }
    }

    /**
     * Sends the sign-up request and routes on the reply. A reply of "1" leads to the
     * user-information fetch, "0" to an address-in-use warning, and anything else, including the
     * "-1" error marker, to a generic error dialog.
     */
    class AsyncTaskSignUp extends AsyncTask<String, String, String> {
        String str_Result = "";

        @Override
        protected void onPreExecute()
        {
            // The button label doubles as a progress message and is restored in onPostExecute.
            tv_kayitOl.setText("Lütfen Biraz Bekle...");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // This is a process-wide system property, so it also affects other HTTP
                // connections made afterwards.
                System.setProperty("http.keepAlive", "false"); // Kalıcı bağlantıyı kapatıyoruz

                // The operation name here and the SOAPAction passed to call below must match the
                // service exactly as written.
                SoapObject requestGet = new SoapObject("http://tempuri.org/", "SingUp");
                requestGet.addProperty("nameSurname", str_nameSurname);
                requestGet.addProperty("eMail", str_eMail);
                requestGet.addProperty("password", str_password);
                requestGet.addProperty("securityCode", Lib.AppSecurityCode);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Makes ksoap2 encode the parameters in the form ASMX services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(requestGet);
                // The second argument is a 60000 ms (60 second) timeout.
                HttpTransportSE httpTransport = new HttpTransportSE("https://webservice.example/WebService.asmx",60000);
                httpTransport.call("http://tempuri.org/SingUp", envelope);

                    //Gelen Sonucu Al
                final Object response = envelope.getResponse();

                // The reply is kept only as text. A null response throws here and is caught,
                // leaving "-1".
                str_Result = response.toString();
            } catch (Exception ex) {
                str_Result = "-1"; //Hatayı Göstermek için -1 değerini Yolluyoruz.
            }
            // The result travels in str_Result, so onPostExecute's parameter is always null.
            return null;
        }//doInBackground'un parantezi
        @Override
        protected void onPostExecute(String param)
        {
            tv_kayitOl.setText("Kayıt Ol");
            if(str_Result.equals("1"))//Kaydı Başarılıysa
            {
                // Connectivity is checked again because it may have dropped during the call.
                // Without it, the user goes to the login screen rather than fetching details.
                if(InternetAccess() == true)//Eğer İnternet varsa kullanıcı bilgileri almalıyız.
                {
                    new AsyncTaskUserInformation().execute();
                }
                else//Eğer İnternet yoksa direkt LoginActivity'mize gidiyoruz
                {
                    Intent ıntent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(ıntent);
                }
            }
            else//Eğer belirli bir hata icin 0 kullanacağımız tek deger 'Zaten Var'' hatasıdır.
            {
                if(str_Result.equals("0"))//Eğer MailAdresi başkası tarafından kullanılıyorsa
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SignUpActivity.this);
                    alertDialogBuilder.setTitle("Uyarı");
                    alertDialogBuilder.setMessage(str_eMail + " e-mail adresi başka bir kullanıcımız tarafından kullanılıyor. Lütfen başka bir e-mail adresi denermisin.");
                    alertDialogBuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    alertDialogBuilder.show();
                }
                else //Başka bir hata meydana geldiyse (Server'dan Hatalı bir dönüş yapıldıyasa)
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SignUpActivity.this);
                    alertDialogBuilder.setTitle("Hata");
                    alertDialogBuilder.setMessage("Üzgünüm bir hata meydana geldi, lütfen daha sonra tekrar denermisin.");
                    alertDialogBuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    alertDialogBuilder.show();
                }
            }
        }
    }

    /**
     * Fetches the new user's details with the same e-mail and password and turns them into a local
     * session. Any exception during the call leaves "-1", which sends the user to LoginActivity.
     */
    class AsyncTaskUserInformation extends AsyncTask<String, String, String>
    {
        String str_Result = "";
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... params)
        {
            try {
                System.setProperty("http.keepAlive", "false"); // Kalıcı bağlantıyı kapatıyoruz

                SoapObject request = new SoapObject("http://tempuri.org/", "UserInformation");

                request.addProperty("eMail",str_eMail);
                request.addProperty("password",str_password);
                request.addProperty("securityCode",Lib.AppSecurityCode);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE httpTransport = new HttpTransportSE("https://webservice.example/WebService.asmx");

                httpTransport.call("http://tempuri.org/UserInformation", envelope);

                //Gelen Sonucu Al
                final Object response = envelope.getResponse();

                str_Result = response.toString();
            }
            catch (Exception ex) { str_Result = "-1"; }//Hatayı Göstermek için -1 değerini Yolluyoruz.
            return null;
        }//doInBackground'un parantezi

        @Override
        protected void onPostExecute(String param)
        {
            // Any reply other than "-1" is parsed as an object whose "UserInformation" array holds
            // the user as its first element, e.g.
            // {"UserInformation":[{"NameSurname":..,"eMail":..,"GuidId":..}]}. An empty array or a
            // missing key throws and lands in the catch below.
            if(!str_Result.equals("-1"))//Eğer Kullanıcı Bilgileri Alma işlemi başarılıysa
            {
                try
                {
                    //JSonObje'miz oluşturuyoruz ve şeklini belirliyoruz
                    jobject = new JSONObject(str_Result);
                    jarray= jobject.getJSONArray("UserInformation");
                    jObje = jarray.getJSONObject(0);

                    //String kısmını al
                    //1. Parametre: Otomatik Anahtar,2. Parametre: İçereik
                    editor.putString("user_NameSurname",jObje.getString("NameSurname"));editor.putString("user_eMail",jObje.getString("eMail"));editor.putString("user_Password","*");editor.putString("user_GuidId",jObje.getString("GuidId"));//Sistemde Yapılan Değişikleri Kaydet
                    // These four keys are what MainActivity checks on launch. The password key
                    // stores "*" rather than the typed password, which is still non-empty, so the
                    // next start opens MusicActivity directly.
                    editor.commit();//Değişiklikleri kaydet

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SignUpActivity.this);
                    alertDialogBuilder.setTitle("Uyarı");
                    alertDialogBuilder.setMessage("Kayıt işlemini tamamladım, seni müzik sayfasına yönlendiriyorum.");
                    alertDialogBuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id)
                        {
                            dialog.cancel();

                            // Navigation waits for the dialog button, so the user sees the message
                            // first.
                            Intent ıntent = new Intent(getApplicationContext(), MusicActivity.class);
                            startActivity(ıntent);
                        }});
                    alertDialogBuilder.show();
                }
                catch (Exception ex)//Eğer İşlemi yapamadıysa
                {
                    // Registration itself already succeeded, so a parsing failure still reports
                    // completion and sends the user to sign in manually.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SignUpActivity.this);
                    alertDialogBuilder.setTitle("Uyarı");
                    alertDialogBuilder.setMessage("Kayıt işlemini tamamladım, şimdi giriş yapabilmen için seni Giriş Form'una yönlendiriyorum.");
                    alertDialogBuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id)
                        {
                            dialog.cancel();
                            Intent ıntent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(ıntent);
                        }});
                    alertDialogBuilder.show();
                }
            }
            else //Eğer Kullanıcının bilgilerini çekmede hata meydana geldiyse
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SignUpActivity.this);
                alertDialogBuilder.setTitle("Uyarı");
                alertDialogBuilder.setMessage("Kayıt işlemini tamamladım, şimdi giriş yapabilmen için seni Giriş Form'una yönlendiriyorum.");
                alertDialogBuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id)
                    {
                        dialog.cancel();
                        Intent ıntent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(ıntent);
                    }});
                alertDialogBuilder.show();
            }

        }
    }

    /**
     * Returns true only when an active network exists and is both available and connected. Having
     * no active network, where getActiveNetworkInfo gives null, returns false.
     */
    private boolean InternetAccess()//Kullanıcının internete bağlı olup olmadığını ölçüyoruz
    {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if((conMgr.getActiveNetworkInfo() != null) && (conMgr.getActiveNetworkInfo().isAvailable()) && (conMgr.getActiveNetworkInfo().isConnected()))
        {   return true;}
        else{   return false;}
    }
}
