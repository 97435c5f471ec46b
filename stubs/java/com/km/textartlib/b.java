// Stand-in for the maker's text-art library's extra keys, written for this project. The stand-in editor reads none
// of these options.
package com.km.textartlib;

public class b {
    public static final String a = "textart.a", b = "textart.b", c = "textart.c", d = "textart.d", e = "textart.e",
            f = "textart.f", g = "textart.g", h = "textart.h", j = "textart.j", k = "textart.k", l = "textart.l",
            o = "textart.o", p = "textart.p", s = "textart.s", t = "textart.t", u = "textart.u";
}
