/*
 * Starts the xUtils framework on every launch, then runs the SDK setup only when the stored user
 * agreement flag is true. The flag defaults to false, so a fresh install skips that setup.
 */
package com.valsato.help.app;

import android.app.Application;

import com.valsato.help.common.utils.LocalDataUtils;
import com.valsato.help.common.utils.SdkInitManager;

import org.xutils.x;

public class EyeApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);

        boolean hasAgreed = LocalDataUtils.getBoolean(
                this,
                "user_agreement_agreed",
                false
        );

        if (hasAgreed) {
            SdkInitManager.getInstance().initAfterConsent(this);
        }
    }
}
