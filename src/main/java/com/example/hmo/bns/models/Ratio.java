package com.example.hmo.bns.models;

/** Kinds of interest ratios kept by DBS.incrementRatio. */
public class Ratio {
    public static final int TOPICS = 1;
}
