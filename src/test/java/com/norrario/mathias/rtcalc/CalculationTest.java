/*
 * Checks the calculation path of MainActivity: doses typed into up to three sets, results filled
 * in by the Calculate button or by ticking a set, and sums over the ticked sets. Each test opens a
 * fresh activity, types and clicks as a user would, then compares the shown strings, so the
 * expected values also pin rounding and decimal formatting. The numbers fit the linear-quadratic
 * forms EQD2 = D(d + α/β)/(2 + α/β) and BED = D(1 + d/(α/β)), with the default α/β of 10 and 3.
 */
package com.norrario.mathias.rtcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.CheckBox;

import com.norrario.mathias.lqcalc.R;

import org.junit.Test;

public class CalculationTest extends MainActivityCase {

    /**
     * Compares the six sum fields in a fixed order: fraction number, total dose, EQD2 for each
     * α/β, then BED for each; an empty string means that sum is blank, and callers must pass all
     * six values.
     */
    private void assertSums(String... sums) {
        int[] ids = {R.id.fractionnumbersum, R.id.totaldoseSum, R.id.resultab1eqd2Sum, R.id.resultab2eqd2Sum, R.id.bed1sum, R.id.bed2Sum};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(sums[i], text(ids[i]));
        }
    }

    /**
     * Set 1 is 2 Gy × 25 and set 2 is 3 Gy × 10, so their total doses are 50 and 30 Gy.
     */
    private void openAndTypeTwoSets() {
        open();
        type(R.id.Fractiondose1, "2");
        type(R.id.fractionnumber1, "25");
        type(R.id.Fractiondose2, "3");
        type(R.id.fractionnumber2, "10");
    }

    @Test
    public void calculateFillsTheSetsAndSumsTheTickedOnes() {
        openAndTypeTwoSets();
        ((CheckBox) view(R.id.checkBox1)).setChecked(true);
        ((CheckBox) view(R.id.checkBox2)).setChecked(true);
        click(R.id.b_calceqd2);

        // Set 1 with D = 2 × 25 = 50: EQD2 at α/β 10 is 50 × 12/12 = 50.0, BED is 50 × 1.2 = 60.0,
        // and at α/β 3 BED is 50 × 5/3 = 83.3; total dose has no decimal, biological doses have
        // one.
        assertEquals("50", text(R.id.eqd2_totaldose1));
        assertEquals("50.0", text(R.id.resultab1eqd21));
        assertEquals("50.0", text(R.id.resultab2eqd21));
        assertEquals("60.0", text(R.id.bed1c1));
        assertEquals("83.3", text(R.id.bed2c1));
        // Set 2 with D = 30: EQD2 is 30 × 13/12 = 32.5 at α/β 10 and 30 × 6/5 = 36.0 at α/β 3.
        assertEquals("32.5", text(R.id.resultab1eqd22));
        assertEquals("36.0", text(R.id.resultab2eqd22));
        // A computed field is locked so it can't be typed over.
        assertFalse(view(R.id.bed1c1).isEnabled());
        // The sums add the ticked sets: 25 + 10 = 35 fractions, 60.0 + 39.0 = 99.0 BED.
        assertSums("35", "80", "82.5", "86.0", "99.0", "143.3");
    }

    @Test
    public void untickingASetTakesItOutOfTheSums() {
        openAndTypeTwoSets();
        // Each checkbox click updates the sums at once, without pressing Calculate: after tick,
        // tick, untick only set 2 is summed, and with none ticked every sum is blank.
        click(R.id.checkBox1);
        click(R.id.checkBox2);
        click(R.id.checkBox1);
        assertSums("10", "30", "32.5", "36.0", "39.0", "60.0");
        click(R.id.checkBox2);
        assertSums("", "", "", "", "", "");
    }

    @Test
    public void everyPairGivesTheRest() {
        open();
        // Any two known values of a set give the rest. Set 1: EQD2 60 at α/β 10 with d = 2 gives D
        // = 60 and n = 30. Set 2: BED 60 with n = 5 solves 5d(1 + d/10) = 60, so d ≈ 7.04. Set 3:
        // D = 30 over 10 fractions gives d = 3 and BED 39.0.
        type(R.id.resultab1eqd21, "60");
        type(R.id.Fractiondose1, "2");
        type(R.id.bed1c2, "60");
        type(R.id.fractionnumber2, "5");
        type(R.id.eqd2_totaldose3, "30");
        type(R.id.fractionnumber3, "10");
        click(R.id.b_calceqd2);
        assertEquals("30", text(R.id.fractionnumber1));
        assertEquals("60", text(R.id.eqd2_totaldose1));
        assertEquals("60.0", text(R.id.resultab1eqd21));
        assertEquals("7.04", text(R.id.Fractiondose2));
        assertEquals("60.0", text(R.id.bed1c2));
        assertEquals("3", text(R.id.Fractiondose3));
        assertEquals("39.0", text(R.id.bed1c3));

        click(R.id.clearAllButton);
        // d with the total dose, and a BED of the second alpha/beta (3) with d
        type(R.id.Fractiondose1, "2");
        type(R.id.eqd2_totaldose1, "50");
        type(R.id.bed2c2, "60");
        type(R.id.Fractiondose2, "3");
        click(R.id.b_calceqd2);
        // 2 Gy into 50 Gy is 25 fractions; BED 60 at α/β 3 with d = 3 gives D = 60/2 = 30, so 10
        // fractions and EQD2 32.5.
        assertEquals("25", text(R.id.fractionnumber1));
        assertEquals("83.3", text(R.id.bed2c1));
        assertEquals("10", text(R.id.fractionnumber2));
        assertEquals("30", text(R.id.eqd2_totaldose2));
        assertEquals("32.5", text(R.id.resultab1eqd22));
    }

    @Test
    public void centiGrayEntriesGiveCentiGrayResults() {
        // Set before open so the activity starts in cGy. The α/β of 10 then works as 1000 cGy: 200
        // × 25 = 5000 and BED 5000 × (1 + 200/1000) = 6000, both shown without decimals.
        setPreference("doseUnits", false);
        open();
        assertEquals("Fraction dose (cGy)", text(R.id.FractiondoseTitle));
        type(R.id.Fractiondose2, "900");
        // 900 cGy is 9 Gy, so it gets the same recommended-limit warning as in Gy, worded in cGy.
        assertEquals("Fraction dose above the recommended 800 cGy", view(R.id.Fractiondose2).getError().toString());
        type(R.id.Fractiondose1, "200");
        type(R.id.fractionnumber1, "25");
        click(R.id.b_calceqd2);
        assertEquals("5000", text(R.id.eqd2_totaldose1));
        assertEquals("6000", text(R.id.bed1c1));
        assertEquals("5000", text(R.id.resultab1eqd21));
    }

    @Test
    public void noSecondAlfaBetaLeavesItsColumnEmpty() {
        open();
        // Position 0 of the second spinner means no second α/β: its column and sums stay blank and
        // the empty field is not marked as an error, while ticking the set alone computes the
        // first column.
        select(R.id.abspinner2, 0);
        type(R.id.Fractiondose1, "2");
        type(R.id.fractionnumber1, "25");
        click(R.id.checkBox1);
        assertEquals("60.0", text(R.id.bed1c1));
        assertEquals("", text(R.id.resultab2eqd21));
        assertEquals("", text(R.id.bed2c1));
        assertSums("25", "50", "50.0", "", "60.0", "");
        assertNull(view(R.id.ab2).getError());
    }

    @Test
    public void alfaBetaOutsideItsRangeIsMarked() {
        open();
        // Position 0 of the first spinner is a typed α/β, here emptied. While the first α/β is
        // invalid nothing is computed; once it is valid, only the invalid second column is
        // skipped.
        select(R.id.abspinner1, 0);
        type(R.id.ab1, "");
        type(R.id.Fractiondose1, "2");
        type(R.id.fractionnumber1, "25");
        click(R.id.b_calceqd2);
        assertNotNull(view(R.id.ab1).getError());
        assertEquals("", text(R.id.eqd2_totaldose1));

        // 45 is refused too; ab2 at 0 is also invalid, but the first α/β's error already blocks
        // every result.
        type(R.id.ab1, "45");
        select(R.id.abspinner2, 1);
        type(R.id.ab2, "0");
        click(R.id.b_calceqd2);
        assertNotNull(view(R.id.ab1).getError());
        assertEquals("", text(R.id.eqd2_totaldose1));

        type(R.id.ab1, "10");
        click(R.id.b_calceqd2);
        assertNull(view(R.id.ab1).getError());
        assertNotNull(view(R.id.ab2).getError());
        assertEquals("60.0", text(R.id.bed1c1));
        assertEquals("", text(R.id.bed2c1));
    }

    // Sums a set, then edits its fraction dose: its results and the sums go
    private void sumThenEdit(int dose, int number, int checkBox, int total, String fractionSum) {
        type(dose, "3");
        type(number, "10");
        click(checkBox);
        // For set 3 the fraction sum is 20, since set 2 is still ticked from the first call and
        // adds its 10 fractions.
        assertEquals(fractionSum, text(R.id.fractionnumbersum));
        type(dose, "4");
        assertEquals("", text(R.id.fractionnumbersum));
        assertEquals("", text(total));
    }

    @Test
    public void editingASummedSetClearsTheSums() {
        open();
        sumThenEdit(R.id.Fractiondose2, R.id.fractionnumber2, R.id.checkBox2, R.id.eqd2_totaldose2, "10");
        sumThenEdit(R.id.Fractiondose3, R.id.fractionnumber3, R.id.checkBox3, R.id.eqd2_totaldose3, "20");
    }
}
