/*
 * Drives the calculator flow in Robolectric from Home through the calculator list to a calculator
 * screen, where it enters dimensions and presses calculate. openCalculator chains tap and next, so
 * each test starts on a CalculatorActivity reached by the same taps a user makes. One test follows
 * a valid entry to the result screen and on to the order list; the other checks that a blank field
 * stops the flow on the calculator screen.
 */
package com.prideto.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CalculatorTest extends AppTestBase {
    /** Taps the shown view whose text is the given string. */
    private static void tap(Activity activity, int textId) {
        View view = find(activity.getWindow().getDecorView(), activity.getString(textId));
        assertTrue("no view " + activity.getString(textId), view != null);
        view.performClick();
    }

    /**
     * Searches depth first in child order and returns the first TextView whose whole text equals
     * the string. Unlike findViewsWithText, it needs an exact match, so a label that only contains
     * the text is skipped. It returns null when nothing matches, and tap turns that null into a
     * failed assertion.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private CalculatorActivity openCalculator(int buttonId) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home, R.string.btn_calculator);
        CalculatorListActivity list = next(CalculatorListActivity.class);
        tap(list, buttonId);
        return next(CalculatorActivity.class);
    }

    private static void enter(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void volumeIsShownThenDoneOpensOrderList() {
        CalculatorActivity calculator = openCalculator(R.string.calculator_pillar);
        assertEquals("pillar", calculator.getIntent().getStringExtra("tag"));
        assertEquals(1, ((Spinner) calculator.findViewById(R.id.group)).getSelectedItemPosition());

        enter(calculator, R.id.width, "2");
        enter(calculator, R.id.depth, "0.5");
        enter(calculator, R.id.height, "3");
        calculator.findViewById(R.id.btn_calculate).performClick();

        CalculatorResultActivity result = next(CalculatorResultActivity.class);
        // Width 2 × depth 0.5 × height 3 gives 3, which is shown with the unit string after a
        // space.
        assertEquals("3 " + result.getString(R.string.calculator_result_unit),
                ((TextView) result.findViewById(R.id.qty)).getText().toString());

        tap(result, R.string.btn_done);
        next(OrderListActivity.class);
        // Done must both start the order list and close the result screen.
        assertTrue(result.isFinishing());
    }

    @Test
    public void blankWidthIsFlagged() {
        CalculatorActivity calculator = openCalculator(R.string.calculator_beam);
        assertEquals(2, ((Spinner) calculator.findViewById(R.id.group)).getSelectedItemPosition());

        enter(calculator, R.id.depth, "0.5");
        enter(calculator, R.id.height, "3");
        calculator.findViewById(R.id.btn_calculate).performClick();

        // String.valueOf turns a missing error into the text "null", so the check fails with a
        // message instead of throwing.
        assertEquals(calculator.getString(R.string.msg_err_field_blank),
                String.valueOf(((TextView) calculator.findViewById(R.id.width)).getError()));
        assertNull(((TextView) calculator.findViewById(R.id.depth)).getError());
        // No screen was started, so the blank width kept the calculator from moving on.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
