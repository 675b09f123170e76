package com.example.hmo.bns.models;

/** App usage recorded for one hour of a day: the hour and the minutes spent. */
public class DayUsage {
    private int hourStart;
    private int duration;

    public int getHourStart() {
        return hourStart;
    }

    public void setHourStart(int hourStart) {
        this.hourStart = hourStart;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
