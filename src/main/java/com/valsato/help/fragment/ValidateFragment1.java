/*
 * First page of the validation flow; the next button and the back press simply ask
 * ValidateActivity to move forward or back from this fragment's tag, with no input or request.
 */
package com.valsato.help.fragment;

import android.content.Context;
import android.view.View;


import com.valsato.help.R;
import com.valsato.help.ValidateActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.fragment_validate_1)
public class ValidateFragment1 extends BaseFragment{
    private ValidateActivity validateActivity;

    @Event(R.id.v_validate_1_next_btn)
    private void toNextFragment(View view){
        String curTag=getTag();
        validateActivity.changeFragment(curTag,true);
    }


    @Override
    public boolean onBackPressed() {
        String curTag=getTag();
        validateActivity.changeFragment(curTag,false);
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be ValidateActivity, or the cast throws ClassCastException.
        validateActivity=(ValidateActivity) getActivity();
    }
}
