/*
 * Robolectric tests of sign-up and log-in against the account service. They drive SignUpActivity
 * and LoginActivity through their fields and buttons, then check the alert text, what is written
 * to default SharedPreferences and which activity is started next. signUp and logIn dismiss any
 * alert still showing first, so the checks read the dialog raised by that attempt. No-network
 * cases use the ConnectivityManager shadow. Service failures change the https.proxyPort system
 * property, which restoreProxy writes back after each test.
 */
package com.dalnerex.veaby;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Read when the test instance is created, before any test changes it.
     */
    private final String proxyPort = System.getProperty("https.proxyPort");

    @After
    public void restoreProxy() {
        System.setProperty("https.proxyPort", proxyPort);
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void noNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both screens are expected to refuse before calling the service,
        // as the alert checks show.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static String newEMail() {
        // A random address per call keeps each sign-up from clashing with users left by earlier
        // tests or runs.
        return "kullanici-" + UUID.randomUUID() + "@ornek.com";
    }

    private static SignUpActivity signUp(String name, String eMail, String password) {
        Host.dismissAlert();
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(activity, R.id.et_nameSurname, name);
        type(activity, R.id.et_eMail, eMail);
        type(activity, R.id.et_password, password);
        // Clicking the sign-up text submits the form. Service replies arrive later, so callers
        // that need them wait with Host.waitForAlert.
        activity.findViewById(R.id.tv_kayitOl).performClick();
        return activity;
    }

    private static LoginActivity logIn(String eMail, String password) {
        Host.dismissAlert();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.et_eMail, eMail);
        type(activity, R.id.et_password, password);
        // Log-in is submitted by an Enter key press on the password field, not by the button.
        activity.findViewById(R.id.et_password).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return activity;
    }

    @Test
    public void signUpStoresTheUserAndOpensMusicWithAllTabs() throws Exception {
        String eMail = newEMail();
        SignUpActivity activity = signUp("Ayşe Yılmaz", eMail, "gizli1");
        assertEquals("Kayıt işlemini tamamladım, seni müzik sayfasına yönlendiriyorum.", Host.waitForAlert());
        assertEquals(eMail, preferences().getString("user_eMail", ""));
        // Besides the e-mail, sign-up must leave a non-empty user id in preferences.
        assertNotEquals("", preferences().getString("user_GuidId", ""));
        assertNotEquals("gizli1", preferences().getString("user_Password", "")); // the password is not kept
        Host.pressAlertButton(AlertDialog.BUTTON_POSITIVE);
        // The intent the dialog's button started is fed into a new MusicActivity, so the tab
        // checks see the screen as that button opens it.
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, Host.nextStarted(activity, MusicActivity.class)).setup().get();
        assertEquals(View.VISIBLE, music.findViewById(R.id.rl_calmaListesiTab).getVisibility());
        assertEquals(View.VISIBLE, music.findViewById(R.id.rl_favoriTab).getVisibility());
        assertEquals(View.VISIBLE, music.findViewById(R.id.rl_muziklerimTab).getVisibility());

        // The same e-mail a second time must be refused as already in use.
        signUp("Başka Biri", eMail, "baska");
        assertEquals(eMail + " e-mail adresi başka bir kullanıcımız tarafından kullanılıyor. Lütfen başka bir e-mail adresi denermisin.", Host.waitForAlert());
    }

    @Test
    public void signUpRefusesEmptyFieldsInvalidEMailAndNoNetwork() {
        signUp("", newEMail(), "gizli1");
        // Validation failures raise their alert at once, so alertMessage is read without waiting.
        assertEquals("Kayıt işlemini yapabilmem için tüm alanları doldurmalısın.", Host.alertMessage());
        signUp("Ali", "ali-at-ornek", "gizli1");
        assertEquals("Kayıt işlemini yapabilmem için lütfen geçerli bir e-mail adresi yazarmısın.", Host.alertMessage());
        // The network is cut only after the validation cases, so they still reach their own checks
        // first.
        noNetwork();
        signUp("Ali", newEMail(), "gizli1");
        assertEquals("Kayıt işlemini yapabilmem için internet bağlantısı gerekiyor. Lütfen bir ağa bağlanırmısın.", Host.alertMessage());
    }

    @Test
    public void whenUserInformationFailsTheAlertLeadsToLogin() throws Exception {
        SignUpActivity activity = signUp("Veli", newEMail(), "gizli1");
        // Queued main-thread work is drained first, so the loop below waits only for new work
        // posted by the background sign-up call, up to 400 × 25 ms = 10 s.
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < 400 && shadowOf(getMainLooper()).isIdle(); i++)
            Thread.sleep(25); // SingUp answered; its result waits on the main thread
        System.setProperty("https.proxyPort", "1"); // the account service goes away between the two calls
        // With the second call failing, sign-up still reports success but sends the user to the
        // log-in form instead of music.
        assertEquals("Kayıt işlemini tamamladım, şimdi giriş yapabilmen için seni Giriş Form'una yönlendiriyorum.", Host.waitForAlert());
        Host.pressAlertButton(AlertDialog.BUTTON_POSITIVE);
        Host.nextStarted(activity, LoginActivity.class);
    }

    @Test
    public void logInStoresTheUserAndOpensMusic() throws Exception {
        String eMail = newEMail();
        signUp("Zeynep", eMail, "parola9");
        Host.waitForAlert();
        // Clearing preferences after sign-up means the values checked below can only come from
        // log-in.
        preferences().edit().clear().commit();

        LoginActivity activity = logIn(eMail, "parola9");
        // Log-in writes preferences from background work, so the test polls until the id appears.
        Host.waitFor(() -> !preferences().getString("user_GuidId", "").equals(""));
        assertEquals("Zeynep", preferences().getString("user_NameSurname", ""));
        assertNotEquals("parola9", preferences().getString("user_Password", ""));
        Host.nextStarted(activity, MusicActivity.class);

        logIn(eMail, "yanlis");
        // A wrong password for an existing address gets the failed-credentials alert, not the
        // generic error.
        assertEquals("Üzgünüm, e-Mail adresin veya şifren hatalı olduğunu için giriş yapamadım.", Host.waitForAlert());
    }

    @Test
    public void logInAlertsForEmptyFieldInvalidEMailNoServiceAndNoNetwork() throws Exception {
        logIn("", "parola9");
        assertEquals("Giriş yapabilem için tüm alanları doldurman gerekiyor.", Host.alertMessage());
        logIn("zeynep.ornek.com", "parola9");
        assertEquals("Giriş yapabilmem için lütfen geçerli bir e-mail adresi yazarmısın.", Host.alertMessage());
        // With the service unreachable, the call ends in the generic error alert.
        System.setProperty("https.proxyPort", "1");
        LoginActivity activity = logIn(newEMail(), "parola9");
        activity.findViewById(R.id.tv_giris).performClick(); // a second press while the call runs does nothing
        assertEquals("Üzgünüm, bir hata meydana oluştu. Lütfen tekrar denermisin.", Host.waitForAlert());
        noNetwork();
        logIn(newEMail(), "parola9");
        assertEquals("Giriş yapabilmem için internet bağlantısı gerekiyor. Lütfen bir ağa bağlanırmısın.", Host.alertMessage());
    }

    @Test
    public void signUpButtonOnLoginOpensSignUp() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.iv_kayitOl).performClick();
        Host.nextStarted(activity, SignUpActivity.class);
    }

    @Test
    public void musicScreenWithNobodyLoggedInSendsToLogin() {
        // With no user stored in preferences, opening the music screen sends the user to
        // LoginActivity.
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class).setup().get();
        Host.nextStarted(music, LoginActivity.class);
    }
}
