/*
 * An empty abstract class with no fields or methods.
 */
package com.valsato.help.fragment;

public abstract class a_2 {
}
