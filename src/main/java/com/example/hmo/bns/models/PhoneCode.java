/*
 * Holds one country's calling-code data as a serializable bean whose text fields start empty.
 * getCodePlus turns the stored code into its dialling form, whether or not a "+" was already
 * stored.
 */
package com.example.hmo.bns.models;

import java.io.Serializable;

/** A country's calling code: country name, ISO region, code without "+", flag image URL. */
public class PhoneCode implements Serializable {
    private String country = "";
    private String iso = "";
    private String code = "";
    private String flag = "";

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    /** The code as dialled, e.g. "+212". */
    public String getCodePlus() {
        // The "+" is added only when missing, so "212" and "+212" both give "+212" and never
        // "++212". A code set to null makes startsWith throw a NullPointerException.
        return code.startsWith("+") ? code : "+" + code;
    }
}
