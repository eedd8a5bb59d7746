/*
 * Third and last screen of the validation flow: its finish button and the back key both pass this
 * fragment's tag to the host ValidateActivity, with true for forward and false for back, and the
 * activity decides what to show next.
 */
package com.valsato.help.fragment;

import android.content.Context;
import android.view.View;

import com.valsato.help.R;
import com.valsato.help.ValidateActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/*
* 验证流程的第3个界面。
*/

@ContentView(R.layout.fragment_validate_3)
public class ValidateFragment3 extends BaseFragment {

    private ValidateActivity validateActivity;

    @Event(R.id.btn_validate_finish)
    private void toNextFragment(final View view) {
        // validateActivity is set in onAttach, so this handler depends on the fragment being
        // attached.
        String currentTag = ValidateFragment3.this.getTag();
        validateActivity.changeFragment(currentTag, true);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        validateActivity = (ValidateActivity) getActivity();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells the caller the back press was handled here.
        String currentTag = ValidateFragment3.this.getTag();
        validateActivity.changeFragment(currentTag, false);
        return true;
    }
}
