/*
 * Runs a radiotherapy dose screen with three fraction sets of seven fields each (fraction dose,
 * fraction number, total dose, two EQD2 and two BED fields) and two alpha/beta inputs, each driven
 * by a preset spinner. onCreate loads the preferences into the static DoseState. It installs regex
 * input filters that read DoseState on every keystroke, and it wires text watchers that flag
 * out-of-range entries and disable a set's empty fields once the set holds the two values that
 * define it. The calculate button and the checkboxes go through calculateEqd2, which marks
 * unusable alpha/beta inputs and then calls recalculate. recalculate derives the missing values of
 * each set holding at least two numbers, writes all seven back, locks the set and sums the ticked
 * sets. onResume re-reads the preferences into DoseState and then does one of three things: it
 * resets everything when the dose unit changed, recalculates when the EQD2/BED display changed, or
 * only shows a toast.
 */
package com.norrario.mathias.rtcalc;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norrario.mathias.lqcalc.R;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Main activity for RTcalc
 */
public class MainActivity extends AppCompatActivity {


    /**
     * Thresholds in Gray, compared with entries already multiplied by unitFactor. The Integer
     * fields unbox to int, so maxFractionDose * unitMultiplier is integer arithmetic, e.g. 20 *
     * 100 = 2000 for a centiGray message.
     */
    private static class Limits {
        /**
         * Fraction counts above this are flagged, but only while the fraction number field has
         * focus, so counts written by recalculate raise no message.
         */
        private static final Integer maxFractionNumber = 100;
        /**
         * A fraction dose above this many Gy gets a message with the default error icon; the two
         * lower limits below use warningicon instead.
         */
        private static final Integer maxFractionDose = 20;
        /**
         * Fraction doses below this many Gy get a warning marked with warningicon.
         */
        private static final Integer minFractionDose = 1;
        /**
         * Fraction doses above this and up to maxFractionDose get a warning; above it, the total
         * dose message may also replace the fraction dose message.
         */
        private static final Integer maxRecommendedFractionDose = 8;
        /**
         * Shared by two checks: a typed total dose, and the product of fraction dose and fraction
         * number in the fraction watchers.
         */
        private static final Integer maxTotalDose = 200;
        /**
         * Upper bound in Gy for a typed EQD2, checked only on the field that has focus.
         */
        private static final Integer maxEqd2 = 300;
        /**
         * Upper bound in Gy for a typed BED, checked like maxEqd2.
         */
        private static final Integer maxBed = 500;
        /**
         * Inclusive upper bound for a usable alpha/beta in alfaBeta(); anything above it is
         * treated like an empty input.
         */
        private static final Double alfaBetaLimit = 40.0;
        /**
         * The one-half factor in the quadratic root that recalculate uses to get the fraction dose
         * from a BED.
         */
        private static final Double halfValue = 0.5;
    }

    //Settings derived from the user preferences
    /**
     * All fields are static, so they outlive activity recreation within the process and hold Java
     * defaults (0, 0.0, null, false) until onCreate assigns them.
     */
    private static class DoseState{
        /**
         * When true, Clear All asks through createClearAllDialog before resetting; copied from the
         * alertclearall preference in onCreate and onResume.
         */
        private static boolean clearAllAlerts;
        /**
         * Maximum decimals of the fraction number, both when typing (fractionFilter) and for
         * computed and summed counts; the position of the fracDec preference in fractionDecimals,
         * mapped to 0, 1 or 2.
         */
        private static int decimalIndex;
        /**
         * Starting position of the first alpha/beta spinner, found by matching the alfabeta1def
         * preference text against alfaBetaArray1; it keeps its last value, 0 on first load, if
         * nothing matches.
         */
        private static int alfaBeta1Index ;
        /**
         * Same for the second spinner and alfaBetaArrayNone, where position 0 means no second
         * alpha/beta.
         */
        private static int alfaBeta2Index;
        /**
         * Unit text appended to the column titles and to every limit message.
         */
        private static String unitLabel;
        /**
         * Maximum decimals for fraction and total dose, typed or computed: 2 in Gy, 0 in cGy.
         */
        private static int doseDecimals;
        /**
         * Integer digits allowed in fraction and total dose fields: 4 in Gy, so up to 9999, and 6
         * in cGy.
         */
        private static Integer doseMaxDigits;
        /**
         * Integer digits allowed in the EQD2, BED and fraction number fields: 5 in Gy, 7 in cGy.
         */
        private static Integer eqdMaxDigits;
        /**
         * Minimum decimals shown for EQD2 and BED, so trailing zeros appear; every assignment sets
         * it to bioDoseMode or to 0.
         */
        private static Integer bedTrailingDecimals; // 0, 1 or 2
        /**
         * Multiplies an entered value to get Gy: 1 in Gy, 0.01 in cGy, so 250 cGy becomes 2.5.
         * onResume also compares it with 1 and 0.01 to detect a unit switch.
         */
        private static double unitFactor;
        /**
         * Turns a Gy value back into display units, both for results and for the limits quoted in
         * messages: 1 or 100.
         */
        private static int unitMultiplier;
        /**
         * It is 0 in cGy, so EQD2 and BED are whole numbers there; it is the maximum decimals in
         * eqd2Filter and formatBioDose.
         */
        private static int bioDoseMode; // 1 = one decimal, 2 = two decimals
    }

