/*
 * User identity states, including applying and frozen variants, plus the two kinds of
 * password-setting flow.
 */
package com.solmera.nuoya.constant;

public interface UserConstant {

    /**
     * 用户身份
     */
    String DEFAULT = "DEFAULT";
    String B2C_APPLYING = "B2C_APPLYING";
    String B2C = "B2C";
    String B2B_APPLYING = "B2B_APPLYING";
    String B2B = "B2B";
    String B2B_FROZEN ="B2B_FROZEN";


    /**
     * 设置密码的分类
     */
    String SET_PASSWORD = "set_password";
    String FORGET_PASSWORD = "forget_password";
}
