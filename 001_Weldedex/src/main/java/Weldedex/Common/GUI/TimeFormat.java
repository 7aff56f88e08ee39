/*
 * Decimal format that shows values divided by CONVERSION and parses text multiplied back, so
 * 2500000 formats as "2.5" and "2.5" parses to 2500000.0. Long values take the double path.
 */
package Weldedex.Common.GUI;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;

public class TimeFormat extends DecimalFormat
{
    public static final long CONVERSION = 1000000L;

    public TimeFormat ()
    {
        super();
    }

    public StringBuffer format (double number, StringBuffer result, FieldPosition fieldPosition)
    {
        return super.format(number / (double) CONVERSION, result, fieldPosition);
    }

    public StringBuffer format (long number, StringBuffer result, FieldPosition fieldPosition)
    {
        return format((double) number, result, fieldPosition);
    }

    public Number parse (String text, ParsePosition pos)
    {
        Number n;
        try
        {
            // super.parse returns null on unparseable text; the catch turns that, or any other
            // failure, into 0.
            n = new Double(super.parse(text, pos).doubleValue() * (double) CONVERSION);
        } catch (Exception ex)
        {
            n = new Double(0);
        }
        return n;
    }

}