    /**
     * Builds the screen state in order: finds the views, loads the preferences into DoseState,
     * then installs the filters, watchers and spinner listeners. Every listener closes over the
     * final locals declared here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Load the LAYOUT
        setContentView(R.layout.activity_main);

        // Find the toolbar view inside the activity layout
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Makes the toolbar the action bar, which onCreateOptionsMenu then fills from menu_main.
        setSupportActionBar(toolbar);

        // The seven fields of the first fraction set; the two groups that follow repeat them for
        // sets 2 and 3.
        final EditText fractiondosetext1 = (EditText) findViewById(R.id.Fractiondose1);
        final EditText fractionnumbertext1 = (EditText) findViewById(R.id.fractionnumber1);
        final EditText totaldosetext1 = (EditText) findViewById(R.id.eqd2_totaldose1);
        final EditText abtext11 = (EditText) findViewById(R.id.resultab1eqd21);
        final EditText abtext21 = (EditText) findViewById(R.id.resultab2eqd21);
        final EditText bed1text1 = (EditText) findViewById(R.id.bed1c1);
        final EditText bed2text1 = (EditText) findViewById(R.id.bed2c1);
        final EditText fractiondosetext2 = (EditText) findViewById(R.id.Fractiondose2);
        final EditText fractionnumbertext2 = (EditText) findViewById(R.id.fractionnumber2);
        final EditText totaldosetext2 = (EditText) findViewById(R.id.eqd2_totaldose2);
        final EditText abtext12 = (EditText) findViewById(R.id.resultab1eqd22);
        final EditText abtext22 = (EditText) findViewById(R.id.resultab2eqd22);
        final EditText bed1text2 = (EditText) findViewById(R.id.bed1c2);
        final EditText bed2text2 = (EditText) findViewById(R.id.bed2c2);
        final EditText fractiondosetext3 = (EditText) findViewById(R.id.Fractiondose3);
        final EditText fractionnumbertext3 = (EditText) findViewById(R.id.fractionnumber3);
        final EditText totaldosetext3 = (EditText) findViewById(R.id.eqd2_totaldose3);
        final EditText abtext13 = (EditText) findViewById(R.id.resultab1eqd23);
        final EditText abtext23 = (EditText) findViewById(R.id.resultab2eqd23);
        final EditText bed1text3 = (EditText) findViewById(R.id.bed1c3);
        final EditText bed2text3 = (EditText) findViewById(R.id.bed2c3);
        // The watchers rely on this order: indices 0 and 1 form the dose/number pair, and 2 to 6
        // are the total, EQD2 and BED fields, any one of which can stand in for one member of the
        // pair.
        final EditText[] editTextArray1 = {fractiondosetext1, fractionnumbertext1, totaldosetext1, abtext11, abtext21, bed1text1, bed2text1};
        final EditText[] editTextArray2 = {fractiondosetext2, fractionnumbertext2, totaldosetext2, abtext12, abtext22, bed1text2, bed2text2};
        final EditText[] editTextArray3 = {fractiondosetext3, fractionnumbertext3, totaldosetext3, abtext13, abtext23, bed1text3, bed2text3};

        // A ticked box adds its set to the sums, makes its fraction watcher clear the sums as
        // well, and picks the sum background in the reset and lock methods.
        final CheckBox checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
        final CheckBox checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
        final CheckBox checkBox3 = (CheckBox) findViewById(R.id.checkBox3);

        // Message prefixes are read once; each message then gets the limit, multiplied by
        // unitMultiplier, and unitLabel appended.
        final String maxRecommFractionDoseString = getString(R.string.w_max_recomm_fraction_dose);
        final String maxFractionDoseString = getString(R.string.w_max_fraction_dose);
        final String minFractionDoseString = getString(R.string.w_min_fraction_dose);
        final String maxFractionNrString = getString(R.string.w_max_fraction_nr);
        final String maxTotalDoseString = getString(R.string.w_max_total_dose);
        final String resTotalDoseTooHighString = getString(R.string.w_res_total_dose_to_high);
        final String maxEqd2String = getString(R.string.w_max_eqd2);
        final String maxBedString = getString(R.string.w_max_bed);

        // Marks warnings, as opposed to errors, in the fraction dose checks of all three sets.
        final Drawable warningicon = getResources().getDrawable(R.drawable.ic_warning_red);
        // setError with a custom icon needs the drawable's bounds set beforehand; here they are
        // its intrinsic size.
        warningicon.setBounds(0, 0, warningicon.getIntrinsicWidth(), warningicon.getIntrinsicHeight());

        // Select all content upon getting focus
        for (int i = 0; i < 7; i++) {
            // With select-all on focus, typing into a filled field replaces the whole value, and
            // the filters see that replacement as a single edit.
            editTextArray1[i].setSelectAllOnFocus(true);
            editTextArray2[i].setSelectAllOnFocus(true);
            editTextArray3[i].setSelectAllOnFocus(true);
        }


        // Indexed by spinner position. Spinner 1 uses alfaBetaPresets[position], where position 0
        // is the custom entry. Spinner 2 uses alfaBetaPresets[position - 1] because of its extra
        // leading entry. So alfaBetaArray1 may list at most 22 entries and alfaBetaArrayNone at
        // most 23, and their labels must follow this order.
        final double[] alfaBetaPresets = {0, 0.5,1,1.5,2,2.5,3,3.5,4,5,6,7,8,9,10,12,14,16,18,20,25,30};


        //noinspection SpellCheckingInspection
        final NumberFormat NF = NumberFormat.getInstance(Locale.US);

        // Custom alpha/beta inputs; each spinner shows its input only at the custom position and
        // otherwise writes a preset into it.
        final EditText abinput1 = (EditText) findViewById(R.id.ab1);
        final EditText abinput2 = (EditText) findViewById(R.id.ab2);
        // Select all content upon getting focus
        abinput1.setSelectAllOnFocus(true);
        // Same select-all behaviour for the second alpha/beta, whose filter also checks the whole
        // replacement.
        abinput2.setSelectAllOnFocus(true);

        // Column titles; onResume rewrites them with the same text pattern after a unit change.
        final TextView fd = (TextView) findViewById(R.id.FractiondoseTitle);
        final TextView td = (TextView) findViewById(R.id.title_Totaldose);
        final TextView eq1 = (TextView) findViewById(R.id.eqd21);
        final TextView eq2 = (TextView) findViewById(R.id.eqd22);
        final TextView b1 = (TextView) findViewById(R.id.bed1);
        final TextView b2 = (TextView) findViewById(R.id.bed2);

        // GET PREFERENCES

        //Get the default shared preference object  for preferenceFragment

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        //Make sure default values are used if values not already set in preferences
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        //Get the preference settings for doseUnits preferences
        //Default value for doseUnits is true which gives Gray as toggle on
        final boolean doseUnits = prefs.getBoolean("doseUnits", true);
        // True selects two decimals for EQD2 and BED, false one; the cGy branch ignores it.
        final boolean biodosedecimals = prefs.getBoolean("biodosedec", false);
        //Trailing zero setting for biological doses
        final boolean biodosedecimaltrailingzeroes = prefs.getBoolean("biodosetrailzero", true);
        //Alert setting for clearing all fields
        final boolean alertClearAll = prefs.getBoolean("alertclearall", false);

        // In cGy an entry of 250 becomes 2.5 Gy through unitFactor 0.01. Dose fields take whole
        // numbers of up to six digits, and EQD2 and BED are shown without decimals, so both
        // biological dose preferences are ignored.
        if (!doseUnits) {  //centiGray units
            DoseState.unitLabel = getString(R.string.centiGray);
            DoseState.doseDecimals = 0;
            DoseState.unitFactor = 0.01;
            DoseState.unitMultiplier = 100;
            DoseState.eqdMaxDigits = 7;
            DoseState.doseMaxDigits = 6;

            DoseState.bioDoseMode = 0;
            DoseState.bedTrailingDecimals = 0;

        } else {  //Default is Gray
            // In Gray, entries are already Gy and dose fields take up to four integer digits and
            // two decimals. The biological dose preferences then set the EQD2 and BED decimals.
            DoseState.unitLabel = getString(R.string.Gray);
            DoseState.doseDecimals = 2;
            DoseState.unitFactor = 1;
            DoseState.unitMultiplier = 1;
            DoseState.eqdMaxDigits = 5;
            DoseState.doseMaxDigits = 4;
            if (biodosedecimals) { //Two decimals for biological doses
                DoseState.bioDoseMode = 2;
            } else {  //One decimal for biological doses
                DoseState.bioDoseMode = 1;
            }
            // With trailing zeros the minimum decimals equal the maximum, so 60 Gy shows as 60.0
            // or 60.00; without them it shows as 60.
            if (biodosedecimaltrailingzeroes) {
                DoseState.bedTrailingDecimals = DoseState.bioDoseMode;
            } else {
                DoseState.bedTrailingDecimals = 0;
            }
        }

        //Add unit description behing dose strings 
        final String closingparentesis = getString(R.string.closing_parantesis);
        // The fraction and total dose titles get a closing bracket string after the unit, while
        // the EQD2 and BED titles get only the unit.
        fd.setText(getString(R.string.title_fraction_dose)+DoseState.unitLabel+closingparentesis);
        td.setText(getString(R.string.title_total_dose)+DoseState.unitLabel+closingparentesis);
        eq1.setText(getString(R.string.title_eqd2)+DoseState.unitLabel);
        eq2.setText(getString(R.string.title_eqd2)+DoseState.unitLabel);
        b1.setText(getString(R.string.title_bed)+DoseState.unitLabel);
        b2.setText(getString(R.string.title_bed)+DoseState.unitLabel);

        // Read by onclearAllClick to decide whether the confirmation dialog appears.
        DoseState.clearAllAlerts = alertClearAll;
        //Get more preferences

        final Resources res = getResources();
        // setDefaultValues above normally stores fracDec, so this default applies only when the
        // key is missing.
        final String defualtFractionDecimal = "@string/fractionoffractionval";
        String fracDec = prefs.getString("fracDec", defualtFractionDecimal);
        final String[] fractionDecNum = res.getStringArray(R.array.fractionDecimals);

        final int[] arrayValue= new int[] {0,1,2};

        // The matching position in fractionDecimals picks the decimals, 0, 1 or 2; if no entry
        // matches, decimalIndex keeps its earlier value.
        for (int i = 0; i < fractionDecNum.length; i++){
            if (fractionDecNum[i].equals(fracDec)){
                DoseState.decimalIndex = arrayValue[i];
                break;
            }
        }

        final String defaultAlfabeta1 = "@string/defaultalfabeta1val";
        String alfabeta1 = prefs.getString("alfabeta1def", defaultAlfabeta1);

        final String[] alfabeta1Array = res.getStringArray(R.array.alfaBetaArray1);
        // The spinner position is found by text, so the stored preference must equal one of the
        // alfaBetaArray1 labels exactly.
        for (int i = 0; i < alfabeta1Array.length; i++){
            if (alfabeta1Array[i].equals(alfabeta1)){
                DoseState.alfaBeta1Index = i;
                break;
            }
        }

        final String defaultAlfabeta2 = "@string/defaultalfabeta2val";
        String alfabeta2 = prefs.getString("alfabeta2def", defaultAlfabeta2);

        final String[] alfabeta2Array = res.getStringArray(R.array.alfaBetaArrayNone);
        // Same text match for the second spinner; its position 0 is the no-value entry, so a
        // missing match leaves no second alpha/beta on first load.
        for (int i = 0; i < alfabeta2Array.length; i++){
            if (alfabeta2Array[i].equals(alfabeta2)){
                DoseState.alfaBeta2Index = i;
                break;
            }
        }


        // *******************  INITIAL FILTERS *****  //


        //  **** DOSE EDITTTEXT filter ********* //

        InputFilter filterDose = new InputFilter() {
            // Rebuilds the text as it would be after the edit, with source[start, end) in place of
            // dest[dstart, dend), and checks it against a pattern built from DoseState. Because
            // the pattern is built on each call, a unit change from onResume applies to the next
            // keystroke. Returning null keeps the edit, and an empty string drops the inserted
            // text.
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String checkMe = dest.toString();
                StringBuilder checkMeBuild = new StringBuilder(checkMe);
                String tempInsert ="";
                int p = start;
                while (p<end){
                    tempInsert = tempInsert+source.charAt(p);
                    p++;
                }

                checkMeBuild.replace(dstart,dend,tempInsert);
                checkMe = checkMeBuild.toString();

                // Up to doseMaxDigits integer digits, then an optional point with up to
                // doseDecimals digits; empty text and a lone point also match. In Gy, 12.34 passes
                // while 12.345 and 12345 fail. In cGy the point is accepted but no digit may
                // follow it.
                Pattern twoDigitsPattern = Pattern.compile("(([0-9]{1})([0-9]{0,"+(DoseState.doseMaxDigits-1)+"})?)?(\\.[0-9]{0,"+DoseState.doseDecimals+"})?");
                Matcher twoDigitsMatcher = twoDigitsPattern.matcher(checkMe);
                if (!twoDigitsMatcher.matches()) {
                    // A deletion has an empty source, and returning the removed text puts it back.
                    // For example, deleting the point of 1234.5 in Gy would leave 12345, which has
                    // too many digits, so the point stays.
                    if( source.length()==0 )
                        return dest.subSequence(dstart, dend);
                    return "";
                }
                return null;
            }
        };

        //  **** EQD2 EDITTTEXT filter ********* //
        InputFilter eqd2Filter = new InputFilter() {
            // Same approach as filterDose for the EQD2 and BED fields, with eqdMaxDigits integer
            // digits and bioDoseMode decimals: 99999.9 passes in Gy with one decimal, and no
            // decimal digit passes in cGy.
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String checkMe = dest.toString();
                StringBuilder checkMeBuild = new StringBuilder(checkMe);
                String tempInsert ="";
                int p = start;
                while (p<end){
                    tempInsert = tempInsert+source.charAt(p);
                    p++;
                }

                checkMeBuild.replace(dstart,dend,tempInsert);
                checkMe = checkMeBuild.toString();

                // The setText calls in recalculate go through this check too, so a formatted
                // result with more digits than allowed would be replaced by empty text.
                Pattern twoDigitsPattern = Pattern.compile("(([0-9]{1})([0-9]{0,"+(DoseState.eqdMaxDigits-1)+"})?)?(\\.[0-9]{0,"+DoseState.bioDoseMode+"})?");
                Matcher twoDigitsMatcher = twoDigitsPattern.matcher(checkMe);

                if (!twoDigitsMatcher.matches()) {
                    if( source.length()==0 )
                        return dest.subSequence(dstart, dend);
                    return "";
                }
                return null;
            }
        };

        //  **** FRACNR EDITTTEXT filter ********* //

        InputFilter fractionFilter = new InputFilter() {
            // Fraction numbers reuse eqdMaxDigits for their integer digits and take decimalIndex
            // decimals. With decimalIndex 0, the text 30 passes and 30.5 is refused at the 5.
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String checkMe =dest.toString();
                StringBuilder checkMeBuild = new StringBuilder(checkMe);
                String tempInsert ="";
                int p = start;
                while (p<end){
                    tempInsert = tempInsert+source.charAt(p);
                    p++;
                }

                checkMeBuild.replace(dstart,dend,tempInsert);
                checkMe = checkMeBuild.toString();
                Pattern twoDigitsPattern = Pattern.compile("(([0-9]{1})([0-9]{0,"+(DoseState.eqdMaxDigits-1)+"})?)?(\\.[0-9]{0,"+DoseState.decimalIndex+"})?");
                Matcher twoDigitsMatcher = twoDigitsPattern.matcher(checkMe);
                if (!twoDigitsMatcher.matches()) {
                    if( source.length()==0 )
                        return dest.subSequence(dstart, dend);
                    return "";
                }
                return null;
            }
        };

        // setFilters replaces any filters the layout gave these fields, so these patterns set
        // their length and decimal limits.
        fractiondosetext1.setFilters(new InputFilter[]{filterDose});
        totaldosetext1.setFilters(new InputFilter[]{filterDose});
        fractiondosetext2.setFilters(new InputFilter[]{filterDose});
        totaldosetext2.setFilters(new InputFilter[]{filterDose});
        fractiondosetext3.setFilters(new InputFilter[]{filterDose});
        totaldosetext3.setFilters(new InputFilter[]{filterDose});

        // Each set's fraction number gets fractionFilter, and its EQD2 and BED fields get
        // eqd2Filter; one instance can serve many fields because the filters keep no state between
        // calls.
        fractionnumbertext1.setFilters(new InputFilter[]{fractionFilter});
        abtext11.setFilters(new InputFilter[]{eqd2Filter});
        abtext21.setFilters(new InputFilter[]{eqd2Filter});
        bed1text1.setFilters(new InputFilter[]{eqd2Filter});
        bed2text1.setFilters(new InputFilter[]{eqd2Filter});

        fractionnumbertext2.setFilters(new InputFilter[]{fractionFilter});
        abtext12.setFilters(new InputFilter[]{eqd2Filter});
        abtext22.setFilters(new InputFilter[]{eqd2Filter});
        bed1text2.setFilters(new InputFilter[]{eqd2Filter});
        bed2text2.setFilters(new InputFilter[]{eqd2Filter});

        fractionnumbertext3.setFilters(new InputFilter[]{fractionFilter});
        abtext13.setFilters(new InputFilter[]{eqd2Filter});
        abtext23.setFilters(new InputFilter[]{eqd2Filter});
        bed1text3.setFilters(new InputFilter[]{eqd2Filter});
        bed2text3.setFilters(new InputFilter[]{eqd2Filter});


        //  **** ALFABETA EDITTTEXT filter ******

        InputFilter alfabetaFilter = new InputFilter() {
            // Fixed values rather than DoseState, so the alpha/beta shape stays the same in both
            // units.
            final int integers = 2;
            final int decimals = 1;
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String checkMe =dest.toString();
                StringBuilder checkMeBuild = new StringBuilder(checkMe);
                String tempInsert ="";
                int p = start;
                while (p<end){
                    tempInsert = tempInsert+source.charAt(p);
                    p++;
                }

                checkMeBuild.replace(dstart,dend,tempInsert);
                checkMe = checkMeBuild.toString();

                // Alpha/beta is capped at two integer digits and one decimal: "10.5" passes, "100"
                // does not. TextView applies its filters to setText too, so the preset values
                // written by the spinners must fit this shape; every alfaBetaPresets entry does.
                Pattern twoDigitsPattern = Pattern.compile("(([0-9]{1})([0-9]{0,"+(integers-1)+"})?)?(\\.[0-9]{0,"+decimals+"})?");
                Matcher twoDigitsMatcher = twoDigitsPattern.matcher(checkMe);
                if (!twoDigitsMatcher.matches()) {
                    if( source.length()==0 )
                        return dest.subSequence(dstart, dend);
                    return "";
                }
                return null;
            }
        };

        // Both alpha/beta inputs share the filter; spinner presets written with setText pass
        // through it as well.
        abinput1.setFilters(new InputFilter[]{alfabetaFilter});
        abinput2.setFilters(new InputFilter[]{alfabetaFilter});


        //Watch the alfabeta inputs
        abinput1.addTextChangedListener(new TextWatcher() {
            // Any change to the first alpha/beta, typed or written by the spinner, empties its
            // EQD2 and BED column in all three sets and its two sums, which were computed with the
            // old value. It then copies the text into the column captions.
            @Override
            public void afterTextChanged(Editable s) {
                //TextViews for alfabeta values inputUI for a and b selected before
                final TextView alfabeta1 = (TextView) findViewById(R.id.eqd21_sub);
                final TextView bed1alfabeta = (TextView) findViewById(R.id.bed1_alfabeta);

                // clearBlock1 sets text on EQD2 and BED fields, so the total-dose watchers
                // attached to those fields run as well.
                clearBlock1();

                alfabeta1.setText(s);
                bed1alfabeta.setText(s);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int after, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        abinput2.addTextChangedListener(new TextWatcher() {
            // Same for the second alpha/beta and its column through clearBlock2. The second
            // spinner writes an empty string here for its no-value position, which blanks both
            // captions.
            @Override
            public void afterTextChanged(Editable s) {
                //TextViews for alfabeta values inputUI for a and b selected before
                final TextView alfabeta2 = (TextView) findViewById(R.id.eqd22_alfabeta);

                final TextView bed2alfabeta = (TextView) findViewById(R.id.bed2_alfabeta);
                clearBlock2();
                alfabeta2.setText(s);
                bed2alfabeta.setText(s);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int after, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });


        //Watcher for the two textViews causing adjustments in editTextArray1
        TextWatcher tempWatcher;

        tempWatcher = new TextWatcher() {
            // Watches set 1's fraction dose and number. afterTextChanged rebuilds their messages,
            // disables the set's empty fields once two values are present, and re-enables fields
            // when fewer remain. beforeTextChanged drops results that an edit would make stale.
            @Override
            public void afterTextChanged(Editable s) {
                // Both messages are cleared on every edit and rebuilt below, so a message tied to
                // an older value does not stay.
                fractiondosetext1.setError(null);
                fractionnumbertext1.setError(null);
                double totalDose;
                double fractionDose;

                //Count no filled in fields
                int fields = 0;
                // Counts non-empty texts, so a lone point counts as filled here, while
                // filledFields, which parses, does not count it.
                for (int i = 0; i < 7; i++) {
                    if (editTextArray1[i].length() != 0) {
                        fields = fields + 1;
                    }
                }

                //Unhide if both fractiondose and fractionnumber textviews are empty
                if (fractiondosetext1.length() <= 0 && fractionnumbertext1.length() <= 0) {
                    for (int i = 0; i < 2; i++) {
                        // With the pair empty, only fields 0 and 1 are re-enabled here; the
                        // total-dose watcher re-enables 2 to 6 when those are empty too.
                        editTextArray1[i].setFocusableInTouchMode(true);
                        editTextArray1[i].setEnabled(true);
                    }
                } else {
                    // Two values define the set, for example dose 2 and number 30, so every empty
                    // field is disabled to keep a third value out.
                    if (fields == 2) {
                        for (int i = 0; i < 7; i++) {
                            if (editTextArray1[i].length() == 0) {
                                //Disable empty edittext
                                editTextArray1[i].setFocusable(false);
                                editTextArray1[i].setEnabled(false);
                            }
                        }
                    }
                    //Check fraction dose against the limits
                    if (fractiondosetext1.length() > 0) {
                        try {
                            //Fraction dose in Gray
                            fractionDose = DoseState.unitFactor *Double.parseDouble(fractiondosetext1.getText().toString());

                            // Above 20 Gy is an error with the default icon, between 8 and 20 Gy
                            // and below 1 Gy are warnings with warningicon, and 1 to 8 Gy raises
                            // nothing.
                            if (fractionDose > MainActivity.Limits.maxFractionDose) {
                                fractiondosetext1.setError(maxFractionDoseString + " " + MainActivity.Limits.maxFractionDose * DoseState.unitMultiplier + " " + DoseState.unitLabel);
                            } else if (fractionDose <= MainActivity.Limits.maxFractionDose) {
                                if (fractionDose > MainActivity.Limits.maxRecommendedFractionDose) {
                                    fractiondosetext1.setError(maxRecommFractionDoseString + " " + MainActivity.Limits.maxRecommendedFractionDose * DoseState.unitMultiplier + " " + DoseState.unitLabel, warningicon);
                                } else if (fractionDose < MainActivity.Limits.minFractionDose) {
                                    fractiondosetext1.setError(minFractionDoseString + " " + MainActivity.Limits.minFractionDose * DoseState.unitMultiplier + " " + DoseState.unitLabel, warningicon);
                                }
                            }

                        } catch (IllegalArgumentException iea) {
                            // Text such as a lone point passes filterDose but not parseDouble; its
                            // NumberFormatException is an IllegalArgumentException, so it lands
                            // here.
                            fractiondosetext1.setError("what..");
                        }

                        // With only this value filled, all seven fields are enabled, so any of
                        // them can supply the second value.
                        if (fields == 1) {
                            for (int i = 0; i < 7; i++) {
                                editTextArray1[i].setFocusableInTouchMode(true);
                                editTextArray1[i].setEnabled(true);
                            }
                        }

                    }

                    if (fractionnumbertext1.length() > 0) {
                        try {
                            double fractionNumber = Double.parseDouble(fractionnumbertext1.getText().toString());
                            // The count is flagged only while its field has focus, for example 120
                            // typed by the user; counts written by recalculate into an unfocused
                            // field raise nothing.
                            if (fractionNumber > MainActivity.Limits.maxFractionNumber && fractionnumbertext1.hasFocus()) {
                                fractionnumbertext1.setError(maxFractionNrString + " " + String.valueOf(MainActivity.Limits.maxFractionNumber));
                            }
                        } catch (IllegalArgumentException iea) {

                        }

                        // As for the dose: one value in the set opens all seven fields again.
                        if (fields == 1) {
                            for (int i = 0; i < 7; i++) {
                                editTextArray1[i].setFocusableInTouchMode(true);
                                editTextArray1[i].setEnabled(true);
                            }
                        }
                    }

                    // With a complete dose/number pair the product is checked in Gy: 2.5 Gy x 90 =
                    // 225 Gy exceeds maxTotalDose.
                    if (fractiondosetext1.length() > 0 && fractionnumbertext1.length() > 0 && fields == 2) {
                        try {
                            fractionDose = DoseState.unitFactor * Double.parseDouble(fractiondosetext1.getText().toString());
                            totalDose = fractionDose * Double.parseDouble(fractionnumbertext1.getText().toString());

                            if (totalDose > MainActivity.Limits.maxTotalDose) {

                                // The total dose message is shown if neither field has a message
                                // yet, or if the dose is above maxRecommendedFractionDose and the
                                // number has none. That second clause lets it replace the dose's
                                // own warning or error. It goes on whichever of the two fields has
                                // focus.
                                if ((fractiondosetext1.getError()==null && fractionnumbertext1.getError()==null) || (fractionDose > MainActivity.Limits.maxRecommendedFractionDose && fractionnumbertext1.getError()==null)){
                                    if (fractiondosetext1.hasFocus()) {
                                        fractiondosetext1.setError(resTotalDoseTooHighString + " " + MainActivity.Limits.maxTotalDose * DoseState.unitMultiplier + " " + DoseState.unitLabel);
                                    }
                                    if (fractionnumbertext1.hasFocus()) {
                                        fractionnumbertext1.setError(resTotalDoseTooHighString + " " + MainActivity.Limits.maxTotalDose * DoseState.unitMultiplier + " " + DoseState.unitLabel);
                                    }
                                }
                            }


                        } catch (IllegalArgumentException iea) {

                        }
                    }
                }
            }

            //Before a change, clear the results of the block if more than two fields are filled
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before the change lands. With more than two filled fields, as after
                // recalculate filled all seven, the set's total, EQD2 and BED are emptied, and the
                // sums too if the set is ticked, since the edit makes them stale.
                if (fractiondosetext1.length() > 0 || fractionnumbertext1.length() > 0) {
                    int fields = 0;
                    for (int i = 0; i < 7; i++) {
                        if (editTextArray1[i].length() != 0) {
                            fields = fields + 1;
                        }
                    }
                    if (fields > 2) {
                        //Clear EQD2 fields
                        clearEqd21Fields();
                        if (checkBox1.isChecked()) {//If checked also clear the sum fields
                            //Clear sum fields
                            clearSumFields();
                        }
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };

        //Apply watcher to fractionation dose textview
        fractiondosetext1.addTextChangedListener(tempWatcher);
        //Apply watcher to number of fractions textview
        fractionnumbertext1.addTextChangedListener(tempWatcher);


        tempWatcher = new TextWatcher() {
            // The set 2 copy of the set 1 fraction watcher, working on editTextArray2, checkBox2
            // and clearEqd22Results.
            @Override
            public void afterTextChanged(Editable s) {
                // Messages restart from nothing on each edit, as in set 1.
                fractiondosetext2.setError(null);
                fractionnumbertext2.setError(null);
                double totalDose;
                double fractionDose;

                //Count no filled in fields
                int fields = 0;
                // Text-length count over all seven fields of set 2.
                for (int i = 0; i < 7; i++) {
                    if (editTextArray2[i].length() != 0) {
                        fields = fields + 1;
                    }
                }

                //Unhide if both fractiondose and fractionnumber textviews are empty
                if (fractiondosetext2.length() <= 0 && fractionnumbertext2.length() <= 0) {
                    for (int i = 0; i < 2; i++) {
                        editTextArray2[i].setFocusableInTouchMode(true);
                        editTextArray2[i].setEnabled(true);
                    }
                } else {
                    // Exactly two values, for example a total dose and a fraction number, disable
                    // every empty field of set 2.
                    if (fields == 2) {
                        for (int i = 0; i < 7; i++) {
                            if (editTextArray2[i].length() == 0) {
                                //hide edittext
                                editTextArray2[i].setFocusable(false);
                                editTextArray2[i].setEnabled(false);
                            }
                        }
                    }
                    //Check fraction dose against the limits
                    if (fractiondosetext2.length() > 0) {
                        try {
                            //Fraction dose in Gray
                            fractionDose = DoseState.unitFactor * Double.parseDouble(fractiondosetext2.getText().toString());

                            // Same thresholds in Gy as set 1: 2500 cGy is 25 Gy, above
                            // maxFractionDose, and the message quotes 2000 cGy.
                            if (fractionDose > MainActivity.Limits.maxFractionDose) {
                                fractiondosetext2.setError(maxFractionDoseString + " " + MainActivity.Limits.maxFractionDose * DoseState.unitMultiplier + " " + DoseState.unitLabel);
                            } else if (fractionDose <= MainActivity.Limits.maxFractionDose) {
                                if (fractionDose > MainActivity.Limits.maxRecommendedFractionDose) {
                                    fractiondosetext2.setError(maxRecommFractionDoseString + " " + MainActivity.Limits.maxRecommendedFractionDose * DoseState.unitMultiplier + " " + DoseState.unitLabel, warningicon);
                                } else if (fractionDose < MainActivity.Limits.minFractionDose) {
                                    fractiondosetext2.setError(minFractionDoseString + " " + MainActivity.Limits.minFractionDose * DoseState.unitMultiplier + " " + DoseState.unitLabel, warningicon);
                                }
                            }
                        } catch (IllegalArgumentException iea) {
                            fractiondosetext2.setError("what..");
                        }

                        // One value in set 2 opens all its fields again.
                        if (fields == 1) {
                            for (int i = 0; i < 7; i++) {
                                editTextArray2[i].setFocusableInTouchMode(true);
                                editTextArray2[i].setEnabled(true);
                            }
                        }
                    }

                    if (fractionnumbertext2.length() > 0) {
                        try {
                            double fractionNumber = Double.parseDouble(fractionnumbertext2.getText().toString());
                            // The focus requirement keeps counts written by recalculate from being
                            // flagged.
                            if (fractionNumber > MainActivity.Limits.maxFractionNumber && fractionnumbertext2.hasFocus()) {
                                fractionnumbertext2.setError(maxFractionNrString + " " + String.valueOf(MainActivity.Limits.maxFractionNumber));
                            }
                        } catch (IllegalArgumentException iea) {

                        }

                        if (fields == 1) {
                            for (int i = 0; i < 7; i++) {
                                editTextArray2[i].setFocusableInTouchMode(true);
                                editTextArray2[i].setEnabled(true);
                            }
                        }
                    }


                    if (fractiondosetext2.length() > 0 && fractionnumbertext2.length() > 0 && fields == 2) {
                        try {
                            fractionDose = DoseState.unitFactor * Double.parseDouble(fractiondosetext2.getText().toString());
                            totalDose = fractionDose * Double.parseDouble(fractionnumbertext2.getText().toString());

                            if (totalDose > MainActivity.Limits.maxTotalDose) {

                                // Same rule as set 1 for when the total dose message may be placed
                                // or replace the dose message.
                                if ((fractiondosetext2.getError()==null && fractionnumbertext2.getError()==null) || (fractionDose > MainActivity.Limits.maxRecommendedFractionDose && fractionnumbertext2.getError()==null)){

                                    if (fractiondosetext2.hasFocus()) {
                                        fractiondosetext2.setError(resTotalDoseTooHighString + " " + MainActivity.Limits.maxTotalDose * DoseState.unitMultiplier + " " + DoseState.unitLabel);
                                    }
                                    if (fractionnumbertext2.hasFocus()) {
                                        fractionnumbertext2.setError(resTotalDoseTooHighString + " " + MainActivity.Limits.maxTotalDose * DoseState.unitMultiplier + " " + DoseState.unitLabel);
                                    }
                                }
                            }
                        } catch (IllegalArgumentException iea) {

                        }
                    }
                }
            }

            //Before a change, clear the results of the block if more than two fields are filled
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Before an edit of a set 2 holding more than two values, its derived fields are
                // emptied, and the sums too when checkBox2 is ticked.
                if (fractiondosetext2.length() > 0 || fractionnumbertext2.length() > 0) {
                    int fields = 0;
                    for (int i = 0; i < 7; i++) {
                        if (editTextArray2[i].length() != 0) {
                            fields = fields + 1;
                        }
                    }
                    if (fields > 2) {
                        //Clear EQD2 fields
                        clearEqd22Results();
                        if (checkBox2.isChecked()) {//If checked also clear the sum fields
                            //Clear sum fields
                            clearSumFields();
                        }
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };

        //Apply watcher to fractionation dose textview
        fractiondosetext2.addTextChangedListener(tempWatcher);

        //Apply watcher to number of fractions textview
        fractionnumbertext2.addTextChangedListener(tempWatcher);

        tempWatcher = new TextWatcher() {
            // The set 3 copy of the fraction watcher, working on editTextArray3, checkBox3 and
            // clearEqd23Results.
            @Override
            public void afterTextChanged(Editable s) {
                fractiondosetext3.setError(null);
                fractionnumbertext3.setError(null);
                double totalDose;
                double fractionDose;

                //Count no filled in fields
                int fields = 0;
                // Count over all seven fields of set 3, by text length.
                for (int i = 0; i < 7; i++) {
                    if (editTextArray3[i].length() != 0) {
                        fields = fields + 1;
                    }
                }

                //Unhide if both fractiondose and fractionnumber textviews are empty
                if (fractiondosetext3.length() <= 0 && fractionnumbertext3.length() <= 0) {
                    for (int i = 0; i < 2; i++) {
                        editTextArray3[i].setFocusableInTouchMode(true);
                        editTextArray3[i].setEnabled(true);
                    }
                } else {
                    // Two values complete set 3, so its empty fields become disabled.
                    if (fields == 2) {
                        for (int i = 0; i < 7; i++) {
                            if (editTextArray3[i].length() == 0) {
                                //hide edittext
                                editTextArray3[i].setFocusable(false);
                                editTextArray3[i].setEnabled(false);
                            }
                        }
                    }

                    //Check fraction dose against the limits
                    if (fractiondosetext3.length() > 0) {
                        try {
                            // The entry is converted to Gy before comparing with the limits, which
                            // are stored in Gy.
                            fractionDose = DoseState.unitFactor * Double.parseDouble(fractiondosetext3.getText().toString());

                            if (fractionDose > MainActivity.Limits.maxFractionDose) {
                                fractiondosetext3.setError(maxFractionDoseString + " " + MainActivity.Limits.maxFractionDose * DoseState.unitMultiplier + " " + DoseState.unitLabel);
                            } else if (fractionDose <= MainActivity.Limits.maxFractionDose) {
                                if (fractionDose > MainActivity.Limits.maxRecommendedFractionDose) {
                                    fractiondosetext3.setError(maxRecommFractionDoseString + " " + MainActivity.Limits.maxRecommendedFractionDose * DoseState.unitMultiplier + " " + DoseState.unitLabel, warningicon);
                                } else if (fractionDose < MainActivity.Limits.minFractionDose) {
                                    fractiondosetext3.setError(minFractionDoseString + " " + MainActivity.Limits.minFractionDose * DoseState.unitMultiplier + " " + DoseState.unitLabel, warningicon);
                                }
                            }
                        } catch (IllegalArgumentException iea) {
                            fractiondosetext3.setError("what..");
                        }

                        // A single value left in set 3 opens all seven fields.
                        if (fields == 1) {
                            for (int i = 0; i < 7; i++) {
                                editTextArray3[i].setFocusableInTouchMode(true);
                                editTextArray3[i].setEnabled(true);
                            }
                        }
                    }

                    if (fractionnumbertext3.length() > 0) {
                        try {
                            double fractionNumber = Double.parseDouble(fractionnumbertext3.getText().toString());
                            // Flagged only for the focused field, as in the other sets.
                            if (fractionNumber > MainActivity.Limits.maxFractionNumber && fractionnumbertext3.hasFocus()) {
                                fractionnumbertext3.setError(maxFractionNrString + " " + String.valueOf(MainActivity.Limits.maxFractionNumber));
                            }
                        } catch (IllegalArgumentException iea) {

                        }

                        if (fields == 1) {
                            for (int i = 0; i < 7; i++) {
                                editTextArray3[i].setFocusableInTouchMode(true);
                                editTextArray3[i].setEnabled(true);
                            }
                        }
                    }

                    if (fractiondosetext3.length() > 0 && fractionnumbertext3.length() > 0 && fields == 2) {

                        try {
                            fractionDose = DoseState.unitFactor * Double.parseDouble(fractiondosetext3.getText().toString());
                            totalDose = fractionDose * Double.parseDouble(fractionnumbertext3.getText().toString());

                            if (totalDose > MainActivity.Limits.maxTotalDose) {

                                // Same condition as in set 1 for placing the total dose message on
                                // the focused field.
                                if ((fractiondosetext3.getError()==null && fractionnumbertext3.getError()==null) || (fractionDose > MainActivity.Limits.maxRecommendedFractionDose && fractionnumbertext3.getError()==null)){

                                    if (fractiondosetext3.hasFocus()) {
                                        fractiondosetext3.setError(resTotalDoseTooHighString + " " + MainActivity.Limits.maxTotalDose * DoseState.unitMultiplier + " " + DoseState.unitLabel);
                                    }
                                    if (fractionnumbertext3.hasFocus()) {
                                        fractionnumbertext3.setError(resTotalDoseTooHighString + " " + MainActivity.Limits.maxTotalDose * DoseState.unitMultiplier + " " + DoseState.unitLabel);
                                    }
                                }
                            }

                        } catch (IllegalArgumentException iea) {

                        }
                    }
                }
            }

            //Before a change, clear the results of the block if more than two fields are filled
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // More than two filled values in set 3 are emptied down to dose and number before
                // the edit, together with the sums if checkBox3 is ticked.
                if (fractiondosetext3.length() > 0 || fractionnumbertext3.length() > 0) {
                    int fields = 0;
                    for (int i = 0; i < 7; i++) {
                        if (editTextArray3[i].length() != 0) {
                            fields = fields + 1;
                        }
                    }
                    if (fields > 2) {
                        //Clear EQD2 fields
                        clearEqd23Results();
                        if (checkBox3.isChecked()) {//If checked also clear the sum fields
                            //Clear sum fields
                            clearSumFields();
                        }
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };

        //Apply watcher to fractionation dose textview
        fractiondosetext3.addTextChangedListener(tempWatcher);

        //Apply watcher to number of fractions textview
        fractionnumbertext3.addTextChangedListener(tempWatcher);


        //Watch total dose changes for field 1
        tempWatcher = new TextWatcher() {
            // Watches set 1's total, EQD2 and BED fields. It range-checks the focused field,
            // disables the other empty fields of that group once one holds a value, and disables
            // every empty field once the set has two values. It re-enables all seven fields when
            // the group is empty.
            @Override
            public void afterTextChanged(Editable s) {

                // Any of fields 2 to 6 holding text; otherwise the else branch unlocks the whole
                // set.
                if ((totaldosetext1.length() > 0  || abtext11.length() > 0 || abtext21.length() > 0 || bed1text1.length() > 0 || bed2text1.length() > 0)) {
                    double doseInGray;

                    int fields = 0;
                    // Counts only fields 2 to 6 here; the count over all seven follows further
                    // down.
                    for (int i = 2; i < 7; i++) {
                        if (editTextArray1[i].length() != 0) {
                            fields = fields + 1;
                        }
                    }
                    // Checks run only with one or two values in this group; totals are compared in
                    // Gy with maxTotalDose, so 25000 cGy gives 250 Gy and is flagged.
                    if ((fields == 1 || fields == 2) && editTextArray1[2].length() != 0 ) {
                        try {
                            doseInGray= DoseState.unitFactor *  Double.parseDouble(totaldosetext1.getText().toString());
                            if (doseInGray > MainActivity.Limits.maxTotalDose && totaldosetext1.hasFocus()) {
                                totaldosetext1.setError(maxTotalDoseString + " " + MainActivity.Limits.maxTotalDose * DoseState.unitMultiplier + " " + DoseState.unitLabel);
                            }
                        } catch (IllegalArgumentException iea) {
                        }
                    }
                    // EQD2 fields are compared with maxEqd2, and BED fields further down with
                    // maxBed, each only while it has focus.
                    if ((fields == 1 || fields == 2) && editTextArray1[3].length() != 0 ) {
                        try {
                            doseInGray= DoseState.unitFactor * Double.parseDouble(abtext11.getText().toString());
                            if (doseInGray > MainActivity.Limits.maxEqd2 && abtext11.hasFocus()) {
                                abtext11.setError(maxEqd2String + " " + MainActivity.Limits.maxEqd2 * DoseState.unitMultiplier + " " + DoseState.unitLabel);
                            }
                        } catch (IllegalArgumentException iea) {
                        }
                    }
                    if ((fields == 1 || fields == 2) && editTextArray1[4].length() != 0 ) {
                        try {
                            doseInGray= DoseState.unitFactor * Double.parseDouble(abtext21.getText().toString());
                            if (doseInGray> MainActivity.Limits.maxEqd2 && abtext21.hasFocus()) {
                                abtext21.setError(maxEqd2String + " " + MainActivity.Limits.maxEqd2 * DoseState.unitMultiplier + " " + DoseState.unitLabel);
                            }
                        } catch (IllegalArgumentException iea) {
                        }
                    }
                    if ((fields == 1 || fields == 2) && editTextArray1[5].length() != 0 ) {
                        try {
                            doseInGray = DoseState.unitFactor * Double.parseDouble(bed1text1.getText().toString());
                            if (doseInGray> MainActivity.Limits.maxBed && bed1text1.hasFocus()) {
                                bed1text1.setError(maxBedString + " " + MainActivity.Limits.maxBed * DoseState.unitMultiplier + " " + DoseState.unitLabel);
                            }
                        } catch (IllegalArgumentException iea) {
                        }
                    }
                    if ((fields == 1 || fields == 2) && editTextArray1[6].length() != 0 ) {
                        try {
                            doseInGray = DoseState.unitFactor * Double.parseDouble(bed2text1.getText().toString());
                            if (doseInGray> MainActivity.Limits.maxBed && bed2text1.hasFocus()) {
                                bed2text1.setError(maxBedString + " " + MainActivity.Limits.maxBed * DoseState.unitMultiplier + " " + DoseState.unitLabel);
                            }
                        } catch (IllegalArgumentException iea) {
                        }
                    }

                    // One value in this group locks its other empty fields, so only one of total,
                    // EQD2 and BED can be typed; the second value then has to be a fraction dose
                    // or number.
                    if (fields == 1) {
                        for (int i = 2; i < 7 ; i++){
                            if (editTextArray1[i].length() == 0){
                                editTextArray1[i].setFocusable(false);
                                editTextArray1[i].setEnabled(false);}
                        }
                    }
                    // Recount over all seven: a typed fraction dose or number plus this value
                    // makes two, and then every empty field is disabled, as in the fraction
                    // watcher.
                    fields = 0;
                    for (int i = 0; i < 7; i++) {
                        if (editTextArray1[i].length() != 0) {
                            fields = fields + 1;
                        }
                    }
                    if (fields == 2 ) {
                        for (int i = 0; i < 7 ; i++){
                            if (editTextArray1[i].length() == 0){
                                editTextArray1[i].setFocusable(false);
                                editTextArray1[i].setEnabled(false);}
                        }
                    }
                }
                else{
                    // With the group empty, for example after its only value was deleted, all
                    // seven fields become editable again.
                    for (int i = 0; i < 7; i++) {
                        editTextArray1[i].setFocusableInTouchMode(true);
                        editTextArray1[i].setEnabled(true);
                    }
                }

            }




            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };

        // Apply the  watcher to  EQD2 or total dose field
        totaldosetext1.addTextChangedListener(tempWatcher);
        // One watcher instance serves all five fields, so typing in any of them re-runs every
        // check for the set.
        abtext11.addTextChangedListener(tempWatcher);
        abtext21.addTextChangedListener(tempWatcher);
        bed1text1.addTextChangedListener(tempWatcher);
        bed2text1.addTextChangedListener(tempWatcher);




        //Watch total dose changes for field 2
        tempWatcher = new TextWatcher() {
            // The set 2 copy of the total-dose watcher, with the same limits and locking.
            @Override
            public void afterTextChanged(Editable s) {
                if ((totaldosetext2.length() > 0  || abtext12.length() > 0 || abtext22.length() > 0  || bed1text2.length() > 0 || bed2text2.length() > 0)) {
                    double doseInGray;



                    int fields = 0;
                    for (int i = 2; i < 7; i++) {
                        // The empty branch skips empty fields, so only filled ones are counted.
                        if (editTextArray2[i].length() == 0) {
                        } else {
                            fields = fields + 1;
                        }
                    }

                    // Total dose compared in Gy, only while focused and with one or two group
                    // values.
                    if ((fields == 1 || fields == 2) && editTextArray2[2].length() != 0 ) {
                        try {
                            doseInGray= DoseState.unitFactor * Double.parseDouble(totaldosetext2.getText().toString());
                            if (doseInGray > MainActivity.Limits.maxTotalDose && totaldosetext2.hasFocus()) {
                                totaldosetext2.setError(maxTotalDoseString + " " + MainActivity.Limits.maxTotalDose * DoseState.unitMultiplier + " " + DoseState.unitLabel);
                            }
                        } catch (IllegalArgumentException iea) {
                        }
                    }
                    if ((fields == 1 || fields == 2) && editTextArray2[3].length() != 0 ) {
                        try {
                            doseInGray= DoseState.unitFactor * Double.parseDouble(abtext12.getText().toString());
                            if (doseInGray > MainActivity.Limits.maxEqd2 && abtext12.hasFocus()) {
                                abtext12.setError(maxEqd2String + " " + MainActivity.Limits.maxEqd2 * DoseState.unitMultiplier + " " + DoseState.unitLabel);
                            }
                        } catch (IllegalArgumentException iea) {
                        }
                    }
                    if ((fields == 1 || fields == 2) && editTextArray2[4].length() != 0 ) {
                        try {
                            doseInGray= DoseState.unitFactor * Double.parseDouble(abtext22.getText().toString());
                            if (doseInGray> MainActivity.Limits.maxEqd2 && abtext22.hasFocus()) {
                                abtext22.setError(maxEqd2String + " " + MainActivity.Limits.maxEqd2 * DoseState.unitMultiplier + " " + DoseState.unitLabel);
                            }
                        } catch (IllegalArgumentException iea) {
                        }
                    }
                    if ((fields == 1 || fields == 2) && editTextArray2[5].length() != 0 ) {
                        try {
                            doseInGray = DoseState.unitFactor * Double.parseDouble(bed1text2.getText().toString());
                            if (doseInGray> MainActivity.Limits.maxBed && bed1text2.hasFocus()) {
                                bed1text2.setError(maxBedString + " " + MainActivity.Limits.maxBed * DoseState.unitMultiplier + " " + DoseState.unitLabel);
                            }
                        } catch (IllegalArgumentException iea) {
                        }
                    }
                    if ((fields == 1 || fields == 2) && editTextArray2[6].length() != 0 ) {
                        try {
                            doseInGray = DoseState.unitFactor * Double.parseDouble(bed2text2.getText().toString());
                            if (doseInGray> MainActivity.Limits.maxBed && bed2text2.hasFocus()) {
                                bed2text2.setError(maxBedString + " " + MainActivity.Limits.maxBed * DoseState.unitMultiplier + " " + DoseState.unitLabel);
                            }
                        } catch (IllegalArgumentException iea) {
                        }
                    }

                    // A single value among total, EQD2 and BED locks the other empty ones of set
                    // 2.
                    if (fields == 1) {
                        for (int i = 2; i < 7 ; i++){
                            if (editTextArray2[i].length() == 0){
                                editTextArray2[i].setFocusable(false);
                                editTextArray2[i].setEnabled(false);}
                        }
                    }
                    fields = 0;
                    for (int i = 0; i < 7; i++) {
                        if (editTextArray2[i].length() != 0) {
                            fields = fields + 1;
                        }
                    }
                    // Two values across all seven fields disable every empty field of set 2.
                    if (fields == 2 ) {
                        for (int i = 0; i < 7 ; i++){
                            if (editTextArray2[i].length() == 0){
                                editTextArray2[i].setFocusable(false);
                                editTextArray2[i].setEnabled(false);}
                        }
                    }
                }

                else{
                    // With no total, EQD2 or BED left, every field of set 2 is unlocked.
                    for (int i = 0; i < 7; i++) {
                        editTextArray2[i].setFocusableInTouchMode(true);
                        editTextArray2[i].setEnabled(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };

        // Apply the watcher to  EQD2 or total dose field
        totaldosetext2.addTextChangedListener(tempWatcher);
        abtext12.addTextChangedListener(tempWatcher);
        abtext22.addTextChangedListener(tempWatcher);
        bed1text2.addTextChangedListener(tempWatcher);
        bed2text2.addTextChangedListener(tempWatcher);


        //Watch total dose changes for field 3
        tempWatcher = new TextWatcher() {
            // The set 3 copy of the total-dose watcher.
            @Override
            public void afterTextChanged(Editable s) {
                if ((totaldosetext3.length() > 0  || abtext13.length() > 0 || abtext23.length() > 0  || bed1text3.length() > 0 || bed2text3.length() > 0)) {
                    double doseInGray;

                    int fields = 0;
                    for (int i = 2; i < 7; i++) {
                        // Only non-empty fields among 2 to 6 are counted.
                        if (editTextArray3[i].length() == 0) {
                        } else {
                            fields = fields + 1;
                        }
                    }

                    if ((fields == 1 || fields == 2) && editTextArray3[2].length() != 0 ) {
                        try {
                            doseInGray= DoseState.unitFactor * Double.parseDouble(totaldosetext3.getText().toString());
                            if (doseInGray > MainActivity.Limits.maxTotalDose && totaldosetext3.hasFocus()) {
                                totaldosetext3.setError(maxTotalDoseString + " " + MainActivity.Limits.maxTotalDose * DoseState.unitMultiplier + " " + DoseState.unitLabel);
                            }
                        } catch (IllegalArgumentException iea) {
                        }
                    }
                    if ((fields == 1 || fields == 2) && editTextArray3[3].length() != 0 ) {
                        try {
                            doseInGray= DoseState.unitFactor * Double.parseDouble(abtext13.getText().toString());
                            if (doseInGray > MainActivity.Limits.maxEqd2 && abtext13.hasFocus()) {
                                abtext13.setError(maxEqd2String + " " + MainActivity.Limits.maxEqd2 * DoseState.unitMultiplier + " " + DoseState.unitLabel);
                            }
                        } catch (IllegalArgumentException iea) {
                        }
                    }
                    if ((fields == 1 || fields == 2) && editTextArray3[4].length() != 0 ) {
                        try {
                            doseInGray= DoseState.unitFactor * Double.parseDouble(abtext23.getText().toString());
                            if (doseInGray> MainActivity.Limits.maxEqd2 && abtext23.hasFocus()) {
                                abtext23.setError(maxEqd2String + " " + MainActivity.Limits.maxEqd2 * DoseState.unitMultiplier + " " + DoseState.unitLabel);
                            }
                        } catch (IllegalArgumentException iea) {
                        }
                    }
                    if ((fields == 1 || fields == 2) && editTextArray3[5].length() != 0 ) {
                        try {
                            doseInGray = DoseState.unitFactor * Double.parseDouble(bed1text3.getText().toString());
                            if (doseInGray> MainActivity.Limits.maxBed && bed1text3.hasFocus()) {
                                bed1text3.setError(maxBedString + " " + MainActivity.Limits.maxBed * DoseState.unitMultiplier + " " + DoseState.unitLabel);
                            }
                        } catch (IllegalArgumentException iea) {
                        }
                    }
                    if ((fields == 1 || fields == 2) && editTextArray3[6].length() != 0 ) {
                        try {
                            doseInGray = DoseState.unitFactor * Double.parseDouble(bed2text3.getText().toString());
                            if (doseInGray> MainActivity.Limits.maxBed && bed2text3.hasFocus()) {
                                bed2text3.setError(maxBedString + " " + MainActivity.Limits.maxBed * DoseState.unitMultiplier + " " + DoseState.unitLabel);
                            }
                        } catch (IllegalArgumentException iea) {
                        }
                    }

                    // One value in the group locks set 3's other empty dose-type fields.
                    if (fields == 1) {
                        for (int i = 2; i < 7 ; i++){
                            if (editTextArray3[i].length() == 0){
                                editTextArray3[i].setFocusable(false);
                                editTextArray3[i].setEnabled(false);}
                        }
                    }
                    fields = 0;
                    for (int i = 0; i < 7; i++) {
                        if (editTextArray3[i].length() != 0) {
                            fields = fields + 1;
                        }
                    }
                    // Two values in set 3 disable all of its empty fields.
                    if (fields == 2 ) {
                        for (int i = 0; i < 7 ; i++){
                            if (editTextArray3[i].length() == 0){
                                editTextArray3[i].setFocusable(false);
                                editTextArray3[i].setEnabled(false);}
                        }
                    }
                }

                else{
                    // An empty group unlocks all seven fields of set 3.
                    for (int i = 0; i < 7; i++) {
                        editTextArray3[i].setFocusableInTouchMode(true);
                        editTextArray3[i].setEnabled(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };

        // Apply the watcher to  EQD2 or total dose field
        totaldosetext3.addTextChangedListener(tempWatcher);
        abtext13.addTextChangedListener(tempWatcher);
        abtext23.addTextChangedListener(tempWatcher);
        bed1text3.addTextChangedListener(tempWatcher);
        bed2text3.addTextChangedListener(tempWatcher);

        //Spinner for alfabetas
        // Find spinner object
        final Spinner spinneralfabeta1 = (Spinner) findViewById(R.id.abspinner1);

        // Create an ArrayAdapter using the string array and the spinner layout R.layout.alfabeta_spinner
        ArrayAdapter<CharSequence> adapterabs1 = ArrayAdapter.createFromResource(this, R.array.alfaBetaArray1, R.layout.alfabeta_spinner);

        // Specify the layout to use when the list of choices appears
        adapterabs1.setDropDownViewResource(R.layout.alfabeta_spinnerdd);

        // Apply the adapter to the spinner
        spinneralfabeta1.setAdapter(adapterabs1);
        // Starting selection from the alfabeta1def preference; Android reports the selection to
        // the listener below once the spinner is laid out, which writes the preset into ab1.
        spinneralfabeta1.setSelection(DoseState.alfaBeta1Index);

        //Listener to respond to selection of sub menu for spinner
        spinneralfabeta1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the custom entry: the input is shown and keeps whatever text it
                // had.
                EditText customabInput1 = (EditText) findViewById(R.id.ab1);

                int tempabInputVis;

                if (position == 0) {
                    tempabInputVis=View.VISIBLE;
                } else {
                    // NF uses Locale.US, so presets are written with a point that alfabetaFilter
                    // accepts, such as 0.5 or 12. Writing the text also runs the ab1 watcher,
                    // which clears column 1.
                    customabInput1.setText(NF.format(alfaBetaPresets[position]));
                    tempabInputVis=View.INVISIBLE;
                }
                customabInput1.setVisibility(tempabInputVis);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //For Alfabeta 2
        //Spinner for alfabetas
        // Find spinner object
        final Spinner spinneralfabeta2 = (Spinner) findViewById(R.id.abspinner2);

        // Create an ArrayAdapter using the string array and the spinner layout R.layout.alfabeta_spinner
        ArrayAdapter<CharSequence> adapterabs2 = ArrayAdapter.createFromResource(this, R.array.alfaBetaArrayNone, R.layout.alfabeta_spinner);


        // Specify the layout to use when the list of choices appears
        adapterabs2.setDropDownViewResource(R.layout.alfabeta_spinnerdd);

        // Apply the adapter to the spinner
        spinneralfabeta2.setAdapter(adapterabs2);
        // Starting selection of the second spinner, found by matching text against
        // alfaBetaArrayNone.
        spinneralfabeta2.setSelection(DoseState.alfaBeta2Index);

        //Listener to respond to selection of sub menu for spinner
        spinneralfabeta2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                EditText customabInput2 = (EditText) findViewById(R.id.ab2);

                int tempabInputVis;

                if (position == 0) {
                    // Position 0 means no second alpha/beta: emptying ab2 makes alfaBeta() return
                    // null, so recalculate leaves column 2 and its sums empty.
                    customabInput2.setText("");
                    tempabInputVis=View.INVISIBLE;

                } else if (position == 1) {
                    tempabInputVis=View.VISIBLE;
                } else {
                    // Offset by one because position 1 is the custom entry: position 2 gives
                    // alfaBetaPresets[1], 0.5, and position 3 gives 1.
                    customabInput2.setText(NF.format(alfaBetaPresets[position-1]));
                    tempabInputVis=View.INVISIBLE;
                }
                customabInput2.setVisibility(tempabInputVis);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

    }


    //===================================================================================
    //RESETTING

    //Reset-all button resets the fraction fields and the remaining field sets and sums
    public void resetAll() {
        // Resets all three sets' text, messages and lock state, then empties the six sum fields.
        // onclearAllClick and the dialog run recalculate afterwards, while onResume does not.
        resetFractionFields();
            resetFractionSet2();
            resetFractionSet3();

            clearSumFields();
        }


        /**
         * Empties the first alpha/beta's column: its EQD2 and BED field in each set and its EQD2
         * and BED sums. Fraction values, totals and the second column stay.
         */
        public void clearBlock1() {
        EditText resultab1eqd21 = (EditText) findViewById(R.id.resultab1eqd21);
        EditText resultab1eqd22 = (EditText) findViewById(R.id.resultab1eqd22);
        EditText resultab1eqd23 = (EditText) findViewById(R.id.resultab1eqd23);
        EditText bed1c1 = (EditText) findViewById(R.id.bed1c1);
        EditText bed1c2 = (EditText) findViewById(R.id.bed1c2);
        EditText bed1c3 = (EditText) findViewById(R.id.bed1c3);
        TextView resultab1eqd2Sum = (TextView) findViewById(R.id.resultab1eqd2Sum);
        TextView bed1sum = (TextView) findViewById(R.id.bed1sum);
        resultab1eqd21.setText("");
        resultab1eqd22.setText("");
        resultab1eqd23.setText("");
        bed1c1.setText("");
        bed1c2.setText("");
        bed1c3.setText("");
        resultab1eqd2Sum.setText("");
        bed1sum.setText("");
    }

