/*
 * Replacement for BGAQRCode (not served): which codes the scanner looks for.
 */
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    ALL
}
