package com.galvolio.readquran.service;

/**
 * Text helpers for file names and for the converter site's answers.
 */
public class Utils1 {

    /** The name with every character that a file name may not hold replaced by "_". */
    public static String CorrectFileName(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
    }

    /** Undoes the \\uXXXX and HTML entity escapes that a web page's text carries. */
    public static String ConvertNetChar(String text) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            if (text.startsWith("\\u", i) && i + 6 <= text.length()
                    && text.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
                sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(text.charAt(i++));
            }
        }
        return sb.toString().replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&amp;", "&");
    }

    /**
     * The text between the first start and the next end after it (to the end of the text when
     * end does not follow), or null when start is absent.
     */
    public static String JustAfter(String text, String start, String end) {
        int from = text.indexOf(start);
        if (from < 0) return null;
        from += start.length();
        int to = text.indexOf(end, from);
        return to < 0 ? text.substring(from) : text.substring(from, to);
    }
}
