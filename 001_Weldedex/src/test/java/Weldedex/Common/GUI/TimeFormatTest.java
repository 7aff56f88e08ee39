package Weldedex.Common.GUI;

import static org.junit.Assert.assertEquals;

import javax.swing.text.NumberFormatter;

import org.junit.Test;

public class TimeFormatTest {

    /** Times are kept in microseconds and shown in seconds, as the time spinners' formatter does */
    @Test
    public void testWholeNumberTimesAreShownInSecondsLikeDecimalOnes() throws Exception {
        NumberFormatter formatter = new NumberFormatter(new TimeFormat());
        // Float, long and integer microseconds must all format the same way; whole seconds show no
        // decimals.
        assertEquals("2.5", formatter.valueToString(2500000f));
        assertEquals("2", formatter.valueToString(2000000L));
        assertEquals("2", formatter.valueToString(2000000));
    }
}
