/*
 * Lets a user who signed in through a third party, with no account bound to it, choose how to
 * continue. Each button calls toBind with its type, 0 to bind, 1 for blind or 2 for volunteer.
 * toBind copies this screen's extras to ThreePartBindActivity, adds the type and closes this
 * screen.
 */
package com.valsato.help;

import android.content.Intent;
import android.view.View;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * After a third-party sign-in that no account is bound to: bind an existing account (type 0) or
 * register as blind (1) or volunteer (2). The platform extras are passed on to
 * ThreePartBindActivity with three_part_type.
 */
@ContentView(R.layout.activity_bind_select_character)
public class BindSelectCharacterActivity extends BaseActivity {

    @Event(R.id.btn_bind_select_character_bind)
    private void bindClick(View view) {
        toBind(0);
    }

    @Event(R.id.btn_bind_select_character_blind)
    private void blindClick(View view) {
        toBind(1);
    }

    @Event(R.id.btn_bind_select_character_volunteer)
    private void volunteerClick(View view) {
        toBind(2);
    }

    private void toBind(int type) {
        Intent intent = new Intent(this, ThreePartBindActivity.class);
        // The platform data from the sign-in is copied whole, so the next screen reads the same
        // keys this screen was opened with.
        intent.putExtras(getIntent().getExtras());
        intent.putExtra("three_part_type", type);
        startActivity(intent);
        // Finishing means Back from the bind screen skips this chooser.
        finish();
    }
}
