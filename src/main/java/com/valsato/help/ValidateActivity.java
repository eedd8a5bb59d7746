/*
 * Runs a three-step verification flow in one container by swapping three fragments. onCreate adds
 * only step one under the tag "fm1", and later steps are added the first time they are needed. A
 * fragment reports its own tag and a result flag through changeFragment(String, boolean), and
 * changFragment turns that pair into the next move. Back presses are offered first to whichever
 * fragment was passed to setSelectedFragment.
 */
package com.valsato.help;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valsato.help.common.utils.ToastUtil;
import com.valsato.help.fragment.BaseFragment;
import com.valsato.help.fragment.ValidateFragment1;
import com.valsato.help.fragment.ValidateFragment2;
import com.valsato.help.fragment.ValidateFragment3;
import com.valsato.help.impl.BackHandledInterface;
import com.valsato.help.impl.FragmentLitener;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_validate)
public class ValidateActivity extends BaseActivity implements FragmentLitener, BackHandledInterface {
    /**
     * Null until setSelectedFragment is called, and while it is null back presses go straight to
     * the back stack handling.
     */
    private BaseFragment currentFargment;

    private FragmentManager fragmentManager;
    private ValidateFragment1 validateFragment1;
    private ValidateFragment2 validateFragment2;
    private ValidateFragment3 validateFragment3;

    /**
     * Builds one transaction that hides the visible step and then shows the target, adding it
     * under the tag only on first use so each fragment is attached once. Example: the first move
     * from step one to step two hides fm1 and adds fm2.
     */
    private void changeFragment(Fragment targetFragment, String tag)
    {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragment(transaction);
        if (targetFragment.isAdded())
        {
            transaction.show(targetFragment);
            transaction.commit();
        }
        else
        {
            transaction.add(R.id.fl_validate_fragment, targetFragment, tag);
            transaction.show(targetFragment);
            transaction.commit();
        }
    }

    //隐藏Fragment
    private void hideAllFragment(FragmentTransaction transaction)
    {
        // isVisible is false for a fragment that is not added or is already hidden, so only the
        // step on screen is hidden.
        if (validateFragment1.isVisible())
        {
            transaction.hide(validateFragment1);
        }
        if (validateFragment2.isVisible())
        {
            transaction.hide(validateFragment2);
        }
        if (validateFragment3.isVisible())
        {
            transaction.hide(validateFragment3);
        }
    }

    /**
     * fm1 with true goes to fm2, and fm1 with false only shows a toast. fm2 with true goes to fm3,
     * and fm2 with false returns to fm1. fm3 closes the activity whatever the flag is, and any
     * other tag does nothing.
     */
    private void changFragment(String current, boolean operate)
    {
        switch (current)
        {
            case "fm1":
                if (operate)
                {
                    changeFragment(validateFragment2, "fm2");
                }
                else
                {
                    ToastUtil.toast("请先完成实名认证!");
                }
                break;
            case "fm2":
                if (operate)
                {
                    changeFragment(validateFragment3, "fm3");
                }
                else
                {
                    changeFragment(validateFragment1, "fm1");
                }
                break;
            case "fm3":
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment consumes the press by returning true, and otherwise the back stack is
        // popped or default handling applies.
        if (null == currentFargment || !currentFargment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragment is restored, so a recreated screen starts once at step one.
        super.onCreate(null);

        // All three are created up front because hideAllFragment calls isVisible on each one,
        // including those not yet added.
        validateFragment1 = new ValidateFragment1();
        validateFragment2 = new ValidateFragment2();
        validateFragment3 = new ValidateFragment3();

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fl_validate_fragment, validateFragment1, "fm1");
        transaction.commit();

    }

    @Override
    public void setSelectedFragment(BaseFragment currentFargment) {
        this.currentFargment = currentFargment;
    }

    @Override
    public void changeFragment(String current, boolean state) {
        changFragment(current, state);
    }
}
