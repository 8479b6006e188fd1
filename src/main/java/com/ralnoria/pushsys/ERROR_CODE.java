/*
 * Integer error codes; zero means success and each failure kind is negative.
 */
package com.ralnoria.pushsys;

public class ERROR_CODE
{
    public static final int ERR_CODE_OK = 0;
    public static final int ERR_CODE_IO_EXCEPTION = -1;
    public static final int ERR_CODE_HEART_BROKEN = -2;
    public static final int ERR_CODE_MESSAGE_ERR = -3;
}
