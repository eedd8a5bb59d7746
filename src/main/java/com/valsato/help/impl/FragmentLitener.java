/*
 * Callback for switching fragments, given a fragment tag and a direction flag where true means
 * forward.
 */
package com.valsato.help.impl;

public interface FragmentLitener {

    public void changeFragment(String TAG, boolean isNext);
}
