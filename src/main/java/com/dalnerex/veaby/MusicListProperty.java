/*
 * Holds one music row: a title and four int flags read by MusicListAdapter. favori and playList
 * pick the active icon when they are 1. favoriVisible and playListVisible hide the matching icon
 * when they are 0.
 */
package com.dalnerex.veaby;

public class MusicListProperty {

    private String title;
    private int playList,favori,favoriVisible,playListVisible;

    /**
     * Arguments come in the order favori, then playList, unlike the field declaration, so callers
     * must pass the favorite flag second.
     */
    public MusicListProperty(String title,int favori,int playList,int favoriVisible,int playListVisible) {
        this.title = title; this.favori = favori; this.playList = playList;  this.favoriVisible = favoriVisible; this.playListVisible = playListVisible;
    }
    public String getTitle() {
        return title;
    }

    public void setTitle(String isim)  {
        this.title = isim;
    }

    public int getFavori() {
        return favori;
    }

    public void setFavori(int favori)  {
        this.favori = favori;
    }

    public int getPlayList() {
        return playList;
    }

    public void setPlayList(int playList)  {
        this.playList = playList;
    }
    public int getFavoriVisible() {
        return favoriVisible;
    }

    public void setFavoriVisible(int favoriVisible)  {
        this.favoriVisible = favoriVisible;
    }

    public int getPlayListVisible() {
        return playListVisible;
    }

    public void setPlayListVisible(int playListVisible)  {
        this.playListVisible = playListVisible;
    }
}
