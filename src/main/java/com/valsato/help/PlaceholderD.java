/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.valsato.help;

public abstract class PlaceholderD
{
}
