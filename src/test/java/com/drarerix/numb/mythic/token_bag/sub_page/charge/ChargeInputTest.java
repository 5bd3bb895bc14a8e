/*
 * Robolectric tests of MoneyInputFilter and MaxValueInputFilter that feed characters through a
 * real EditText, so each filter gets the same insert calls as typing does. typed builds a field
 * with one filter and inserts each key at the cursor, while the paste test inserts whole strings
 * at once.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.charge;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the top-up page's amount and count fields let through (the filters of NumberInputPop). */
@RunWith(RobolectricTestRunner.class)
public class ChargeInputTest {

    /** Types the keys one by one at the cursor of a field with this filter; returns its text. */
    private static String typed(InputFilter filter, String keys) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setFilters(new InputFilter[]{filter});
        // One character at a time at the selection end, as keystrokes arrive; each key is judged
        // against the text accepted so far.
        for (char c : keys.toCharArray()) field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
        return field.getText().toString();
    }

    @Test
    public void amountTakesTwoDecimalsUpToTheMaximum() {
        // Two decimal places and a maximum of 10^10: '12.345' stops at '12.34', a second point is
        // dropped, a leading point gets a 0, and letters and minus are skipped.
        MoneyInputFilter money = new MoneyInputFilter(2, Math.pow(10, 10));
        assertEquals("12.34", typed(money, "12.345"));
        assertEquals("1.23", typed(money, "1.2.3"));
        assertEquals("0.5", typed(money, ".5"));
        assertEquals("0.0", typed(money, "000"));
        assertEquals("15", typed(money, "1a5-"));
        // The eleventh digit would make 12345678901, above 10^10, so that key is refused and
        // 1234567890 remains.
        assertEquals("1234567890", typed(money, "12345678901"));
    }

    @Test
    public void pastedAmountThatIsNoNumberIsRefused() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setFilters(new InputFilter[]{new MoneyInputFilter(2, Math.pow(10, 10))});
        field.getText().insert(0, "1.2.3");
        // '1.2.3' inserted in one go is refused whole, leaving the field empty.
        assertEquals("", field.getText().toString());
        field.getText().insert(0, "3.2");
        // Appending '1.5' to '3.2' would give '3.21.5', which is no number, so the field keeps
        // '3.2'.
        field.getText().insert(field.length(), "1.5");
        assertEquals("3.2", field.getText().toString());
    }

    @Test
    public void countIsAWholeNumberUpToAMillion() {
        MaxValueInputFilter count = new MaxValueInputFilter(1_000_000);
        // The seventh key would make 1000001, above a million, so it is dropped and 100000
        // remains.
        assertEquals("100000", typed(count, "1000001"));
        assertEquals("1000000", typed(count, "1000000"));
        assertEquals("12", typed(count, "1.2"));
    }
}
