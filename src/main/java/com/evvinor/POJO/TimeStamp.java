package com.evvinor.POJO;

/**
 * Time of an action in seconds, stored as {timeStamp: seconds}.
 */
public class TimeStamp {

    /**
     * Seconds, not milliseconds, which is the unit TimeAgo.toDuration takes.
     */
    long timeStamp;

    public TimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