    /**
     * Empties the second alpha/beta's column in all three sets and its two sums, leaving
     * everything else.
     */
    public void clearBlock2() {
        EditText resultab2eqd21 = (EditText) findViewById(R.id.resultab2eqd21);
        EditText resultab2eqd22 = (EditText) findViewById(R.id.resultab2eqd22);
        EditText resultab2eqd23 = (EditText) findViewById(R.id.resultab2eqd23);

        EditText bed2c1 = (EditText) findViewById(R.id.bed2c1);
        EditText bed2c2 = (EditText) findViewById(R.id.bed2c2);
        EditText bed2c3 = (EditText) findViewById(R.id.bed2c3);


            TextView resultab2eqd2Sum = (TextView) findViewById(R.id.resultab2eqd2Sum);
            TextView bed2Sum = (TextView) findViewById(R.id.bed2Sum);




            //All set to empty string
            resultab2eqd21.setText("");
            resultab2eqd22.setText("");
            resultab2eqd23.setText("");
            bed2c1.setText("");
            bed2c2.setText("");
            bed2c3.setText("");
            resultab2eqd2Sum.setText("");
            bed2Sum.setText("");



    }







//Reset fraction editTexts of first block and remove all errors
        public void resetFractionFields() {
            // Returns set 1 to its starting state. Every field's text and message are cleared
            // first, then each field is made editable. Each cleared text runs the set's watchers,
            // which can disable fields, so unlocking last leaves all seven enabled.
            EditText Fractiondose1 = (EditText) findViewById(R.id.Fractiondose1);
            EditText fractionnumber1 = (EditText) findViewById(R.id.fractionnumber1);
            EditText eqd2_totaldose1 = (EditText) findViewById(R.id.eqd2_totaldose1);
            EditText resultab1eqd21 = (EditText) findViewById(R.id.resultab1eqd21);
            EditText resultab2eqd21 = (EditText) findViewById(R.id.resultab2eqd21);
            EditText bed1c1 = (EditText) findViewById(R.id.bed1c1);
            EditText bed2c1 = (EditText) findViewById(R.id.bed2c1);


            //Create array for automatic setting of properties for editTexts
            EditText[] allFractionFields = {
                    Fractiondose1, fractionnumber1, eqd2_totaldose1, resultab1eqd21, resultab2eqd21, bed1c1, bed2c1
            };

            //All set to empty string and set error (=validation) to null
            for (EditText mField : allFractionFields) {
                mField.setText("");
                mField.setError(null);
            }

            //The checkbox decides which background the fields get
            CheckBox checkBox1 = (CheckBox) findViewById(R.id.checkBox1);

            for (EditText mField : allFractionFields) {
                //Allow editing again
                mField.setFocusableInTouchMode(true);
                mField.setEnabled(true);

                //if toggle button for highlighting sum fields is on or off
                if (checkBox1.isChecked()) {
                    // The background depends on whether the set counts toward the sums.
                    mField.setBackgroundResource(R.drawable.rounded_field_states_sum);
                } else {
                    mField.setBackgroundResource(R.drawable.rounded_field_states_no_sum);
                }
            }

        }




