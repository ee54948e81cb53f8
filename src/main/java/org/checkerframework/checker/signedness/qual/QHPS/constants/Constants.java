/*
 * Declares nine fixed int constants in a final class with no other members.
 */
package org.checkerframework.checker.signedness.qual.QHPS.constants;

/**
 * Holds a set of fixed integer constants.
 */
public final class Constants
{
    /**
     * These compile-time constants are inlined into using classes, so changing one needs those
     * classes recompiled.
     */
    public static final int CONSTANT_0 = 797515320;

    public static final int CONSTANT_1 = 1998525609;

    public static final int CONSTANT_2 = -226567037;

    public static final int CONSTANT_3 = 1380553860;

    public static final int CONSTANT_4 = 1353620124;

    public static final int CONSTANT_5 = -1528689467;

    public static final int CONSTANT_6 = 1390620297;

    public static final int CONSTANT_7 = -1688047923;

    public static final int CONSTANT_8 = 1577399112;
}
