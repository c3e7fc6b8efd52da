/*
 * Formats a Date into text for a locale using CF-style date and time masks. Each public method
 * first checks whether the mask is one of the four style words, in any case, and if so hands off
 * to the matching java.text.DateFormat style. Otherwise it walks the mask left to right, reading
 * runs of token letters, appending the calendar field each run stands for and copying every other
 * character literally. The private helpers supply zero-padded numbers, case-insensitive letter
 * tests and a lookahead that is safe past the end of the mask.
 */
package com.alvevel.smith.engine.cfutil.format;

import com.alvevel.smith.engine.cfutil.SmithList;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeFormatter {
    /**
     * Order matters: a word's position here minus one equals the DateFormat style constant, so
     * "full" gives 0 (FULL) and "short" gives 3 (SHORT).
     */
    private final static String FORMAT_STYLES = "full,long,medium,short";
    /**
     * Returned by safeGetCh for out-of-range indexes; it matches no mask letter, so looking past
     * the end ends a run instead of throwing.
     */
    private final static char DUMMY_CHAR = '\0';

    /*==================================================================================================================
     |
     |
     |  Private Methods
     |
     |
     ==================================================================================================================*/    
    private static String twoDigits(int number) {
        // Pads single-digit values with a leading zero, e.g. 7 becomes "07" while 12 stays "12".
        return (number >= 10 ? String.valueOf(number) : new StringBuffer("0").append(number).toString());
    }

    private final static boolean charEqualsIgnoreCase(char ch1, char ch2) {
        if (Character.toUpperCase(ch1) == Character.toUpperCase(ch2))
            return true;
        return false;
    }

    /**
     * Lets the token branches peek up to three characters ahead without their own bounds checks.
     */
    private final static char safeGetCh(String text, int index) {
        return (index >= 0 && index < text.length() ? text.charAt(index) : DUMMY_CHAR);
    }
    
    /*==================================================================================================================
     |
     |
     |  Public Methods
     |
     |
     ==================================================================================================================*/    
    public static String formatDate(Date date, String mask, Locale locale) {
        // mimic CF Date-mask if it applies, pass onto Java otherwise.
        int styleIndex = SmithList.ListFindNoCase(FORMAT_STYLES, mask) - 1;  // Java is zero-based, CF is one-based and returns zero for no-match.
        // The index is -1 when the mask is not a style word, so only 0 through 3 take this path.
        if (styleIndex >= 0)
            return DateFormat.getDateInstance(styleIndex, locale).format(date);
        
        Calendar calendar = Calendar.getInstance(locale);
        DateFormatSymbols dateSymbols = new DateFormatSymbols(locale);
        calendar.setTime(date);

        int maskLength = mask.length();
        int index = 0;
        char ch;
        char nextCh;

        // An empty mask that named no style yields an empty string.
        if (maskLength == 0)
            return "";

        StringBuffer formattedValue = new StringBuffer();
        // Each branch moves index past the extra letters it consumed and the shared increment at
        // the bottom consumes the first, e.g. "dd/mm/yyyy" on 5 March 2024 visits indexes 0, 2, 3,
        // 5 and 6 and returns "05/03/2024".
        while (index < maskLength) {
            ch = safeGetCh(mask, index);
            nextCh = safeGetCh(mask, index + 1);            
            
            // Day tokens: d gives the plain day, dd the padded day, ddd the short weekday name and
            // dddd the full name, the names coming from the locale's DateFormatSymbols.
            if (charEqualsIgnoreCase(ch, 'd')) {
                int dayInt = calendar.get(Calendar.DAY_OF_MONTH);
                
                if (charEqualsIgnoreCase(nextCh, 'd')) {
                    if (charEqualsIgnoreCase(safeGetCh(mask, index + 2), 'd')) {
                        int weekday = calendar.get(Calendar.DAY_OF_WEEK);

                        if (charEqualsIgnoreCase(safeGetCh(mask, index + 3), 'd')) {
                            // DateFormatSymbols weekday arrays are indexed by Calendar.DAY_OF_WEEK
                            // (1 = Sunday), which is why weekday is used without adjustment.
                            formattedValue.append(dateSymbols.getWeekdays()[weekday]);
                            index += 3;
                        } else {
                            formattedValue.append(dateSymbols.getShortWeekdays()[weekday]);
                            index += 2;
                                                  
                        }
                    } else {
                        formattedValue.append(twoDigits(dayInt));
                        index++;
                    }
                } else {
                    formattedValue.append(dayInt);
                }
            } else if (charEqualsIgnoreCase(ch, 'm')) {
                // One is added for numeric output and subtracted again to index the name arrays;
                // m, mm, mmm and mmmm mirror the four day tokens.
                int monthInt = calendar.get(Calendar.MONTH) + 1;

                if (charEqualsIgnoreCase(nextCh, 'm')) {
                    if (charEqualsIgnoreCase(safeGetCh(mask, index + 2), 'm')) {
                        if (charEqualsIgnoreCase(safeGetCh(mask, index + 3), 'm')) {
                            formattedValue.append(dateSymbols.getMonths()[monthInt - 1]); // Java is zero-based
                            index += 3;
                        } else {
                            formattedValue.append(dateSymbols.getShortMonths()[monthInt - 1]); // Java is zero-based
                            index += 2;
                        }
                    } else {
                        formattedValue.append(twoDigits(monthInt));
                        index++;
                    }
                } else {
                    formattedValue.append(monthInt);
                }                
            } else if (charEqualsIgnoreCase(ch, 'y')) {
                // y gives the year modulo 100 unpadded, yy the same padded to two digits and yyyy
                // the full year; for 2005 these are "5", "05" and "2005".
                int yearVal = calendar.get(Calendar.YEAR);
                int year2DigIntVal = yearVal % 100;
                                                
                if (charEqualsIgnoreCase(nextCh, 'y')) {
                    // A run of exactly three y's takes the two-digit branch and leaves the third y
                    // as a new token, so "yyy" on 2005 yields "05" followed by "5".
                    if (charEqualsIgnoreCase(safeGetCh(mask, index + 2), 'y') &&
                        charEqualsIgnoreCase(safeGetCh(mask, index + 3), 'y')) {
                        formattedValue.append(yearVal);                
                        index+= 3;
                    } else {
                        formattedValue.append(twoDigits(year2DigIntVal));
                        index++;
                    }
                } else {
                    formattedValue.append(year2DigIntVal);
                }           
            } else {
                // Anything that is not d, m or y, including separators and other letters, is
                // copied unchanged.
                formattedValue.append(ch);
            }

            index++;
        }

        return formattedValue.toString();
    }


    public static String formatTime(Date date, String mask, Locale locale) {
        int hourNum;
        char ch1;
        char ch2;

        // The calendar is set before the style check so both paths format the same instant.
        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTime(date);

        // mimic CF Time-mask if it applies, pass onto Java otherwise.
        int styleIndex = SmithList.ListFindNoCase(FORMAT_STYLES, mask) - 1;  // Java is zero-based, CF is one-based and returns zero for no-match.
        if (styleIndex > -1)
            return DateFormat.getTimeInstance(styleIndex, locale).format(calendar.getTime());

        int maskLength = mask.length();
        int index = 0;
        if (maskLength == 0)
            return "";
        
        StringBuffer formattedValue = new StringBuffer();
        // As in formatDate, a branch advances index for extra letters and the bottom increment
        // consumes the first; 18:07:03 with "hh:mm:ss tt" gives "06:07:03 PM".
        while (index < maskLength) {
            ch1 = safeGetCh(mask, index);
            ch2 = safeGetCh(mask, index + 1);
        
            // Only the hour letters are case-sensitive: h means 12-hour and H 24-hour, while m, s,
            // l and t match either case.
            if (ch1 == 'h') {
                hourNum = calendar.get(Calendar.HOUR_OF_DAY);

                // Hours 13 to 23 map to 1 to 11, 0 to 12, and 12 stays 12.
                if (hourNum > 12)
                    hourNum -= 12;
                else if (hourNum == 0)
                    hourNum = 12;

                if (ch2 == 'h') {
                    formattedValue.append(twoDigits(hourNum));
                    index++;
                } else {
                    formattedValue.append(hourNum);
                }
            } else if (ch1 == 'H') {
                hourNum = calendar.get(Calendar.HOUR_OF_DAY);

                if (ch2 == 'H') {                        
                    formattedValue.append(twoDigits(hourNum));
                    index++;
                } else {
                    formattedValue.append(hourNum);
                }
            } else if (charEqualsIgnoreCase(ch1, 'm')) {
                // In time masks m always means minutes, never month.
                int value = calendar.get(Calendar.MINUTE);
                                    
                if (charEqualsIgnoreCase(ch2, 'm')) {                        
                    formattedValue.append(twoDigits(value));
                    index++;
                } else {
                    formattedValue.append(value);
                }
            } else if (charEqualsIgnoreCase(ch1, 's')) {
                int value = calendar.get(Calendar.SECOND);

                if (charEqualsIgnoreCase(ch2, 's')) {                        
                    formattedValue.append(twoDigits(value));
                    index++;
                } else {
                    formattedValue.append(value);
                }
            } else if (charEqualsIgnoreCase(ch1, 'l')) {
                // Counts the run of l's, advancing index and refreshing the lookahead inside the
                // loop so the whole run is consumed as one token.
                int howManyCharsToRepresentMilliseconds = 1;

                while (charEqualsIgnoreCase(ch2, 'l')) {
                    howManyCharsToRepresentMilliseconds++;
                    index++;
                    ch2 = safeGetCh(mask, index + 1);
                }
                
                String millisecondsAsAString = Integer.toString(calendar.get(Calendar.MILLISECOND));
                // Zero-padding to the run length applies only to runs of four or more; shorter
                // runs print the raw value, so 7 ms is "7" for lll and "0007" for llll.
                if (howManyCharsToRepresentMilliseconds > 3)
                    while (millisecondsAsAString.length() < howManyCharsToRepresentMilliseconds)
                        millisecondsAsAString = new StringBuffer("0").append(millisecondsAsAString).toString();
                
                formattedValue.append(millisecondsAsAString);
            } else if (charEqualsIgnoreCase(ch1, 't')) {
                // Hours 0 to 11 are AM and 12 to 23 PM, so noon prints PM; t gives a single letter
                // and tt the two-letter marker.
                boolean am = (calendar.get(Calendar.HOUR_OF_DAY) < 12);
                
                if (charEqualsIgnoreCase(ch2, 't')) {
                    formattedValue.append(am ? "AM" : "PM");
                    index++;
                } else {
                    formattedValue.append(am ? "A" : "P");
                }
            } else {
                formattedValue.append(ch1);
            }

            index++;
        } // end--while

        return formattedValue.toString();
    }
}
