package com.example.virgin.ui.theme;

import graphics.ColorValues;

/**
 * Each color is converted once by ColorValues.color when the class loads. The getters only return
 * those stored results.
 */
public final class ColorKt {
    private static final long Purple40 = ColorValues.color(4284895396L);
    private static final long Purple80 = ColorValues.color(4291869951L);
    private static final long PurpleGrey40 = ColorValues.color(4284636017L);
    private static final long PurpleGrey80 = ColorValues.color(4291609308L);
    private static final long Pink40 = ColorValues.color(4286403168L);
    private static final long Pink80 = ColorValues.color(4293900488L);

    public static final long getPink40() {
        return Pink40;
    }

    public static final long getPink80() {
        return Pink80;
    }

    public static final long getPurple40() {
        return Purple40;
    }

    public static final long getPurple80() {
        return Purple80;
    }

    public static final long getPurpleGrey40() {
        return PurpleGrey40;
    }

    public static final long getPurpleGrey80() {
        return PurpleGrey80;
    }
}
