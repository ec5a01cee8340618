/*
 * Checks MainActivity's first screen under default settings: titles carry the Gy unit, the α/β
 * spinners start on 10 and 3, and the α/β fields hold the same values as their spinners.
 */
package com.norrario.mathias.rtcalc;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.norrario.mathias.lqcalc.R;

import org.junit.Test;

public class MainScreenTest extends MainActivityCase {

    @Test
    public void mainScreenOpensWithUnitTitlesAndDefaultAlfaBeta() {
        open();
        assertEquals("Fraction dose (Gy)", text(R.id.FractiondoseTitle));
        assertEquals("Total dose (Gy)", text(R.id.title_Totaldose));
        assertEquals("EQD2 Gy", text(R.id.eqd22));
        assertEquals("BED Gy", text(R.id.bed1));
        Spinner spinner1 = (Spinner) activity.findViewById(R.id.abspinner1);
        Spinner spinner2 = (Spinner) activity.findViewById(R.id.abspinner2);
        assertEquals("10", spinner1.getSelectedItem().toString());
        assertEquals("3", spinner2.getSelectedItem().toString());
        assertEquals("10", text(R.id.ab1));
        assertEquals("3", text(R.id.ab2));
    }
}
