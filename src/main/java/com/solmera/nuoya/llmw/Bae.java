/*
 * Declares an empty public class with no fields or methods.
 */
package com.solmera.nuoya.llmw;

public class Bae {
}
