/*
 * Replacement for Matisse (not served): the image loader named by the pickers; the system picker
 * shows the pictures itself.
 */
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
