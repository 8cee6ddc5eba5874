/*
 * Empty class that declares no members.
 */
package com.solmera.nuoya.util;

public class DownloadApkUtils {
}
