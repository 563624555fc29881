/*
 * Holds a playlist's title and an int named first, set at construction and only read afterwards.
 * MusicTest reads the grid's cells back as this type.
 */
package com.dalnerex.veaby;

public class PlayListProperty {

    private String title;
    private int first;

    public PlayListProperty(String title,int first) {
        this.title = title; this.first = first;
    }
    public String getTitle() {
        return title;
    }

    public int getFirst() {
        return first;
    }
}
