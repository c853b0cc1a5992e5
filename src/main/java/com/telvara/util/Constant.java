package com.telvara.util;

/**
 * Holds app-wide static constants, read without creating an instance.
 */
public class Constant
{
    public static final String BMOB_APPLICATION_ID = "YOUR_BMOB_APPLICATION_ID"; //BMob App Id
}
