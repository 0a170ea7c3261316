/*
 * Holds one navigation row: a name string and an int image value, both public.
 */
package com.evvinor.JavaClasses;

public class NavSingleRow {

    public String nav_name;
    public int nav_image;
    public NavSingleRow(String name,int image) {

        this.nav_name = name;
        this.nav_image = image;

    }
}
