/*
 * Checks under Robolectric that AutoDownloadSettingsHelper's setters stay in the instance until
 * saveChanges, after which a fresh helper on the same context reads them back. It also checks that
 * a saved maximum space below MIN_USED_SPACE is raised to that minimum on load.
 */
package com.cyvalor.eunited.downloadModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoDownloadSettingsHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsOutliveTheHelperOnlyOnceSaved() {
        AutoDownloadSettingsHelper helper = new AutoDownloadSettingsHelper(context);
        helper.setAutoDownloadFlag(true);
        helper.setMorningHour(7);
        // A second helper still reads the default false because nothing has been saved yet.
        assertEquals(false, new AutoDownloadSettingsHelper(context).getAutoDownloadFlag());

        helper.saveChanges();
        AutoDownloadSettingsHelper reloaded = new AutoDownloadSettingsHelper(context);
        assertTrue(reloaded.getAutoDownloadFlag());
        assertEquals(7, reloaded.getMorningHour());
    }

    @Test
    public void spaceBelowTheMinimumIsRaisedOnLoad() {
        AutoDownloadSettingsHelper helper = new AutoDownloadSettingsHelper(context);
        helper.setMaxUsedSpace(50);
        helper.saveChanges();
        // 50 is stored below the minimum, yet a reloaded helper reports MIN_USED_SPACE.
        assertEquals(AutoDownloadSettingsHelper.MIN_USED_SPACE, new AutoDownloadSettingsHelper(context).getMaxUsedSpace());
    }
}
