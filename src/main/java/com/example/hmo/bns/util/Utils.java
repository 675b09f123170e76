/*
 * Static helpers work on strings and views. The URL-like helpers split text by index arithmetic
 * rather than a URL parser. Phone numbers are validated through libphonenumber and SMS codes by
 * length and pattern. There is also a mutable list factory, view inflation into a parent, and a
 * member count formatter built from app strings. getDomain, getScheme and replaceHttp treat null,
 * empty or the literal text "null" as no input.
 */
package com.example.hmo.bns.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.PatternsCompat;

import com.example.hmo.bns.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    public static boolean extractUrl(String url) {
        int length = url.toCharArray().length;
        Pattern p = Pattern.compile("[^a-z0-9/.]", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(url);
        int lastDotPos = url.lastIndexOf(".");
        // A string without a dot, or whose only dots start at index 0, is rejected. For
        // "example.com", lastDotPos is 7, 'e' precedes it, 7 is below 10, and ".com" passes the
        // pattern, so the result is true.
        if (m.find() || lastDotPos <= 0) return false;
        if (url.charAt(lastDotPos - 1) == '.') return false;
        if (lastDotPos >= length - 1) {
            return false;
        }
        if (!validTLD(url.substring(lastDotPos))) {
            return false;
        }
        return true;
    }

    public static boolean validTLD(String tooTest) {
        Pattern p = Pattern.compile("[^a-z0-9/.]", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(tooTest);
        if (m.find())
            return false;
        return true;
    }

    public static String getBaseDomain(String url) {
        String host = getHost(url);
        int startIndex = 0;
        int nextIndex = host.indexOf('.');
        int lastIndex = host.lastIndexOf('.');
        while (nextIndex < lastIndex) {
            startIndex = nextIndex + 1;
            nextIndex = host.indexOf('.', startIndex);
        }
        if (startIndex > 0) {
            return host.substring(startIndex);
        } else {
            return host;
        }
    }

    public static String getHost(String url) {
        if (url == null || url.length() == 0) {
            return "";
        }
        int doubleSlash = url.indexOf("//");
        if (doubleSlash == -1) {
            doubleSlash = 0;
        } else {
            doubleSlash += 2;
        }
        int nextSlash = url.indexOf('/', doubleSlash);
        nextSlash = nextSlash >= 0 ? nextSlash : url.length();
        int colon = url.indexOf(':', doubleSlash);
        colon = colon > 0 && colon < nextSlash ? colon : nextSlash;
        return url.substring(doubleSlash,
                colon);
    }

    public static String getDomain(String url) {
        if (url == null || url.isEmpty() || url.equals("null")) return "";
        String delimiter = "://";
        int i = url.indexOf(delimiter);
        String separator1 = "/";
        String temp = i < 0 ? url : url.substring(i + 3);
        if (temp.contains(separator1) && temp.charAt(temp.length() - 1) == '/') {
            int i1 = temp.lastIndexOf(separator1);
            return temp.substring(0, i1);
        }
        return temp;
    }

    public static Scheme getScheme(String url) {
        if (url == null || url.isEmpty() || url.equals("null")) return Scheme.NON;
        String separator1 = "/";
        int i = url.lastIndexOf(separator1);
        String temp = url.substring(0, Math.max(i, 0));
        String delimiter = ":";
        int i1 = Math.max(temp.indexOf(delimiter), 0);
        return Scheme.fromString(temp.substring(0, i1));
    }

    /**
     * Only the scheme prefix is swapped; a string without a scheme comes back unchanged.
     */
    public static String replaceHttp(String url) {
        if (url == null || url.isEmpty() || url.equals("null")) return "";
        String separator1 = "/";
        int i = url.lastIndexOf(separator1);
        String temp = url.substring(0, Math.max(i, 0));
        String delimiter = ":";
        int i1 = Math.max(temp.indexOf(delimiter), 0);
        // The scheme is found the same way as in getScheme, and only an exact match with the HTTP
        // scheme string triggers the swap.
        if (temp.substring(0, i1).equals(Scheme.HTTP.toString())) {
            return url.replaceFirst(Scheme.HTTP.toString(), Scheme.HTTPS.toString());
        }

        return url;
    }


    public static String getFullLink(String base, String link) {
        if (link.startsWith("/")) {
            return base + link;
        } else {
            return link;
        }
    }


    public static View getView(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false applies the parent's layout params
        // while leaving the view unattached, for the caller to add.
        return LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
    }

    /**
     * Returns if the phone number is correct
     *
     * @param phoneNumber phone number in the input
     * @return true if the phone number is correct
     */
    public static boolean isValidPhoneNumber(String phoneNumber, String countryCode) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            // countryCode is the default region, used when the number lacks a leading '+'. A parse
            // failure prints its stack trace and yields false.
            Phonenumber.PhoneNumber phone = phoneNumberUtil.parse(phoneNumber, countryCode);
            return phoneNumberUtil.isValidNumber(phone);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isValidSmsCode(String code) {
        if (code.length() != 6)
            return false;
        // The length check comes first, so exactly six ASCII digits pass. For example, "123456" is
        // true and "12345a" is false. A null code throws here.
        return code.matches("\\d+");
    }

    @SafeVarargs
    public static <E> List<E> of(E... a) {
        // The result is copied into an ArrayList, so unlike the fixed-size list from Arrays.asList
        // it can be added to or shrunk.
        return new ArrayList<>(Arrays.asList(a));
    }

    public static boolean isValidUrl(String url) {
        return PatternsCompat.WEB_URL.matcher(url).matches();
    }

    public static String showNumber(Context context, long number) {
        String mmsSuffix = context.getString(R.string.text_member);
        // The singular suffix is kept for 1, 0 and negative values, and only counts above 1 use
        // the plural.
        if (number > 1)
            mmsSuffix = context.getString(R.string.text_members);
        String kSuffix = context.getString(R.string.text_k);
        String mSuffix = context.getString(R.string.text_m);

        if (number >= 1000000) {
            // "##.#" keeps at most one decimal and drops a trailing zero. 2,300,000 gives "2.3"
            // plus the million suffix, and 2,000,000 gives "2".
            DecimalFormat df = new DecimalFormat("##.#");
            return df.format((double) number / 1000000) + mSuffix + " " + mmsSuffix;
        } else if (number >= 1000) {
            DecimalFormat df = new DecimalFormat("##.#");
            // 1500 divides to 1.5, so it shows as "1.5" plus the thousand suffix and then the
            // plural member text. Values below 1000 skip scaling and print the raw count.
            return df.format((double) number / 1000) + kSuffix + " " + mmsSuffix;
        }
        return number + " " + mmsSuffix;
    }
}
