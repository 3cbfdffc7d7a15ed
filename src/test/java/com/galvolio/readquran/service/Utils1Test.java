/*
 * Checks Utils1's text helpers on fixed inputs: cutting text between two markers, turning escapes
 * and entities into characters, and fixing file names.
 */
package com.galvolio.readquran.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class Utils1Test {

    @Test
    public void converterTextRules() {
        String page = "x uniqueId=42&y updateConversionProgress(\"a.mp3\")";
        assertEquals("42", Utils1.JustAfter(page, "uniqueId=", "&"));
        assertEquals("a.mp3", Utils1.JustAfter(page, "updateConversionProgress(\"", "\""));
        assertNull(Utils1.JustAfter(page, "<body>", "</body>"));
        // When the start marker is found but the end marker is not, the expected result is the
        // rest of the text.
        assertEquals("done", Utils1.JustAfter("<body>done", "<body>", "</body>"));
        assertEquals("é & \"q\" <b>", Utils1.ConvertNetChar("\\u00e9 &amp; &quot;q&quot; &lt;b&gt;"));
        // Outer spaces are dropped and inner ones kept, while each of /, : and ? becomes an
        // underscore.
        assertEquals("a_b_c_ d", Utils1.CorrectFileName(" a/b:c? d "));
    }
}
