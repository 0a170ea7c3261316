package com.evvinor.JavaClasses;

/**
 * Turns an age in seconds into text. Under a day it never says "day"; one day says "1 day ago"
 * and more says "N days ago", which callers show as "Yesterday" and as the stored date.
 */
public class TimeAgo {

    /**
     * Example: 7200 gives "2 hours ago", 86400 gives "1 day ago", 172800 gives "2 days ago"; a
     * negative age gives "just now".
     */
    public static String toDuration(long seconds) {
        if (seconds < 60) {
            return "just now";
        } else if (seconds < 3600) {
            return plural(seconds / 60, "minute");
        } else if (seconds < 86400) {
            return plural(seconds / 3600, "hour");
        }
        return plural(seconds / 86400, "day");
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }
}
