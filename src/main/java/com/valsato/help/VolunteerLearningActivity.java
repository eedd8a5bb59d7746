/*
 * Shows the volunteer learning page, and its back text view simply closes the screen.
 */
package com.valsato.help;

import android.os.Bundle;
import android.view.View;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 志愿者学习小节
 */
@ContentView(R.layout.activity_volunteer_learning)
public class VolunteerLearningActivity extends BaseActivity
{
    @Event(R.id.tv_activity_volunteer_learning_back)
    private void back(View v)
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
