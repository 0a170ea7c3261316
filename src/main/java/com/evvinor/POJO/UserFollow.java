/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.evvinor.POJO;

public class UserFollow {
}
