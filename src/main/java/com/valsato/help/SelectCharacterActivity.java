/*
 * Three buttons each open a confirmation dialog tied to one character code (1, 2 or 3). Confirming
 * starts RegisterActivity with that code as the "character" extra and closes this screen;
 * cancelling only dismisses the dialog.
 */
package com.valsato.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valsato.help.view.NormalDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * Lets the user pick the character to register as: 1 blind, 2 volunteer, 3 friend
 */
@ContentView(R.layout.activity_select_character)
public class SelectCharacterActivity extends BaseActivity {

    /**
     * Set in onCreate; the dialog's confirm listener uses it to build the registration intent.
     */
    private Context mContext;

    @Event(R.id.btn_select_character_blind)
    private void blineBtnClick(View view) {
        showDialog("\u60a8\u662f\u5426\u786e\u8ba4\u8981\u6ce8\u518c\u4e3a\u89c6\u969c\u8005", 1);
    }

    @Event(R.id.btn_select_character_friend)
    private void friendBtnClick(View view) {
        showDialog("\u60a8\u662f\u5426\u786e\u8ba4\u8981\u6ce8\u518c\u4e3a\u4eb2\u53cb", 3);
    }

    /**
     * Asks for confirmation, then opens registration for the given character
     */
    private void showDialog(String content, final int character) {
        // A new dialog is built on each tap. The left button confirms and the right one cancels.
        final NormalDialog normalDialog = new NormalDialog(this);
        normalDialog.hideTitle(true);
        normalDialog.setContent(content);
        normalDialog.setDoubleBtnLeftText("\u786e\u8ba4");
        normalDialog.setDoubleBtnRightText("\u53d6\u6d88");
        normalDialog.setDoubleBtnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RegisterActivity.class);
                // RegisterActivity reads this extra, falling back to 1 when absent, and sends it
                // to the server as the account type.
                intent.putExtra("character", character);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so going back from
                // registration does not return here.
                finish();
                // Dismissed explicitly so the dialog window is not left attached to the finishing
                // activity.
                normalDialog.dismiss();
            }
        });
        normalDialog.setDoubleBtnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalDialog.dismiss();
            }
        });
        normalDialog.show();
    }

    @Event(R.id.btn_select_character_volunteer)
    private void volunteerBtnClick(View view) {
        showDialog("\u60a8\u662f\u5426\u786e\u8ba4\u8981\u6ce8\u518c\u4e3a\u5fd7\u613f\u8005", 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
    }
}
