/*
 * Declares an empty abstract class with no members.
 */
package com.valsato.help.common.utils;

public abstract class a_2{
}
