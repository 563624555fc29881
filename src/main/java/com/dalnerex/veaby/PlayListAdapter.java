/*
 * Feeds a list of PlayListProperty rows to a list view. Each row shows the item's title and one
 * image view. Each call inflates a new row rather than reusing convertView, and positions serve as
 * item ids.
 */
package com.dalnerex.veaby;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PlayListAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private List<PlayListProperty> mPlayList;

    public PlayListAdapter(Activity activity, List<PlayListProperty> playlists) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPlayList = playlists;
    }

    @Override
    public int getCount() {
        return mPlayList.size();
    }

    @Override
    public PlayListProperty getItem(int position) {
        return mPlayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View satirView;
        satirView = mInflater.inflate(R.layout.play_list_satir_layout, null);
        TextView tv_playListTitle = (TextView)satirView.findViewById(R.id.tv_playListTitle);
        ImageView iv_calmaListesiOlustur = (ImageView) satirView.findViewById(R.id.iv_calmaListesiOlustur);

        PlayListProperty musicProperty = mPlayList.get(position);
        tv_playListTitle.setText(musicProperty.getTitle());
        // Only getFirst() == 1 sets the play_list_add image. Otherwise the icon keeps whatever the
        // layout defines.
        if(musicProperty.getFirst() == 1) {iv_calmaListesiOlustur.setImageResource(R.drawable.play_list_add);}

        return satirView;
    }
}
