/*
 * Server base URLs, kept as mutable statics rather than final constants.
 */
package com.solmera.nuoya.constant;

public class HttpUrlConstant {

    public static String BASE_URL = "https://www.shop.example/";

    public static String UPDATE_URL = "https://www.shop.example/";
}
