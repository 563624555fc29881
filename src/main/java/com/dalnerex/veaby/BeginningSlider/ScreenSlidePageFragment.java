/*
 * Shows one slider image that is loaded from a URL. create stores the URL in the fragment's
 * arguments. onCreateView builds a bare ImageView and starts AsyncTaskImageLoad with that URL. The
 * task downloads and decodes the bitmap off the main thread, then sets it on the view in
 * onPostExecute.
 */
package com.dalnerex.veaby.BeginningSlider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Slider'ın bir sayfası: resmi adresinden yükleyip gösterir
public class ScreenSlidePageFragment extends Fragment {

    private static final String ARG_URL = "url";

    /**
     * Pages should be built through this factory, because onCreateView reads the URL back from the
     * arguments under ARG_URL.
     */
    public static ScreenSlidePageFragment create(String url) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The view is returned at once and starts empty; the image appears only when the download
        // finishes.
        new AsyncTaskImageLoad(imageView).execute(getArguments().getString(ARG_URL));
        return imageView;
    }

    static class AsyncTaskImageLoad extends AsyncTask<String, Void, Bitmap> {
        private final ImageView imageView;

        AsyncTaskImageLoad(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                try {
                    InputStream in = connection.getInputStream();
                    // decodeStream returns null for data it cannot decode, which ends up as the
                    // same blank view as a failed download.
                    return BitmapFactory.decodeStream(in);
                } finally {
                    // The connection is released after decoding, whether decoding returned or
                    // threw.
                    connection.disconnect();
                }
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap leaves the ImageView blank.
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
        }
    }
}
