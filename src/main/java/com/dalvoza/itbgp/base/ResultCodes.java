/*
 * Numeric result codes for login, logout, token expiry and timeout, held as boxed Integer
 * constants.
 */
package com.dalvoza.itbgp.base;

public class ResultCodes {

    public static final Integer CODE_LOGIN = 10000;

    public static final Integer CODE_LOGOUT =10001;

    public static final Integer CODE_TOKEN_EXPIRED =10002;

    public static final Integer CODE_TIMEOUT=20000;


}
