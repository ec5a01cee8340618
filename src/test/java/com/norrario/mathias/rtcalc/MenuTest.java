/*
 * Checks MainActivity's options menu: About and Disclaimer each show a dialog with their text, and
 * Help starts helpActivity, whose own screen is then built and read.
 */
package com.norrario.mathias.rtcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.norrario.mathias.lqcalc.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MenuTest extends MainActivityCase {

    /**
     * Opens the activity, picks the menu item and returns the message of the newest dialog, which
     * must be showing; android.R.id.message is the view where an AlertDialog puts its message.
     */
    private String dialogMessage(int menuItem) {
        open();
        shadowOf(activity).clickMenuItem(menuItem);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAndWhatItComputes() {
        String message = dialogMessage(R.id.about_eqd2);
        assertTrue(message.contains("Version 1.0"));
        assertTrue(message.contains("linear-quadratic"));
    }

    @Test
    public void disclaimerShowsTheDisclaimer() {
        assertTrue(dialogMessage(R.id.disclaimer).contains("not to make one"));
    }

    @Test
    public void helpOpensTheHelpScreen() {
        open();
        shadowOf(activity).clickMenuItem(R.id.help);
        // The started intent is only recorded, so the help screen is built from it here to check
        // its text.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(helpActivity.class.getName(), intent.getComponent().getClassName());
        helpActivity help = Robolectric.buildActivity(helpActivity.class, intent).setup().get();
        String text = ((TextView) help.findViewById(R.id.helpText)).getText().toString();
        assertTrue(text.contains("press Calculate"));
    }
}
