/*
 * Holds a mutable static token and two fixed token key names.
 */
package com.dalvoza.mqttlib;

public class TokenConstants {
    public static String token;
    public static String ryxToken="RYX_TOKEN";
    public static String itoToken="ITO_TOKEN";
}
