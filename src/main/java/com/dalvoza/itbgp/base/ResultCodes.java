/*
 * Status codes sent back to the page for success, cancel, skip and failure, held as boxed Integer
 * constants.
 */
package com.dalvoza.itbgp.base;

public class ResultCodes {

    public static final Integer CODE_SUCCEED = 10000;

    public static final Integer CODE_CANCEL =10001;

    public static final Integer CODE_SKIP =10002;

    public static final Integer CODE_FAILED=20000;


}
