package com.tc.utils.utils.text

/**
 * True for null, blank text and the text "null" (what a missing JSON value often arrives as).
 */
fun isEmptyValue(value: String?): Boolean = value == null || value.isBlank() || value == "null"
