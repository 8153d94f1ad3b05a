package com.example.virgin.ui.theme;

import font.FontFamilyValue;

import material.TypeScale;

import unit.TextUnits;

import text.TextStyleSpec;

public final class TypeKt {
    private static final TypeScale Typography;

    public static final TypeScale getTypography() {
        return Typography;
    }

    static {
        // Built once when the class loads. Font size 16sp with a 24sp line height gives a line 1.5
        // times the text size.
        FontFamilyValue fontFamily = FontFamilyValue.DEFAULT;
        long fontSize = TextUnits.sp(16);
        long lineHeight = TextUnits.sp(24);
        TypeScale typography = new TypeScale(new TextStyleSpec(fontSize, fontFamily, TextUnits.sp(0.5), lineHeight, 16645977), 32255);
        Typography = typography;
    }
}
