/*
 * Declares a public class FollowSingleRow with no fields or methods.
 */
package com.evvinor.JavaClasses;

public class FollowSingleRow {
}
