/*
 * Runs a three-step password recovery flow inside a single activity by swapping three fragments in
 * one container instead of launching new screens. Each fragment reports itself through
 * setSelectedFragment and asks to move with changeFragment, passing its own tag and a direction.
 * changFragment turns that tag and direction into the neighbouring step, or finishes the activity
 * past either end. Back presses go to the selected fragment first and only then to the fragment
 * back stack or the activity. All steps share one FindPwdData instance held here.
 */
package com.valsato.help;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valsato.help.bean.FindPwdData;
import com.valsato.help.fragment.BaseFragment;
import com.valsato.help.fragment.FindPwdFragment1;
import com.valsato.help.fragment.FindPwdFragment2;
import com.valsato.help.fragment.FindPwdFragment3;
import com.valsato.help.impl.BackHandledInterface;
import com.valsato.help.impl.FragmentLitener;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_find_pass)
public class FindPwdActivity extends BaseActivity implements FragmentLitener,BackHandledInterface {

    private FragmentManager fragmentManager;

    /**
     * Lives as long as the activity and is not saved, so anything the steps store here is lost
     * when the activity is recreated.
     */
    public FindPwdData data = new FindPwdData();

    private FindPwdFragment1 findPwdFragment1;
    private FindPwdFragment2 findPwdFragment2;
    private FindPwdFragment3 findPwdFragment3;

    /**
     * Stays null until a fragment calls setSelectedFragment; while null, back presses skip
     * straight to the back-stack check.
     */
    private BaseFragment currentFargment;

    @Override
    public void onBackPressed() {
        // An empty if-branch means the selected fragment consumed the back press, so nothing else
        // happens.
        if (currentFargment != null && currentFargment.onBackPressed()) {
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragment is restored: data is not saved, so a recreated screen starts at step one.
        super.onCreate(null);

        // All three steps are created once, up front, so moving back and forth re-shows the same
        // instances and keeps their view state instead of rebuilding them.
        findPwdFragment1 = new FindPwdFragment1();
        findPwdFragment2 = new FindPwdFragment2();
        findPwdFragment3 = new FindPwdFragment3();

        fragmentManager = getSupportFragmentManager();

        //开启事务添加第一个fragment
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only step one is added now; steps two and three are added lazily the first time
        // changeFragment reaches them, under the tags "fm2" and "fm3".
        transaction.add(R.id.fl_find_pwd_fragment,findPwdFragment1,"fm1");
        transaction.commit();
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        this.currentFargment = selectedFragment;
    }

    @Override
    public void changeFragment(String target,boolean isRight) {
        // Public entry point for the fragments; it forwards to the private switch so the
        // tag-to-step mapping stays in one place.
        changFragment(target,isRight);
    }

    /***
     * 管理Fragment页面的切换
     * @param target // 当前Fragment页面的tag
     * @param isRight // 是否前往下一页
     */
    private void changFragment(String target,boolean isRight){
        // Tags the switch does not list fall through with no effect, so a fragment must pass
        // exactly "fm1", "fm2" or "fm3".
        switch (target){
            case "fm1":
                if(isRight){
                    changeFragment(findPwdFragment2,"fm2");
                }else{
                    finish();
                }
                break;
            case "fm2":
                if(isRight){
                    changeFragment(findPwdFragment3,"fm3");
                }else{
                    changeFragment(findPwdFragment1,"fm1");
                }
                break;
            case "fm3":
                if(isRight){
                    finish();
                }else{
                    changeFragment(findPwdFragment2,"fm2");
                }
                break;
        }
    }

    /***
     * 显示需要被显示到UI上的Fragment页面
     * @param fragment // 目标页面
     * @param tag // 目标页面的tag
     */
    private void changeFragment(Fragment fragment, String tag){
        // One transaction both hides the current step and shows the target, so the two changes are
        // committed together.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragment(transaction);

        // Adding an already-added fragment again would fail, so an existing step is only shown; a
        // new one is added under its tag and then shown.
        if(fragment.isAdded()){
            transaction.show(fragment);
            transaction.commit();
        }else {
            transaction.add(R.id.fl_find_pwd_fragment,fragment,tag);
            transaction.show(fragment);
            transaction.commit();
        }
    }

    /***
     * 隐藏所有Fragment页面
     * @param transaction // 当前事务
     */
    private void hideAllFragment(FragmentTransaction transaction){
        // Only fragments that are visible right now are hidden, so steps that were never added are
        // left alone.
        if(findPwdFragment1.isVisible()){
            transaction.hide(findPwdFragment1);
        }
        if(findPwdFragment2.isVisible()){
            transaction.hide(findPwdFragment2);
        }
        if(findPwdFragment3.isVisible()){
            transaction.hide(findPwdFragment3);
        }
    }
}
