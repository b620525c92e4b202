// Stand-in for the string-joining helpers that the compiled libraries share.
package com.google.android.material.datepicker;

public final class StringConcat {
    private StringConcat() {
    }

    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, int second) {
        return first + second;
    }
}
