package com.tc.utils.utils.customs.image;

/**
 * Which corners of an image are rounded.
 */
public enum PBBS {
    ALL, TOP, BOTTOM, LEFT, RIGHT
}
