package com.norrario.mathias.rtcalc;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norrario.mathias.lqcalc.R;

public class MainActivity extends AppCompatActivity {
    private static class Limits {
        private final static Integer eight = 8;
        private final static Integer minFractionDose = 1;
        private final static Integer limit100 = 100;
        private final static Integer limit200 = 200;
        private final static Integer limit300 = 300;
        private final static Integer limit500 = 500;
        private final static Integer limit20 = 20;
        private final static Double alfaBetaLimit = 40.0;
        private final static Double halfValue = 0.5;


    }
    /**
     * All fields are static, so they outlive activity recreation within the process and hold Java
     * defaults (0, 0.0, null, false) until the first onResume assigns them.
     */
    private static class DoseState {
        private static String unitLabel;
        private static int doseDecimals;
        /**
         * unitMultiplier and unitFactor are reciprocal: 1 and 1 for Gy, 100 and 0.01 for cGy, so 2
         * Gy × 100 = 200 cGy and 200 cGy × 0.01 = 2 Gy.
         */
        private static int unitMultiplier;
        private static double unitFactor;
        private static int bioDoseMode; // 1 = one decimal, 2 = two decimals
        private static Integer bedTrailingDecimals; // 0, 1 or 2
        private static Integer doseMaxDigits;
        private static Integer eqdMaxDigits;
        private static int alfaBeta1Index;
        private static int alfaBeta2Index;
        private static int decimalIndex;
        private static boolean clearAllAlerts;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.about_eqd2) {
            showAboutDialog();
            return true;
        }
        if (id == R.id.disclaimer) {
            showDisclaimerDialog();
            return true;
        }
        if (id == R.id.action_settings) {
            // A failure to open settings is only logged. The item is still reported as handled, so
            // it never reaches super.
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
        super.onResume();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults when a preference was never saved: Gray units, one biodose decimal, trailing
        // zeros shown, no clear-all confirmation.
        boolean doseIsGray = sharedPrefs.getBoolean("doseUnits", true);
        boolean bioDoseDec = sharedPrefs.getBoolean("biodosedec",false);
        boolean trailingzeroBiodose = sharedPrefs.getBoolean("biodosetrailzero",true); // biodose will be displayed with trailing zero pref is true
        boolean clearAllAlerts = sharedPrefs.getBoolean("alertclearall", false);
        int i;
        // Captured before the fracDec loop overwrites DoseState.decimalIndex; the comparison after
        // the loop relies on this order to detect a changed fraction-decimals preference.
        int oldDecimalIndex = DoseState.decimalIndex;
        boolean unitChanged = false;
        boolean newUnits = false;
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
            // In cGy mode bioDoseMode and bedTrailingDecimals are both 0, so the biodose
            // preferences cannot trigger an update there. Switching back to Gray with trailing
            // zeros on does trigger one, through the doseIsGray clause.
            newUnits = true; // results need to be recalculated
        }

