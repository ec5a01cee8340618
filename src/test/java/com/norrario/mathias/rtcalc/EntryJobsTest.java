/*
 * Checks how MainActivity reacts to single edits: α/β spinner choices, input filters and range
 * warnings, the locking of fields a set can compute, and clearing one set or all. The shared setup
 * ticks two sets so each test starts from filled results and sums and can see what an action
 * removes.
 */
package com.norrario.mathias.rtcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.norrario.mathias.lqcalc.R;

import org.junit.Test;

public class EntryJobsTest extends MainActivityCase {

    /**
     * Set 1 is 10 Gy × 5, above the advised 8 Gy, and set 2 is 3 Gy × 10; ticking both fills their
     * results and the sums without pressing Calculate.
     */
    private void calculateSummedSets() {
        type(R.id.Fractiondose1, "10");
        type(R.id.fractionnumber1, "5");
        type(R.id.Fractiondose2, "3");
        type(R.id.fractionnumber2, "10");
        click(R.id.checkBox1);
        click(R.id.checkBox2);
    }

    @Test
    public void alfaBetaChoiceFillsTheFieldAndClearsItsColumn() {
        open();
        calculateSummedSets();
        // Position 15 of the first spinner is the value 12: it goes into the hidden ab1 field and
        // the column headings, and every result for that α/β, per set and summed, is cleared while
        // the second α/β's results stay.
        select(R.id.abspinner1, 15);
        assertEquals("12", text(R.id.ab1));
        assertEquals(View.INVISIBLE, view(R.id.ab1).getVisibility());
        assertEquals("12", text(R.id.eqd21_sub));
        assertEquals("12", text(R.id.bed1_alfabeta));
        assertEquals("", text(R.id.resultab1eqd22));
        assertEquals("", text(R.id.bed1c1));
        assertEquals("", text(R.id.bed1sum));
        assertEquals("36.0", text(R.id.resultab2eqd22));

        // Position 0 turns the field back to typed entry, so it shows again.
        select(R.id.abspinner1, 0);
        assertEquals(View.VISIBLE, view(R.id.ab1).getVisibility());

        // Choosing no second α/β empties and hides its field and blanks its heading, results and
        // sum.
        select(R.id.abspinner2, 0);
        assertEquals("", text(R.id.ab2));
        assertEquals("", text(R.id.eqd22_alfabeta));
        assertEquals("", text(R.id.resultab2eqd22));
        assertEquals("", text(R.id.resultab2eqd2Sum));
        assertEquals(View.INVISIBLE, view(R.id.ab2).getVisibility());
        select(R.id.abspinner2, 1);
        assertEquals(View.VISIBLE, view(R.id.ab2).getVisibility());
    }

    @Test
    public void inputsAreFilteredCheckedAndLockTheEmptyFields() {
        open();
        // Filters cap what can be typed: a fifth character after 1234 or after 1.23 is refused,
        // and a fraction number with a decimal is refused whole, leaving the field empty.
        type(R.id.Fractiondose1, "1234");
        view(R.id.Fractiondose1).append("5");
        assertEquals("1234", text(R.id.Fractiondose1));
        type(R.id.Fractiondose1, "1.23");
        view(R.id.Fractiondose1).append("4");
        assertEquals("1.23", text(R.id.Fractiondose1));
        type(R.id.fractionnumber2, "2.5");
        assertEquals("", text(R.id.fractionnumber2));

        // Fraction doses are checked in bands: above 20 Gy, above the advised 8 Gy and below 1 Gy
        // each give their own error, and 2 Gy gives none.
        type(R.id.Fractiondose1, "25");
        assertEquals("Fraction dose above 20 Gy", view(R.id.Fractiondose1).getError().toString());
        type(R.id.Fractiondose1, "10");
        assertEquals("Fraction dose above the recommended 8 Gy", view(R.id.Fractiondose1).getError().toString());
        type(R.id.Fractiondose1, "0.5");
        assertEquals("Fraction dose below 1 Gy", view(R.id.Fractiondose1).getError().toString());

        type(R.id.Fractiondose1, "2");
        assertNull(view(R.id.Fractiondose1).getError());
        // With d and n both known, fields the set will compute are disabled; emptying d unlocks
        // them again.
        type(R.id.fractionnumber1, "25");
        assertFalse(view(R.id.eqd2_totaldose1).isEnabled());
        assertFalse(view(R.id.bed2c1).isEnabled());
        type(R.id.Fractiondose1, "");
        assertTrue(view(R.id.eqd2_totaldose1).isEnabled());
        assertTrue(view(R.id.bed2c1).isEnabled());
    }

    @Test
    public void clearingASetEmptiesAndUnlocksItAndResums() {
        open();
        calculateSummedSets();
        // The 10 Gy dose of set 1 carries the warning set while typing.
        assertEquals("Fraction dose above the recommended 8 Gy", view(R.id.Fractiondose1).getError().toString());
        // Clearing set 1 empties it, drops its warning, unlocks it and re-sums what is still
        // ticked: set 2 alone, 10 fractions and BED 39.0.
        click(R.id.b_cleareqd21);
        assertEquals("", text(R.id.Fractiondose1));
        assertEquals("", text(R.id.bed1c1));
        assertNull(view(R.id.Fractiondose1).getError());
        assertTrue(view(R.id.bed1c1).isEnabled());
        assertEquals("10", text(R.id.fractionnumbersum));
        assertEquals("39.0", text(R.id.bed1sum));
    }

    @Test
    public void clearAllEmptiesEverySetAndTheSums() {
        open();
        calculateSummedSets();
        type(R.id.Fractiondose3, "2");
        type(R.id.fractionnumber3, "5");
        // With default settings clear all acts at once, with no confirmation dialog; set 3, typed
        // but not ticked, is emptied too.
        click(R.id.clearAllButton);
        int[] ids = {R.id.Fractiondose1, R.id.bed2c1, R.id.fractionnumber2, R.id.resultab1eqd22, R.id.Fractiondose3,
                R.id.fractionnumber3, R.id.fractionnumbersum, R.id.totaldoseSum, R.id.bed2Sum};
        for (int id : ids) {
            assertEquals("", text(id));
        }
    }
}
