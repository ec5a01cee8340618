/*
 * Checks the settings round trip: Settings is opened from MainActivity's menu, a preference is
 * changed there, and MainActivity is brought back to show the effect. Changes go to the default
 * shared preferences, so they show once MainActivity resumes.
 */
package com.norrario.mathias.rtcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;

import com.norrario.mathias.lqcalc.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends MainActivityCase {

    // Opens Settings from the menu, as a user does
    private PreferenceFragment openSettings() {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Calculates set 1 (2 Gy × 25), then stops MainActivity, changes a checkbox preference in the
     * settings fragment and resumes MainActivity, in the lifecycle order of leaving for Settings
     * and coming back; the last idle lets work posted on resume run.
     */
    private void calculateSet1AndChange(String key, boolean value) {
        open();
        type(R.id.Fractiondose1, "2");
        type(R.id.fractionnumber1, "25");
        click(R.id.b_calceqd2);
        controller.pause().stop();
        ((CheckBoxPreference) openSettings().findPreference(key)).setChecked(value);
        controller.restart().resume();
        idle();
    }

    @Test
    public void settingsListsEveryPreference() {
        open();
        PreferenceFragment fragment = openSettings();
        // Each key must exist in the preference XML with a title, else findPreference returns null
        // and the loop throws; the first α/β default then reads as 10 from shared preferences.
        for (String key : new String[]{"doseUnits", "biodosedec", "biodosetrailzero", "alertclearall", "fracDec", "alfabeta1def", "alfabeta2def"}) {
            assertNotNull(key, fragment.findPreference(key).getTitle());
        }
        assertEquals("10", fragment.getPreferenceManager().getSharedPreferences().getString("alfabeta1def", null));
    }

    @Test
    public void clearAllAsksFirstWhenConfirmationIsOn() {
        setPreference("alertclearall", true);
        open();
        type(R.id.Fractiondose1, "2");
        type(R.id.fractionnumber1, "25");
        click(R.id.clearAllButton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Negative keeps every entry; on the second click the positive button clears them.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("2", text(R.id.Fractiondose1));

        click(R.id.clearAllButton);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", text(R.id.Fractiondose1));
        assertEquals("", text(R.id.fractionnumber1));
    }

    @Test
    public void switchingToCentiGrayClearsTheFields() {
        // Switching to cGy clears all entries and results rather than converting them, and the
        // titles change to cGy.
        calculateSet1AndChange("doseUnits", false);
        assertEquals("Fraction dose (cGy)", text(R.id.FractiondoseTitle));
        assertEquals("BED cGy", text(R.id.bed2));
        assertEquals("", text(R.id.Fractiondose1));
        assertEquals("", text(R.id.bed1c1));
        assertEquals("Settings changed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoBioDoseDecimalsRecalculateTheResults() {
        // With two decimals the shown results are recalculated at once: 50.00 and 83.33 for the 2
        // Gy × 25 set.
        calculateSet1AndChange("biodosedec", true);
        assertEquals("50.00", text(R.id.resultab1eqd21));
        assertEquals("83.33", text(R.id.bed2c1));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("recalculated"));
    }
}
