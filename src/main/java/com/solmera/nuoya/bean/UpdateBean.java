package com.solmera.nuoya.bean;

/**
 * The version check's answer, as the page's update check parses it.
 */
public class UpdateBean extends BaseCallModel<CheckVersion> {
}
