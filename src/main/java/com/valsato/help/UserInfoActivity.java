/*
 * Shows the signed-in user's role, nickname and phone number, all read from values stored at
 * sign-in. The nickname row opens UpdateNameActivity. onResume reloads the nickname so an edit
 * made there appears on return.
 */
package com.valsato.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valsato.help.common.utils.LocalDataUtils;
import com.valsato.help.view.UserInfoItem;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity {

    @ViewInject(R.id.uii_user_info_character)
    private UserInfoItem characterView;
    @ViewInject(R.id.uii_user_info_nickname)
    private UserInfoItem nicknameView;
    @ViewInject(R.id.uii_user_info_phone)
    private UserInfoItem phoneView;

    @Event(R.id.rl_user_info_back)
    private void back(View view) {
        finish();
    }

    @Event(R.id.rl_user_info_nick)
    private void toUpdateName(View view) {
        startActivity(new Intent(this, UpdateNameActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int character = LocalDataUtils.getInt(this, "character");
        String nickName = LocalDataUtils.getString(this, "nickname");
        String phone = LocalDataUtils.getString(this, "phone_no");

        // Only character 1 gets the visually impaired label. Every other value, including 3, shows
        // the volunteer label.
        characterView.setContent(character == 1 ? "视障者" : "志愿者");
        nicknameView.setContent(nickName);
        // Mask the middle four digits of the phone number
        String newPhone = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        phoneView.setContent(newPhone);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onCreate on first display as well, so the nickname is set twice then.
        String nickName = LocalDataUtils.getString(this, "nickname");
        nicknameView.setContent(nickName);
    }
}