    //=========================================================================
//                                  CALCULATION
//=========================================================================

    //===================================================================
//                              CALC CLICK
//===================================================================

    public void onCalceqd2click(View view) {
        // Wired from the layout's onClick; only the calculate button's id starts a calculation.
        switch (view.getId()) {
            case R.id.b_calceqd2:
                calculateEqd2();
                break;
        }
    }



    //=======================================================================
//                      CHECK BOX CLICK (onClick from XML)
//=======================================================================

    //Recalculate when the checkbox is toggled
    public void onCheckBoxClick(View view) {
        // Ticking or unticking a set changes which sets the sums include, so everything is
        // recomputed and alpha/beta messages are marked as for the button.
        calculateEqd2();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();
        // Each known item opens a dialog or an activity and reports the event as handled; other
        // ids go to the superclass.
        if (id == R.id.about_eqd2) {
            showAboutDialog();
            return true;
        }
        if (id == R.id.disclaimer) {
            showDisclaimerDialog();
            return true;
        }
        if (id == R.id.action_settings) {
            // If the settings activity cannot be found, the exception is only printed and the item
            // still counts as handled.
            try{
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
            catch(ActivityNotFoundException e) {
                e.printStackTrace();
                return true;
            }

        }
        if (id == R.id.help) {
            startActivity(new Intent(this, helpActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause(){
        super.onPause();
    }


    @Override
    protected void onResume() {
        // Runs after onCreate and again after returning from SettingsActivity. It re-reads every
        // preference onCreate reads, overwrites DoseState, and compares against the old state to
        // choose between a full reset, a recalculation or only a toast.
        super.onResume();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean doseIsGray = sharedPrefs.getBoolean("doseUnits", true);
        boolean bioDoseDec = sharedPrefs.getBoolean("biodosedec",false);
        boolean trailingzeroBiodose = sharedPrefs.getBoolean("biodosetrailzero",true); // biodose will be displayed with trailing zero pref is true
        boolean clearAllAlerts = sharedPrefs.getBoolean("alertclearall", false);
        int i;
        // Saved before the preference loop below overwrites it, so a changed fraction number
        // precision can be detected.
        int oldDecimalIndex = DoseState.decimalIndex;
        boolean unitChanged = false;
        boolean displayChanged = false;
        boolean bioDoseUpdate = false;
        String closeParantesis = getString(R.string.closing_parantesis); //The ")"

        TextView titleFractionDose = (TextView) findViewById(R.id.FractiondoseTitle);
        TextView titleTotalDose = (TextView) findViewById(R.id.title_Totaldose);
        TextView titleEQD21 = (TextView) findViewById(R.id.eqd21);
        TextView titleEQD22 = (TextView) findViewById(R.id.eqd22);
        TextView titleBed1 = (TextView) findViewById(R.id.bed1);
        TextView titleBed2 = (TextView) findViewById(R.id.bed2);



        // Checks whether the biodose display preferences differ from the current state
        if((bioDoseDec && DoseState.bioDoseMode == 1) || (!bioDoseDec && DoseState.bioDoseMode == 2) || (trailingzeroBiodose && DoseState.bedTrailingDecimals == 0 && doseIsGray) || (!trailingzeroBiodose && DoseState.bedTrailingDecimals > 0)){
            // Paragraph to handle updates of BED1 / BED2 fields.
            bioDoseUpdate = true;
            // Example: Gy with one decimal stored (bioDoseMode 1) and the two-decimal preference
            // now on matches the first clause. The clause for newly wanted trailing zeros counts
            // only when the new unit is Gy, since cGy sets bedTrailingDecimals to 0.
            displayChanged = true; // results need to be recalculated
        }

        if (!doseIsGray) {
            // On the first resume unitFactor already holds the unit onCreate read, so neither
            // this check nor the one in the Gray branch fires and no reset happens. The check must
            // run before unitFactor is overwritten below.
            if(DoseState.unitFactor==1){ // catch conversion to cGy first before updating units
                unitChanged = true;
            }
            // The cGy settings are rewritten on every resume and match onCreate's cGy branch.
            DoseState.doseDecimals = 0;
            DoseState.bioDoseMode = 0;
            DoseState.unitFactor = 0.01;
            DoseState.unitMultiplier = 100;
            DoseState.unitLabel = getString(R.string.centiGray);
            DoseState.eqdMaxDigits = 7;
            DoseState.doseMaxDigits = 6;
            DoseState.bedTrailingDecimals = 0;

        } else {
            // 0.01 is only ever stored by a cGy branch, so finding it here means the unit has
            // switched to Gy; the literal assigned and compared is the same, so the equality test
            // is exact.
            if(DoseState.unitFactor==0.01){
                unitChanged = true;
            }
            DoseState.unitLabel = getString(R.string.Gray);
            DoseState.doseDecimals = 2;
            DoseState.unitFactor = 1;
            DoseState.unitMultiplier = 1;
            DoseState.eqdMaxDigits = 5;
            DoseState.doseMaxDigits = 4;
            // Same decimal and trailing zero choices as in onCreate's Gray branch.
            if (!bioDoseDec) {
                // one decimal, with or without trailing zero
                DoseState.bioDoseMode = 1;
                if (trailingzeroBiodose) {
                    DoseState.bedTrailingDecimals = 1;
                } else {
                    DoseState.bedTrailingDecimals = 0;
                }

            } else { // two decimals, with or without trailing zeros
                DoseState.bioDoseMode = 2;
                if (trailingzeroBiodose) {
                    DoseState.bedTrailingDecimals = 2;
                } else {
                    DoseState.bedTrailingDecimals = 0;
                }
            }
        }

        // Titles are rewritten on every resume so they show the unit just stored.
        titleFractionDose.setText(getString(R.string.title_fraction_dose) + DoseState.unitLabel + closeParantesis);// "Fraction Dose [X] )" - with [X] as print unit
        titleTotalDose.setText(getString(R.string.title_total_dose) + DoseState.unitLabel + closeParantesis);// "Total Dose [X] )" - with [X] as print unit
        titleEQD21.setText(getString(R.string.title_eqd2) + DoseState.unitLabel); // "EQD2 [X]" - with [X] as print unit
        titleEQD22.setText(getString(R.string.title_eqd2) + DoseState.unitLabel); // "EQD2 [X]" - with [X] as print unit
        titleBed1.setText(getString(R.string.title_bed) + DoseState.unitLabel);
        titleBed2.setText(getString(R.string.title_bed) + DoseState.unitLabel);

        // A change of the alert preference takes effect for the next Clear All.
        DoseState.clearAllAlerts = clearAllAlerts;
        final Resources res = getResources();
        String fracDecPrefs = sharedPrefs.getString("fracDec","@string/fractionoffractionval");
        final String[] fracDecValues = res.getStringArray(R.array.fractionDecimals);
        final int[] fracDecArray = {0, 1, 2};
        // Same mapping as in onCreate; if no entry matches, decimalIndex keeps its value and no
        // change is reported.
        for(i=0; i<fracDecValues.length; i++){
            if (fracDecValues[i].equals(fracDecPrefs)){
                DoseState.decimalIndex = fracDecArray[i];
                break;
            }
        }
        if(oldDecimalIndex != DoseState.decimalIndex){ // Update happened, so handle possible clear in all fractions, if filled.
            displayChanged = true;
        }
        // A unit change resets every set, since the entered values were in the other unit. It
        // takes precedence, so no recalculation follows in that case.
        if(unitChanged){
            resetAll();
            Toast toastObj = Toast.makeText(getBaseContext(),R.string.toast_pref_change, Toast.LENGTH_SHORT);
            toastObj.show();
        }
        else if(displayChanged){
            // New EQD2/BED decimals: recalculate rewrites the filled sets in the new format. A
            // change only to the fraction number decimals shows a toast but recalculates nothing.
            if(bioDoseUpdate){
                Toast toastObj = Toast.makeText(getBaseContext(),R.string.toast_pref_change_and_recalc, Toast.LENGTH_SHORT);
                toastObj.show();
                recalculate();

            }
            else {
                Toast toastObj = Toast.makeText(getBaseContext(), R.string.toast_pref_change, Toast.LENGTH_SHORT);
                toastObj.show();
            }
        }
        return;
    }
    // Handles the Reset/Clear All button
    public void onclearAllClick( View view ) {
        // Checks the id, so only the Clear All button acts.
        int id = view.getId();
        if (id == R.id.clearAllButton) {
            // With the alertclearall preference on, the dialog performs the reset and
            // recalculation when confirmed; otherwise both happen at once.
            if(DoseState.clearAllAlerts){
                createClearAllDialog().show();
            }
            else{
            resetAll();
            // After resetAll no set holds two values, so this writes no results.
            recalculate();
            }
        }
        return;
    } //onclearAllClick

    public void oncleareqd21Click(View v){
        // Clears set 1 and recomputes the others, so with a valid first alpha/beta the sums cover
        // only the remaining ticked sets.
        int id = v.getId();
        if(id == R.id.b_cleareqd21) {
            resetFractionFields();
            recalculate();
        }
        return;
    }
    public void oncleareqd22Click(View v){
        // Clears set 2 and recomputes the remaining sets and sums.
        int id = v.getId();
        if(id == R.id.b_cleareqd22) {
            resetFractionSet2();
            recalculate();
        }
        return;
    }

    public void oncleareqd23Click(View v) {
        // Clears set 3 and recomputes the remaining sets and sums.
        int id = v.getId();
        if(id == R.id.b_cleareqd23) {
            resetFractionSet3();
            recalculate();
        }
        return;
    }
// Start of reset/clear operations/methods
    /**
     * Clears the total dose and resulting BED/EQD2 fields of fractions/doses set 1
     */
    public void clearEqd21Fields(){
        // Only the five derived fields are emptied; the fraction dose and number keep their text,
        // messages and lock state. This is the step the set 1 watcher needs before its pair is
        // edited.
        EditText eqd2totdose =(EditText)findViewById(R.id.eqd2_totaldose1);
        EditText eqd2Gy = (EditText)findViewById(R.id.resultab1eqd21);
        EditText eqd2Ref = (EditText)findViewById(R.id.resultab2eqd21);
        EditText bed1field = (EditText)findViewById(R.id.bed1c1);
        EditText bed2field = (EditText)findViewById(R.id.bed2c1);
        EditText[] eqd21fields = {eqd2totdose,eqd2Gy,eqd2Ref,bed1field,bed2field};
        for (EditText field:eqd21fields){
            field.setText("");
        }

    }
    /**
     * Clears the second set of fractions/doses fields plus all resulting BED/EQD2 and unlocks them
     */
    public void resetFractionSet2(){
        // Clear all fields of the set
        EditText dose2 = (EditText)findViewById(R.id.Fractiondose2);
        // Same two-pass order as resetFractionFields: clearing first, then unlocking, so watcher
        // runs during clearing cannot leave a field disabled.
        EditText fracn2= (EditText)findViewById(R.id.fractionnumber2);
        EditText totaldose2 = (EditText)findViewById(R.id.eqd2_totaldose2);
        EditText eqd2Gy2 = (EditText)findViewById(R.id.resultab1eqd22);
        EditText eqd2Ref2 = (EditText)findViewById(R.id.resultab2eqd22);
        EditText bed1Field2 = (EditText)findViewById(R.id.bed1c2);
        EditText bed2Field2 = (EditText)findViewById(R.id.bed2c2);
        EditText[] eqd22fields = {dose2,fracn2,totaldose2,eqd2Gy2,eqd2Ref2,bed1Field2,bed2Field2};
        for (EditText field:eqd22fields){
            field.setText("");
            field.setError(null);
        }
        // checkBox2 picks the sum or no-sum background for all seven fields.
        CheckBox unlockCheckFractionSet2 = (CheckBox) findViewById(R.id.checkBox2);
        for (EditText field:eqd22fields) {
            field.setFocusableInTouchMode(true);
            field.setEnabled(true);
            if (unlockCheckFractionSet2.isChecked()) {
                field.setBackgroundResource(R.drawable.rounded_field_states_sum);
            } else {
                field.setBackgroundResource(R.drawable.rounded_field_states_no_sum);
            }
        }
    }
    /**
     * Clears all resulting BED/EQD2 from fractions/doses set 2
     */
    public void clearEqd22Results(){
        // Used by the set 2 watcher; dose, number, messages and lock state stay as they are.
        EditText totaldose2 = (EditText)findViewById(R.id.eqd2_totaldose2);
        EditText eqd2Gy2 = (EditText)findViewById(R.id.resultab1eqd22);
        EditText eqd2Ref2 = (EditText)findViewById(R.id.resultab2eqd22);
        EditText bed1Field2 = (EditText)findViewById(R.id.bed1c2);
        EditText bed2Field2 = (EditText)findViewById(R.id.bed2c2);
        EditText[] eqd22results = {totaldose2,eqd2Gy2,eqd2Ref2,bed1Field2,bed2Field2};
        for(EditText field:eqd22results){
            field.setText("");
        }
    }
    /**
     * Clears the third set of fractions/doses fields plus all resulting BED/EQD2 and unlocks them
     */
    public void resetFractionSet3(){
        // Clear all fields of the set
        EditText dose3 = (EditText)findViewById(R.id.Fractiondose3);
        // Same two-pass clearing and unlocking for set 3.
        EditText fracn3= (EditText)findViewById(R.id.fractionnumber3);
        EditText totaldose3 = (EditText)findViewById(R.id.eqd2_totaldose3);
        EditText eqd2Gy3 = (EditText)findViewById(R.id.resultab1eqd23);
        EditText eqd2Ref3 = (EditText)findViewById(R.id.resultab2eqd23);
        EditText bed1Field3 = (EditText)findViewById(R.id.bed1c3);
        EditText bed2Field3 = (EditText)findViewById(R.id.bed2c3);
        EditText[] eqd23fields = {dose3,fracn3,totaldose3,eqd2Gy3,eqd2Ref3,bed1Field3,bed2Field3};
        for(EditText field:eqd23fields){
            field.setText("");
            field.setError(null);
        }
        // checkBox3 picks the background for set 3's fields.
        CheckBox unlockCheckFractionSet3 = (CheckBox) findViewById(R.id.checkBox3);
        for (EditText field:eqd23fields) {
            field.setFocusableInTouchMode(true);
            field.setEnabled(true);
            if (unlockCheckFractionSet3.isChecked()) {
                field.setBackgroundResource(R.drawable.rounded_field_states_sum);
            } else {
                field.setBackgroundResource(R.drawable.rounded_field_states_no_sum);
            }
        }
    }
    /**
     * Clears all resulting BED/EQD2 from fractions/doses set 3
     */
    public void clearEqd23Results(){
        // Used by the set 3 watcher before its pair is edited.
        EditText totaldose3 = (EditText)findViewById(R.id.eqd2_totaldose3);
        EditText eqd2Gy3 = (EditText)findViewById(R.id.resultab1eqd23);
        EditText eqd2Ref3 = (EditText)findViewById(R.id.resultab2eqd23);
        EditText bed1Field3 = (EditText)findViewById(R.id.bed1c3);
        EditText bed2Field3 = (EditText)findViewById(R.id.bed2c3);
        EditText[] eqd23results = {totaldose3,eqd2Gy3,eqd2Ref3,bed1Field3,bed2Field3};
        for(EditText field:eqd23results){
            field.setText("");
        }
    }
    /**
     * Clears all of the summed fields, ie total number of fractions, total dose, both EQD2 results, BED1 and BED2.
     */
    public void clearSumFields(){
        // Touches only the six sum views. recalculate calls this before writing new sums, so sums
        // from sets no longer ticked disappear.
        TextView fracSum = (TextView)findViewById(R.id.fractionnumbersum);
        TextView doseSum= (TextView)findViewById(R.id.totaldoseSum);
        TextView eqdSum = (TextView)findViewById(R.id.resultab1eqd2Sum);
        TextView eqd2Sum = (TextView)findViewById(R.id.resultab2eqd2Sum);
        TextView bed1Sum = (TextView)findViewById(R.id.bed1sum);
        TextView bed2Sum = (TextView)findViewById(R.id.bed2Sum);
        fracSum.setText("");
        doseSum.setText("");
        eqdSum.setText("");
        eqd2Sum.setText("");
        bed1Sum.setText("");
        bed2Sum.setText("");
    }
    /**
     * Locks the fields for fractions/doses for the first set of fractions/doses.
     */
    public void lockFractionSet1() {
        // Applied after recalculate fills set 1. The fraction dose and number stay editable, so
        // editing one clears the results through the watcher; total, EQD2 and BED become disabled.
        EditText dose1 = (EditText) findViewById(R.id.Fractiondose1);
        EditText fracn1 = (EditText) findViewById(R.id.fractionnumber1);
        EditText totaldose1 = (EditText) findViewById(R.id.eqd2_totaldose1);
        EditText eqd2Gy = (EditText) findViewById(R.id.resultab1eqd21);
        EditText eqd2Ref = (EditText) findViewById(R.id.resultab2eqd21);
        EditText bed1Field = (EditText) findViewById(R.id.bed1c1);
        EditText bed2Field = (EditText) findViewById(R.id.bed2c1);
        // setFocusableInTouchMode(true) also makes a view focusable, so it undoes the
        // setFocusable(false) that locking uses.
        dose1.setFocusableInTouchMode(true);
        dose1.setEnabled(true);
        fracn1.setFocusableInTouchMode(true);
        fracn1.setEnabled(true);
        EditText[] eqd21fields = {totaldose1, eqd2Gy, eqd2Ref, bed1Field, bed2Field};
        CheckBox unlockCheckFractionSet1 = (CheckBox) findViewById(R.id.checkBox1);
        if(unlockCheckFractionSet1.isChecked()) {
            dose1.setBackgroundResource(R.drawable.rounded_field_states_sum);
            fracn1.setBackgroundResource(R.drawable.rounded_field_states_sum);
        }
        else{
            dose1.setBackgroundResource(R.drawable.rounded_field_states_no_sum);
            fracn1.setBackgroundResource(R.drawable.rounded_field_states_no_sum);
        }
        // The derived fields can no longer be focused or edited, but keep the background matching
        // the sum checkbox.
        for (EditText field : eqd21fields) {
            field.setFocusable(false);
            field.setEnabled(false);
            if(unlockCheckFractionSet1.isChecked()) {
                field.setBackgroundResource(R.drawable.rounded_field_states_sum);
            }
            else{
                field.setBackgroundResource(R.drawable.rounded_field_states_no_sum);
            }
        }
    }
    /**
     * Locks the fields for fractions/doses for the second set of fractions/doses.
     */
    public void lockFractionSet2(){
        // Same locking for set 2: pair editable, derived fields disabled.
        EditText dose2 = (EditText) findViewById(R.id.Fractiondose2);
        EditText fracn2 = (EditText) findViewById(R.id.fractionnumber2);
        EditText totaldose2 = (EditText) findViewById(R.id.eqd2_totaldose2);
        EditText eqd2Gy2 = (EditText) findViewById(R.id.resultab1eqd22);
        EditText eqd2Ref2 = (EditText) findViewById(R.id.resultab2eqd22);
        EditText bed1Field2 = (EditText) findViewById(R.id.bed1c2);
        EditText bed2Field2 = (EditText) findViewById(R.id.bed2c2);
        dose2.setFocusableInTouchMode(true);
        dose2.setEnabled(true);
        fracn2.setFocusableInTouchMode(true);
        fracn2.setEnabled(true);
        EditText[] eqd22fields = {totaldose2,eqd2Gy2,eqd2Ref2,bed1Field2,bed2Field2};
        CheckBox unlockCheckFractionSet2 = (CheckBox) findViewById(R.id.checkBox2);
        if(unlockCheckFractionSet2.isChecked()) {
            dose2.setBackgroundResource(R.drawable.rounded_field_states_sum);
            fracn2.setBackgroundResource(R.drawable.rounded_field_states_sum);
        }
        else{
            dose2.setBackgroundResource(R.drawable.rounded_field_states_no_sum);
            fracn2.setBackgroundResource(R.drawable.rounded_field_states_no_sum);
        }
        for (EditText field:eqd22fields){
            field.setFocusable(false);
            field.setEnabled(false);
            if(unlockCheckFractionSet2.isChecked()) {
                field.setBackgroundResource(R.drawable.rounded_field_states_sum);
            }
            else{
                field.setBackgroundResource(R.drawable.rounded_field_states_no_sum);
            }
        }
    }
    /**
     * Locks the fields for fractions/doses for the third set of fractions/doses.
     */
    public void lockFractionSet3(){
        // Same locking for set 3.
        EditText dose3 = (EditText) findViewById(R.id.Fractiondose3);
        EditText fracn3 = (EditText) findViewById(R.id.fractionnumber3);
        EditText totaldose3 = (EditText) findViewById(R.id.eqd2_totaldose3);
        EditText eqd2Gy3 = (EditText) findViewById(R.id.resultab1eqd23);
        EditText eqd2Ref3 = (EditText) findViewById(R.id.resultab2eqd23);
        EditText bed1Field3 = (EditText) findViewById(R.id.bed1c3);
        EditText bed2Field3 = (EditText) findViewById(R.id.bed2c3);
        dose3.setFocusableInTouchMode(true);
        dose3.setEnabled(true);
        fracn3.setFocusableInTouchMode(true);
        fracn3.setEnabled(true);
        EditText[] eqd23fields = {totaldose3, eqd2Gy3, eqd2Ref3, bed1Field3, bed2Field3};
        CheckBox unlockCheckFractionSet3 = (CheckBox) findViewById(R.id.checkBox3);
        if(unlockCheckFractionSet3.isChecked()) {
            dose3.setBackgroundResource(R.drawable.rounded_field_states_sum);
            fracn3.setBackgroundResource(R.drawable.rounded_field_states_sum);
        }
        else{
            dose3.setBackgroundResource(R.drawable.rounded_field_states_no_sum);
            fracn3.setBackgroundResource(R.drawable.rounded_field_states_no_sum);
        }
        for (EditText field:eqd23fields){
            field.setFocusable(false);
            field.setEnabled(false);
            if(unlockCheckFractionSet3.isChecked()) {
                field.setBackgroundResource(R.drawable.rounded_field_states_sum);
            }
            else{
                field.setBackgroundResource(R.drawable.rounded_field_states_no_sum);
            }
        }

    }
    //=========================================================================
//                          EQD2 / BED CALCULATION
//=========================================================================

    // Fields of each fraction set, in the order of the editTextArrays in onCreate: 0 fraction
    // dose, 1 fraction number, 2 total dose, 3 and 4 EQD2, 5 and 6 BED.
    private static final int[][] fractionSetIds = {
            {R.id.Fractiondose1, R.id.fractionnumber1, R.id.eqd2_totaldose1, R.id.resultab1eqd21, R.id.resultab2eqd21, R.id.bed1c1, R.id.bed2c1},
            {R.id.Fractiondose2, R.id.fractionnumber2, R.id.eqd2_totaldose2, R.id.resultab1eqd22, R.id.resultab2eqd22, R.id.bed1c2, R.id.bed2c2},
            {R.id.Fractiondose3, R.id.fractionnumber3, R.id.eqd2_totaldose3, R.id.resultab1eqd23, R.id.resultab2eqd23, R.id.bed1c3, R.id.bed2c3}
    };
    /**
     * Indexed by set like fractionSetIds; the sum checkbox of each set.
     */
    private static final int[] checkBoxIds = {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3};

    /**
     * Marks an alpha/beta that keeps a filled set from being calculated, then calculates every set
     * that holds two values.
     */
    public void calculateEqd2() {
        // Alpha/beta messages are marked only when some set has two numbers to calculate; when
        // every set has fewer, the inputs keep their earlier messages.
        boolean setFilled = false;
        for (int set = 0; set < 3; set++) {
            // The || skips calling filledFields once a qualifying set has been found.
            setFilled = setFilled || filledFields(set) >= 2;
        }
        if (setFilled) {
            EditText abinput1 = (EditText) findViewById(R.id.ab1);
            EditText abinput2 = (EditText) findViewById(R.id.ab2);
            // As in the watchers, an error from an earlier value does not survive.
            String error = getString(R.string.e_alfabeta);
            // ab1 must be above 0 and at most alfaBetaLimit: 0, an empty field or 45 gets the
            // message, 40 does not.
            abinput1.setError(alfaBeta(abinput1) == null ? error : null);
            // An empty ab2 (no second alpha/beta) is no error.
            abinput2.setError(abinput2.length() > 0 && alfaBeta(abinput2) == null ? error : null);
        }
        // Runs even with an unusable alpha/beta: recalculate then returns without writing, or
        // leaves column 2 empty.
        recalculate();
    }

    /**
     * Fills in every fraction set that holds two values and sums the ticked sets, without marking
     * errors. With no valid first alpha/beta nothing is calculated; with no valid second one its
     * column and sums stay empty.
     */
    public void recalculate() {
        // alfaBeta returns null for empty or out-of-range input.
        Double ab1 = alfaBeta((EditText) findViewById(R.id.ab1));
        Double ab2 = alfaBeta((EditText) findViewById(R.id.ab2));
        // Without a usable first alpha/beta nothing is written, sums included.
        if (ab1 == null) {
            return;
        }
        // Sums in Gy of: fraction number, total dose, EQD2 1, EQD2 2, BED 1, BED 2
        double[] sums = new double[6];
        // Set when at least one ticked set is calculated; decides whether the sums are written.
        boolean summed = false;

        for (int set = 0; set < 3; set++) {
            // Sets with fewer than two parseable values are left as they are and add nothing to
            // the sums.
            if (filledFields(set) < 2) {
                continue;
            }
            EditText[] fields = new EditText[7];
            double[] values = new double[7];
            for (int i = 0; i < 7; i++) {
                fields[i] = (EditText) findViewById(fractionSetIds[set][i]);
                // NaN marks an empty or unparseable field, and the branches below test for it to
                // see which values were given.
                values[i] = fieldValue(fields[i]);
            }
            // Entries times unitFactor are Gy; the fraction number has no unit.
            double dose = values[0] * DoseState.unitFactor;
            double number = values[1];
            double total = values[2] * DoseState.unitFactor;
            // Dose or number is missing, so the second value comes from the total or from an EQD2
            // or BED.
            if (Double.isNaN(dose) || Double.isNaN(number)) {
                if (Double.isNaN(total)) {
                    // A given EQD2 or BED becomes its BED, BED = EQD2 x (1 + 2 / ab)
                    boolean firstColumn = !Double.isNaN(values[3]) || !Double.isNaN(values[5]);
                    Double ab = firstColumn ? ab1 : ab2;
                    // A second-column value cannot be used without a usable second alpha/beta, so
                    // the set is skipped.
                    if (ab == null) {
                        continue;
                    }
                    double bed = firstColumn ? values[5] : values[6];
                    if (Double.isNaN(bed)) {
                        // The EQD2 is still in entry units here; the BED is converted to Gy on the
                        // next line, which gives the same result because the conversion is a plain
                        // factor. Example: EQD2 60 Gy at ab 10 gives BED 60 x 1.2 = 72.
                        bed = (firstColumn ? values[3] : values[4]) * (1 + 2 / ab);
                    }
                    bed = bed * DoseState.unitFactor;
                    // When the number is known, the dose comes from BED = n d (1 + d / ab). With n
                    // 30, ab 10 and BED 72: d = 5 x (sqrt(1 + 288 / 300) - 1) = 5 x (1.4 - 1) = 2
                    // Gy.
                    if (Double.isNaN(dose)) {
                        // Positive root of n d^2 / ab + n d - BED = 0
                        dose = ab * Limits.halfValue * (Math.sqrt(1 + 4 * bed / (number * ab)) - 1);
                    } else {
                        // When the dose is known, BED / (1 + d / ab) is the physical total: with d
                        // 2, ab 10 and BED 72 it is 60, and the division below then gives 60 / 2 =
                        // 30 fractions.
                        total = bed / (1 + dose / ab);
                    }
                }
                // With the total known, given or just derived, the missing member is the total
                // divided by the other. If both were missing, every result is NaN and formats to
                // empty text.
                if (Double.isNaN(number)) {
                    number = total / dose;
                } else if (Double.isNaN(dose)) {
                    dose = total / number;
                }
            }
            // The total is recomputed from the pair in every case, so all results come from the
            // same dose and number.
            total = number * dose;
            // BED = n d (1 + d / ab) and EQD2 = BED / (1 + 2 / ab): 30 x 2 Gy at ab 3 gives BED
            // 100 and EQD2 60, and 20 x 3 Gy at ab 10 gives BED 78 and EQD2 65.
            double bed1 = total * (1 + dose / ab1);
            double eqd1 = bed1 / (1 + 2 / ab1);
            // Without a second alpha/beta these are NaN; formatValue writes them as empty text,
            // and they make the matching sums NaN as well.
            double bed2 = ab2 == null ? Double.NaN : total * (1 + dose / ab2);
            double eqd2 = ab2 == null ? Double.NaN : bed2 / (1 + 2 / ab2);

            // The fraction dose and number go first: their watchers clear the results of a set
            // that holds more than two values.
            fields[0].setText(formatValue(dose * DoseState.unitMultiplier, DoseState.doseDecimals, 0));
            // The fraction number has no unit, so it is not scaled.
            fields[1].setText(formatValue(number, DoseState.decimalIndex, 0));
            // Totals go back to display units: 60 Gy is written as 6000 in cGy.
            fields[2].setText(formatValue(total * DoseState.unitMultiplier, DoseState.doseDecimals, 0));
            fields[3].setText(formatBioDose(eqd1));
            fields[4].setText(formatBioDose(eqd2));
            fields[5].setText(formatBioDose(bed1));
            fields[6].setText(formatBioDose(bed2));
            // Locking comes after all the writes because each setText runs the set's watchers,
            // which enable and disable fields by count. The lock leaves dose and number editable
            // and the rest disabled.
            if (set == 0) {
                lockFractionSet1();
            } else if (set == 1) {
                lockFractionSet2();
            } else {
                lockFractionSet3();
            }

            // A ticked set adds its values in Gy, in the order of the sums array.
            if (((CheckBox) findViewById(checkBoxIds[set])).isChecked()) {
                summed = true;
                double[] setValues = {number, total, eqd1, eqd2, bed1, bed2};
                for (int i = 0; i < 6; i++) {
                    sums[i] += setValues[i];
                }
            }
        }

        // Sums are emptied first, so they stay blank when no ticked set is calculated.
        clearSumFields();
        if (summed) {
            ((TextView) findViewById(R.id.fractionnumbersum)).setText(formatValue(sums[0], DoseState.decimalIndex, 0));
            ((TextView) findViewById(R.id.totaldoseSum)).setText(formatValue(sums[1] * DoseState.unitMultiplier, DoseState.doseDecimals, 0));
            ((TextView) findViewById(R.id.resultab1eqd2Sum)).setText(formatBioDose(sums[2]));
            ((TextView) findViewById(R.id.resultab2eqd2Sum)).setText(formatBioDose(sums[3]));
            ((TextView) findViewById(R.id.bed1sum)).setText(formatBioDose(sums[4]));
            ((TextView) findViewById(R.id.bed2Sum)).setText(formatBioDose(sums[5]));
        }
    }

    // How many of a fraction set's seven fields hold a number
    private int filledFields(int set) {
        // Parses each field, so empty text and a lone point do not count, unlike the watchers'
        // text-length counts.
        int filled = 0;
        for (int id : fractionSetIds[set]) {
            if (!Double.isNaN(fieldValue((EditText) findViewById(id)))) {
                filled++;
            }
        }
        return filled;
    }

    // The value of a field, or NaN when it holds no number
    private static double fieldValue(EditText field) {
        // parseDouble throws NumberFormatException, an IllegalArgumentException, for empty or
        // malformed text, and NaN stands for that case.
        try {
            return Double.parseDouble(field.getText().toString());
        } catch (IllegalArgumentException iea) {
            return Double.NaN;
        }
    }

    // An alpha/beta above 0 and at most Limits.alfaBetaLimit, or null
    private static Double alfaBeta(EditText field) {
        double alfaBeta = fieldValue(field);
        // Comparisons with NaN are false, so an empty field returns null, as do 0 and values above
        // alfaBetaLimit.
        if (alfaBeta > 0 && alfaBeta <= Limits.alfaBetaLimit) {
            return alfaBeta;
        }
        return null;
    }

    // Locale.US and no grouping, so the text passes the fields' own filters
    private static String formatValue(double value, int maxDecimals, int minDecimals) {
        // NaN results, such as column 2 without a second alpha/beta, become empty text.
        if (Double.isNaN(value)) {
            return "";
        }
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        format.setGroupingUsed(false);
        // HALF_UP rounds 2.25 to 2.3 with one decimal.
        format.setRoundingMode(RoundingMode.HALF_UP);
        format.setMaximumFractionDigits(maxDecimals);
        // minDecimals forces trailing zeros: 60 with (1, 1) gives 60.0, and with (1, 0) gives 60.
        format.setMinimumFractionDigits(minDecimals);
        return format.format(value);
    }

    // An EQD2 or BED in Gy, shown in the chosen unit with the BED display settings
    private static String formatBioDose(double gray) {
        // 65 Gy in cGy mode is written as 6500 with no decimals; in Gy with two decimals and
        // trailing zeros it is written as 65.00.
        return formatValue(gray * DoseState.unitMultiplier, DoseState.bioDoseMode, DoseState.bedTrailingDecimals);
    }

    //=========================================================================
//                                  DIALOGS
//=========================================================================

    public void showAboutDialog() {
        // version stays empty if the package lookup fails, and the message then shows the label
        // without a number.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.version) + " " + version + "\n\n" + getString(R.string.about_text))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public void showDisclaimerDialog() {
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.disclaimer)
                .setMessage(R.string.disclaimer_text)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    // Asks before Clear All; only the positive button clears
    public AlertDialog createClearAllDialog() {
        // Built here but shown by onclearAllClick; Cancel has no listener, so it closes the dialog
        // without touching any field.
        return new AlertDialog.Builder(this)
                .setMessage(R.string.clear_all_question)
                .setPositiveButton(R.string.clear_all, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same steps Clear All takes when no confirmation is asked for.
                        resetAll();
                        recalculate();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
