package com.norrario.mathias.rtcalc;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norrario.mathias.lqcalc.R;

public class MainActivity extends AppCompatActivity {

    //===================================================================================
    //RESETTING

    //Reset-all button resets the fraction fields and the remaining field sets and sums
    public void resetAll() {
        // The fraction fields are reset before the sum fields are cleared.
        resetFractionFields();
            resetFractionSet2();
            resetFractionSet3();

            clearSumFields();
        }


        public void clearBlock1() {
        // Every id must exist in the current layout, or findViewById returns null and setText
        // throws. Fractiondose1, fractionnumber1 and eqd2_totaldose1 are left as they are.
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

    public void clearBlock2() {
        // This mirrors clearBlock1 for the second column. Errors, enabled state and backgrounds
        // are left unchanged.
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
            // This touches the first row of both blocks (resultab1eqd21, resultab2eqd21, bed1c1,
            // bed2c1), so it overlaps clearBlock1 and clearBlock2.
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
                // Setting the error to null removes any validation error still shown on the field.
                mField.setError(null);
            }

            //The checkbox decides which background the fields get
            CheckBox checkBox1 = (CheckBox) findViewById(R.id.checkBox1);

            // This pass runs only after every field is cleared. It also re-enables the result
            // fields and takes the background from checkBox1 as it stands at reset time.
            for (EditText mField : allFractionFields) {
                //Allow editing again
                mField.setFocusableInTouchMode(true);
                mField.setEnabled(true);

                //if toggle button for highlighting sum fields is on or off
                if (checkBox1.isChecked()) {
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
        // This must stay public and take one View so the layout's onClick attribute can call it.
        // Clicks from any view but b_calceqd2 do nothing.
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
        // The view is not used, so every toggle runs a full recalculation.
        calculateEqd2();
    }

}
