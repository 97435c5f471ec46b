// Stand-in for the maker's gallery library's extra keys, written for this project.
package com.km.gallerywithstickerlibrary.gallery;

public class a_2 {
    /** The screen's title. */
    public static final String a = "gallery.title";
    /** Options the stand-in gallery has no use for. */
    public static final String c = "gallery.c", d = "gallery.d", i = "gallery.i";
}
