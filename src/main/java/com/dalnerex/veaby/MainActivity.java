/*
 * Shows a fullscreen landing screen with an image slider and two image buttons, and sends a user
 * who already has a session straight on to MusicActivity. The session lives in four
 * default-preference keys. They hold real user data after sign-up or login, "-" in each key for a
 * guest, and "" when nobody is signed in. onCreate first wipes leftover guest markers, then opens
 * MusicActivity if any key is still non-empty. The login button opens LoginActivity, and the guest
 * button writes the "-" markers before opening MusicActivity.
 */
package com.dalnerex.veaby;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalnerex.veaby.BeginningSlider.CirclePageIndicator;
import com.dalnerex.veaby.BeginningSlider.ScreenSlidePagerAdapter;

import java.util.Arrays;

public class MainActivity extends ActionBarActivity {

    /**
     * Image URLs for the slider, handed to the pager adapter in this order.
     */
    private static final String[] IMAGES= {
            "http://slider.example/slider/Android_Developer_Days_Logo.png",
            "http://slider.example/slider/cocuklar-icin-bilisim-zirvesi.jpg",
            "http://slider.example/slider/indirmobil700.jpg",
            "http://slider.example/slider/ux700.png"};

    ImageView iv_girisYap,iv_misafir;
    /**
     * Shared by onCreate and the guest button's touch handler, which both write the four session
     * keys through the one editor below.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Eğer tam ekran kullanmak istersen aşağıdaki gibi kullan.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);

        //Cihaz Hafızasına Kaydettiğimiz verileri alır
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        //Kaydolduktan sonra 'editor' sayesinde cihaz belleğine kayıt yapacağız.
        editor = preferences.edit();

        //Bir önceki seferde misafir olarak kullanıp çıkma durmunda oluşan tanımsız verileri silmek için kullandık
        if(preferences.getString("user_NameSurname", "").equals("-") || preferences.getString("user_eMail", "").equals("-") ||  preferences.getString("user_Password", "").equals("-") ||  preferences.getString("user_GuidId", "").equals("-"))
        {
            // A "-" in any key means the last run was a guest session. All four keys go back to ""
            // so the check below treats the device as signed out and the landing screen stays.
            editor.putString("user_NameSurname","");editor.putString("user_eMail","");editor.putString("user_Password","");editor.putString("user_GuidId","");//Sistemde Yapılan Değişikleri Kaydet
            // Editor changes are not visible to getString until committed. Without this, the next
            // check would still read "-" and open MusicActivity for a former guest.
            editor.commit();
        }

        //Bu şartın Anlamı!
        //Eğer kullanıcı önceden giriş yaptı ise ve uygulama kapatılmamış olursa veya çıkış yapmadan uygulamadan çıkış yaptıktan sonra sisteme tekrar girmek istediğinde
        //bu bilgiyi bu şartta hafızadan çekerek sistemin dikkatini çekmeye çalışıyoruz. Diğer durumlar için ise zaten if'e girmeden
        if(!preferences.getString("user_NameSurname", "").equals("") ||  !preferences.getString("user_eMail", "").equals("") || !preferences.getString("user_Password", "").equals("") ||  !preferences.getString("user_GuidId", "").equals(""))
        {
            // One non-empty key is enough. For example, after sign-up the keys hold name, e-mail,
            // "*" and GuidId, so the user goes straight to MusicActivity. onCreate keeps running
            // after startActivity, so the slider and buttons below are still set up for when the
            // user comes back here.
            Intent ıntent = new Intent(getApplicationContext(), MusicActivity.class);
            startActivity(ıntent);
        }

        pager = (ViewPager) findViewById(R.id.pager);
        ScreenSlidePagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        pagerAdapter.addAll(Arrays.asList(IMAGES));
        pager.setAdapter(pagerAdapter);

        // The indicator is bound to the pager so its dots follow page changes.
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        iv_girisYap = (ImageView) findViewById(R.id.iv_girisYap);
        iv_misafir = (ImageView) findViewById(R.id.iv_misafir);

        //iv_girisYap butonuna tıklanıyı aşağdaki gibi
        iv_girisYap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        //iv_girisYap butonundaki tıklanma durumuyla arkaplan resmini değiştirmek için
        iv_girisYap.setOnTouchListener(new View.OnTouchListener() {
            // Swaps the button image on press and release. Returning true on ACTION_DOWN makes the
            // view keep receiving the rest of the gesture, which is how ACTION_UP arrives. All
            // other actions return false.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean deger = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iv_girisYap.setImageResource(R.drawable.giris_yap_background_hover);
                        deger= true;
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_girisYap.setImageResource(R.drawable.giris_yap_background);
                        deger= true;
                        // The login screen opens only on release, after the normal image is
                        // restored.
                        Intent ıntent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(ıntent);
                        break;
                }

                return deger;
            }
        });

        //iv_misafir butonuna tıklanma durumuyla arkaplan resmini değiştirmek için
        iv_misafir.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean deger = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iv_misafir.setImageResource(R.drawable.misafir_background_hover);
                        deger= true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Release restores the image, marks the session as guest, and opens
                        // MusicActivity.
                        iv_misafir.setImageResource(R.drawable.misafir_background);
                        deger= true;
                        // "-" in all four keys is the guest marker. It keeps the next launch from
                        // treating this as a signed-in user, because the first check in onCreate
                        // resets it to "". The values are committed before MusicActivity starts.
                        editor.putString("user_NameSurname","-");editor.putString("user_eMail","-");editor.putString("user_Password","-");editor.putString("user_GuidId","-");//Sistemde Yapılan Değişikleri Kaydet
                        editor.commit();
                        Intent ıntent = new Intent(getApplicationContext(), MusicActivity.class);
                        startActivity(ıntent);
                        break;
                }

                return deger;
            }
        });
    }

}
