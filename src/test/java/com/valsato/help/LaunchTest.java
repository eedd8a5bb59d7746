package com.valsato.help;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTestBase {

    @Test
    public void launcherWithoutTokenOpensLogin() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertEquals(WelcomeActivity.class.getName(), launcher.activityInfo.name);

        open(main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void acceptedTokenOpensTheRolesHome() throws Exception {
        loggedIn("13800000002", 2);
        launch(WelcomeActivity.class);
        assertEquals(VolunteerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
