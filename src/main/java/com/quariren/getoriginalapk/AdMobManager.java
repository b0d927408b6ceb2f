/*
 * Declares an empty public class with no fields or methods.
 */
package com.quariren.getoriginalapk;

public class AdMobManager   {
}
