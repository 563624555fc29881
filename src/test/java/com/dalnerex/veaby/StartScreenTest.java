package com.dalnerex.veaby;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {

    private static MotionEvent touch(int action) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    // The x of the indicator's filled circle: the column with the most indicator-coloured pixels on the centre row.
    private static int filledCircleX(View indicator) {
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        int y = indicator.getHeight() / 2, best = -1, run = 0, bestRun = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            run = (bitmap.getPixel(x, y) & 0xFFFFFF) == 0x1565C0 ? run + 1 : 0;
            if (run > bestRun) { bestRun = run; best = x; }
        }
        return best;
    }

    @Test
    public void sliderShowsTheFourPicturesAndTheIndicatorFollows() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        View indicator = activity.findViewById(R.id.indicator);
        assertEquals(4, pager.getAdapter().getCount());
        int previousX = -1;
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page, false);
            ImageView shown = (ImageView) ((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView();
            Host.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
            assertEquals(700, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
            int x = filledCircleX(indicator);
            assertTrue("indicator moved right on page " + page, x > previousX);
            previousX = x;
        }
    }

    @Test
    public void loginButtonShowsPressedLookAndOpensLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView button = (ImageView) activity.findViewById(R.id.iv_girisYap);
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertTrue(Host.shows(button, R.drawable.giris_yap_background_hover));
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertTrue(Host.shows(button, R.drawable.giris_yap_background));
        Host.nextStarted(activity, LoginActivity.class);
    }

    @Test
    public void guestButtonStoresTheMarkerAndOpensMusicWithThreeTabsHidden() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView button = (ImageView) activity.findViewById(R.id.iv_misafir);
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertTrue(Host.shows(button, R.drawable.misafir_background_hover));
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertEquals("-", preferences().getString("user_GuidId", ""));

        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, Host.nextStarted(activity, MusicActivity.class)).setup().get();
        assertEquals(View.VISIBLE, music.findViewById(R.id.rl_searchTab).getVisibility());
        assertEquals(View.GONE, music.findViewById(R.id.rl_muziklerimTab).getVisibility());
        assertEquals(View.GONE, music.findViewById(R.id.rl_favoriTab).getVisibility());
        assertEquals(View.GONE, music.findViewById(R.id.rl_calmaListesiTab).getVisibility());
    }

    @Test
    public void storedLoginOpensMusicAtOnceAndAGuestMarkerIsCleared() {
        preferences().edit().putString("user_NameSurname", "Ayşe").putString("user_eMail", "ayse@ornek.com")
                .putString("user_Password", "1234").putString("user_GuidId", "g-1").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.nextStarted(activity, MusicActivity.class);

        preferences().edit().putString("user_NameSurname", "-").putString("user_eMail", "-")
                .putString("user_Password", "-").putString("user_GuidId", "-").commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("", preferences().getString("user_GuidId", null));
        assertEquals(null, org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
