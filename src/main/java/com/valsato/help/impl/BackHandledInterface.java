/*
 * Contract through which a host is told which fragment is currently selected for back-key
 * handling.
 */
package com.valsato.help.impl;

import com.valsato.help.fragment.BaseFragment;

/**
 * @description  控制回退按键的类
 */
public interface BackHandledInterface {
    public abstract void setSelectedFragment(BaseFragment backHandledFragment);
}
