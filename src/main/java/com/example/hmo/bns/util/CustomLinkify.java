package com.example.hmo.bns.util;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/** The web links found in a text, in order. */
public class CustomLinkify {

    public static List<String> getLinks(String text) {
        List<String> links = new ArrayList<>();
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) links.add(m.group());
        return links;
    }
}
