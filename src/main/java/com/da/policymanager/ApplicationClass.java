/*
 * At process start, calls FontsOverride.setDefaultFont once for each of the DEFAULT, MONOSPACE,
 * SERIF and SANS_SERIF names, passing the same bundled font file for all four.
 */
package com.da.policymanager;

import android.app.Application;

import com.da.policymanager.utils.FontsOverride;

public class ApplicationClass extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FontsOverride.setDefaultFont(this, "DEFAULT", "sf-ui-text-regular.otf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "sf-ui-text-regular.otf");
        FontsOverride.setDefaultFont(this, "SERIF", "sf-ui-text-regular.otf");
        FontsOverride.setDefaultFont(this, "SANS_SERIF", "sf-ui-text-regular.otf");
    }
}
