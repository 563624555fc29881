/*
 * Feeds a list of MusicListProperty rows to a list view. Each row shows a title plus a favorite
 * icon and a playlist icon, and each icon's image and visibility come from the item's int flags.
 * Positions double as item ids. The list passed to the constructor is kept as given, so later
 * changes to it show on the next redraw.
 */
package com.dalnerex.veaby;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class MusicListAdapter extends BaseAdapter
{

    private LayoutInflater mInflater;
    private List<MusicListProperty> mMusicList;

    public MusicListAdapter(Activity activity, List<MusicListProperty> musics) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMusicList = musics;
    }

    @Override
    public int getCount() {
        return mMusicList.size();
    }

    @Override
    public MusicListProperty getItem(int position) {
        return mMusicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View satirView;
        // Inflated with no parent, so every call builds a fresh row and convertView is never
        // reused.
        satirView = mInflater.inflate(R.layout.music_list_satir_layout, null);
        TextView tv_musicTitle = (TextView)satirView.findViewById(R.id.tv_musicTitle);
        ImageView iv_playListAdd = (ImageView) satirView.findViewById(R.id.iv_playListAdd);
        ImageView iv_favoriAdd = (ImageView) satirView.findViewById(R.id.iv_favoriAdd);

        MusicListProperty musicProperty = mMusicList.get(position);
        tv_musicTitle.setText(musicProperty.getTitle());
        // Only a flag of exactly 1 picks the active drawable. 0 or any other value shows the plain
        // one.
        if(musicProperty.getFavori() == 1) {iv_favoriAdd.setImageResource(R.drawable.favori_add_aktif);} else { iv_favoriAdd.setImageResource(R.drawable.favori_add);  }
        if(musicProperty.getPlayList() == 1) {iv_playListAdd.setImageResource(R.drawable.play_list_add_aktif);} else { iv_playListAdd.setImageResource(R.drawable.play_list_add);  }

        // A visibility flag of 0 hides the icon. Any other value leaves it as inflated.
        if(musicProperty.getFavoriVisible() == 0) {  iv_favoriAdd.setVisibility(View.GONE); }
        if(musicProperty.getPlayListVisible() == 0)
        {
            iv_playListAdd.setVisibility(View.GONE);
            // With the playlist icon gone, the favorite icon takes its place at the right edge.
            // These params are 30 by 30 pixels and replace whatever rules the layout gave it.
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(30,30);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
            iv_favoriAdd.setLayoutParams(params);
        }

        return satirView;
    }
}
