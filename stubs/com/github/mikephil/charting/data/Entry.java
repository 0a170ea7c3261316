// Stand-in for the chart library: the chart data point type, which the app only names.
package com.github.mikephil.charting.data;

/**
 * Empty here, unlike the chart library's Entry, which holds x and y values.
 */
public class Entry {
}