        if (!doseIsGray) {
            // On the first resume in a process unitFactor still holds its default 0.0, so neither
            // this check nor the one in the Gray branch fires and no reset happens. The check must
            // run before unitFactor is overwritten below.
            if(DoseState.unitFactor==1){ // catch conversion to cGy first before updating units
                unitChanged = true;
            }
            DoseState.doseDecimals = 0;
            // 0 marks cGy mode, where the one- and two-decimal biodose settings do not apply.
            DoseState.bioDoseMode = 0;
            DoseState.unitFactor = 0.01;
            DoseState.unitMultiplier = 100;
            DoseState.unitLabel = getString(R.string.centiGray);
            // Each cGy digit limit is two digits longer than its Gray counterpart (7 vs 5, 6 vs
            // 4), matching the factor of 100.
            DoseState.eqdMaxDigits = 7;
            DoseState.doseMaxDigits = 6;
            DoseState.bedTrailingDecimals = 0;

        } else {
            // Exact double comparison holds because the cGy branch assigns the same 0.01 literal.
            if(DoseState.unitFactor==0.01){
                unitChanged = true;
            }
            DoseState.unitLabel = getString(R.string.Gray);
            DoseState.doseDecimals = 2;
            DoseState.unitFactor = 1;
            DoseState.unitMultiplier = 1;
            DoseState.eqdMaxDigits = 5;
            DoseState.doseMaxDigits = 4;
            // Gray mode only: bioDoseMode 1 or 2 selects one or two BED decimals, and
            // bedTrailingDecimals holds that count when trailing zeros are kept, otherwise 0.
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

        // Titles are rebuilt on every resume so the unit label follows the current preference.
        titleFractionDose.setText(getString(R.string.title_fraction_dose) + DoseState.unitLabel + closeParantesis);// "Fraction Dose [X] )" - with [X] as print unit
        titleTotalDose.setText(getString(R.string.title_total_dose) + DoseState.unitLabel + closeParantesis);// "Total Dose [X] )" - with [X] as print unit
        titleEQD21.setText(getString(R.string.title_eqd2) + DoseState.unitLabel); // "EQD2 [X]" - with [X] as print unit
        titleEQD22.setText(getString(R.string.title_eqd2) + DoseState.unitLabel); // "EQD2 [X]" - with [X] as print unit
        titleBed1.setText(getString(R.string.title_bed) + DoseState.unitLabel);
        titleBed2.setText(getString(R.string.title_bed) + DoseState.unitLabel);

        DoseState.clearAllAlerts = clearAllAlerts;
        final Resources res = getResources();
        // If the stored value matches no entry of fractionDecimals, the loop leaves decimalIndex
        // at its previous value.
        String fracDecPrefs = sharedPrefs.getString("fracDec","@string/fractionoffractionval");
        final String[] fracDecValues = res.getStringArray(R.array.fractionDecimals);
        // Maps position i of R.array.fractionDecimals to index i, so that array must keep its
        // entries in this order and have no more than three.
        final int[] fracDecArray = {0, 1, 2};
        for(i=0; i<fracDecValues.length; i++){
            if (fracDecValues[i].equals(fracDecPrefs)){
                DoseState.decimalIndex = fracDecArray[i];
                break;
            }
        }
        if(oldDecimalIndex != DoseState.decimalIndex){ // Update happened, so handle possible clear in all fractions, if filled.
            newUnits = true;
        }
        // A unit switch takes precedence. resetAll wipes the inputs, so no recalculation follows
        // even when the BED display also changed. A changed decimal index without a BED change
        // only shows the toast and does not recalculate.
        if(unitChanged){
            resetAll();
            Toast toastObj = Toast.makeText(getBaseContext(),R.string.toast_pref_change, Toast.LENGTH_SHORT);
            toastObj.show();
        }
        else if(newUnits){
            // Only a changed BED display format recalculates the results. A bare decimal-index
            // change leaves the results as they are.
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
        // These handlers are bound to specific buttons, and the id check ignores clicks from any
        // other view.
        int id = view.getId();
        if (id == R.id.clearAllButton) {
            // With the alert preference on, the reset is deferred to the confirmation dialog.
            // Otherwise everything is cleared and recalculated at once.
            if(DoseState.clearAllAlerts){
                createClearAllDialog().show();
            }
            else{
            resetAll();
            recalculate();
            }
        }
        return;
    } //onclearAllClick

    public void oncleareqd21Click(View v){
        int id = v.getId();
        if(id == R.id.b_cleareqd21) {
            resetFractionFields();
            recalculate();
        }
        return;
    }
    public void oncleareqd22Click(View v){
        int id = v.getId();
        if(id == R.id.b_cleareqd22) {
            resetFractionSet2();
            recalculate();
        }
        return;
    }

    public void oncleareqd23Click(View v) {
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
        // Clears only the derived fields and leaves the fraction dose and fraction number of set 1
        // untouched. Error markers are not cleared here.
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
        EditText fracn2= (EditText)findViewById(R.id.fractionnumber2);
        EditText totaldose2 = (EditText)findViewById(R.id.eqd2_totaldose2);
        EditText eqd2Gy2 = (EditText)findViewById(R.id.resultab1eqd22);
        EditText eqd2Ref2 = (EditText)findViewById(R.id.resultab2eqd22);
        EditText bed1Field2 = (EditText)findViewById(R.id.bed1c2);
        EditText bed2Field2 = (EditText)findViewById(R.id.bed2c2);
        EditText[] eqd22fields = {dose2,fracn2,totaldose2,eqd2Gy2,eqd2Ref2,bed1Field2,bed2Field2};
        // Errors are cleared together with the text, so no stale validation message remains on an
        // emptied field.
        for (EditText field:eqd22fields){
            field.setText("");
            field.setError(null);
        }
        CheckBox unlockCheckFractionSet2 = (CheckBox) findViewById(R.id.checkBox2);
        // Unlike the lock methods, this makes all seven fields editable again, including the
        // derived ones. setFocusableInTouchMode(true) also makes a view focusable, which undoes
        // the setFocusable(false) applied when locking.
        for (EditText field:eqd22fields) {
            field.setFocusableInTouchMode(true);
            field.setEnabled(true);
            // A checked set box selects the _sum background, an unchecked one the _no_sum
            // background.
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
        EditText totaldose2 = (EditText)findViewById(R.id.eqd2_totaldose2);
        EditText eqd2Gy2 = (EditText)findViewById(R.id.resultab1eqd22);
        EditText eqd2Ref2 = (EditText)findViewById(R.id.resultab2eqd22);
        EditText bed1Field2 = (EditText)findViewById(R.id.bed1c2);
        EditText bed2Field2 = (EditText)findViewById(R.id.bed2c2);
        EditText[] eqd22results = {totaldose2,eqd2Gy2,eqd2Ref2,bed1Field2,bed2Field2};
        // Leaves the fraction dose and fraction number of set 2 in place. Only the results are
        // emptied.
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
        // Same checkbox-driven background rule as for set 2, using the set 3 checkbox.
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
        EditText totaldose3 = (EditText)findViewById(R.id.eqd2_totaldose3);
        EditText eqd2Gy3 = (EditText)findViewById(R.id.resultab1eqd23);
        EditText eqd2Ref3 = (EditText)findViewById(R.id.resultab2eqd23);
        EditText bed1Field3 = (EditText)findViewById(R.id.bed1c3);
        EditText bed2Field3 = (EditText)findViewById(R.id.bed2c3);
        EditText[] eqd23results = {totaldose3,eqd2Gy3,eqd2Ref3,bed1Field3,bed2Field3};
        // Leaves the fraction dose and fraction number of set 3 in place. Only the results are
        // emptied.
        for(EditText field:eqd23results){
            field.setText("");
        }
    }
    /**
     * Clears all of the summed fields, ie total number of fractions, total dose, both EQD2 results, BED1 and BED2.
     */
    public void clearSumFields(){
        TextView fracSum = (TextView)findViewById(R.id.fractionnumbersum);
        TextView doseSum= (TextView)findViewById(R.id.totaldoseSum);
        TextView eqdSum = (TextView)findViewById(R.id.resultab1eqd2Sum);
        TextView eqd2Sum = (TextView)findViewById(R.id.resultab2eqd2Sum);
        TextView bed1Sum = (TextView)findViewById(R.id.bed1sum);
        TextView bed2Sum = (TextView)findViewById(R.id.bed2Sum);
        // Sum fields are plain TextViews and are only emptied here, never locked or unlocked.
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
        EditText dose1 = (EditText) findViewById(R.id.Fractiondose1);
        EditText fracn1 = (EditText) findViewById(R.id.fractionnumber1);
        EditText totaldose1 = (EditText) findViewById(R.id.eqd2_totaldose1);
        EditText eqd2Gy = (EditText) findViewById(R.id.resultab1eqd21);
        EditText eqd2Ref = (EditText) findViewById(R.id.resultab2eqd21);
        EditText bed1Field = (EditText) findViewById(R.id.bed1c1);
        EditText bed2Field = (EditText) findViewById(R.id.bed2c1);
        // Dose and fraction number stay editable. Only the five derived fields are disabled below.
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
        // Derived fields become unfocusable and disabled, so they can only change through the
        // program. Their background still follows the checkbox, like the inputs.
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
}
