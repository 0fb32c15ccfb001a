/*
 * Static text and date helpers: conditional English pluralization through the Evo Inflector, a
 * null-tolerant search of a string array, and parsing of space-separated "year-month-day
 * hour:minute:second" text into a Date built by GregorianCalendar in the default time zone.
 */
package com.evsara.snsutils;

import java.util.Date;
import java.util.GregorianCalendar;

import org.atteo.evo.inflector.English;

public class SNSStringUtil {
    
    /**
     * With count 1 the word comes back unchanged, and also when any character is not an ASCII
     * letter or space, or the last character is not lowercase. For example, ("apple", 3) goes to
     * English.plural, ("Apple2", 3) stays "Apple2" and ("APPLE", 2) stays "APPLE". An empty word
     * leaves ch at 0 and is returned as is.
     */
    static public String getPluralWord(String word, int count){
        String result = word;
        
        if (count != 1) {
            char ch = 0;
            for (int i = 0; i < word.length(); i++){
                ch = word.charAt(i);
                if ((ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z') && ch != ' '){
                    return result;
                }
            }
            // After the loop, ch holds the last character, so only words ending in a lowercase
            // letter are inflected.
            if (ch >= 'a' && ch <= 'z') {
                result = English.plural(word, count);
            }
        }
        
        return result;
    }
    
    static public boolean stringArrayExists(String[] items, String keyword){
        boolean result = false;
        if (items != null && keyword != null){
            for (int i = 0; i < items.length; i++){
                if (items[i] != null && items[i].equals(keyword)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * "7" gives 7, "07" uses only the second character to give 7, and anything else goes to
     * Integer.valueOf, so "12" gives 12. An empty string throws StringIndexOutOfBoundsException.
     */
    static public int parseTwoDigitString(String text) {
        int val = 0;
        if (text.length() == 1) {
            val = text.charAt(0) - '0';
        } else if (text.charAt(0) == '0') {
            val = text.charAt(1) - '0';
        } else {
            val = Integer.valueOf(text);
        }
        return val;
    }
    
    public static Date convertStringToDate(String dateStr) {
        Date ret = null;
        // Null or empty input gives null; a date part with fewer than three dash-separated fields
        // also gives null.
        if (dateStr == null || dateStr.length() == 0) return ret;
        String[] parts = dateStr.split(" ");
        String[] fields = parts[0].split("-");
        if (fields.length >= 3) {
            int yr = Integer.valueOf(fields[0]);
            int mon = parseTwoDigitString(fields[1]);
            int day = parseTwoDigitString(fields[2]);
            int h = 0, min = 0, sec = 0;
            if (parts.length > 1) {
                fields = parts[1].split(":");
                h = parseTwoDigitString(fields[0]);
                if (fields.length > 1) min = parseTwoDigitString(fields[1]);
                if (fields.length > 2) sec = parseTwoDigitString(fields[2]);
            }
            // Months are zero-based in GregorianCalendar, hence mon-1; missing time fields stay 0,
            // and the calendar's lenient default rolls out-of-range values over.
            GregorianCalendar cal = new GregorianCalendar(yr, mon-1, day, h, min, sec);
            ret = cal.getTime();
        }
        return ret;
    }
    
}
