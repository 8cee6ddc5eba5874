/*
 * Empty class with no fields or methods.
 */
package com.solmera.nuoya.bean;

public class UploadImgBean {
}
