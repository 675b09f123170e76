package com.example.hmo.bns.util;

/** URL schemes; toString gives the scheme text ("http", "https", "" for none). */
public enum Scheme {
    HTTP("http"), HTTPS("https"), NON("");

    private final String text;

    Scheme(String text) {
        this.text = text;
    }

    public static Scheme fromString(String s) {
        for (Scheme sc : values()) if (sc.text.equalsIgnoreCase(s)) return sc;
        return NON;
    }

    @Override
    public String toString() {
        return text;
    }
}
