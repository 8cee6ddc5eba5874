/*
 * Shared string and number constants for HTTP calls and screens: the success status, relative
 * endpoint paths, login types, header names, request codes, order-status filter values and an
 * article URL. As interface fields they are all implicitly public static final.
 */
package com.solmera.nuoya.constant;

public interface HttpConstant {

    int RESPONSE_SUCCESS = 200;

    /**
     * 头部
     */
    String APP_HEAD = "healthsource-b2b-app";

    /**
     * 登录地址
     */
    String URL_LOGIN = "v2/signin_check";

    /**
     * 重定向URL
     */
    String URL_LOGIN_REDIRECT = "v2/signined";

    /**
     * 是否已注册
     */
    String URL_IS_REGISTERED = "v2/registered";

    /**
     * 登录的类型
     */
    String WX_LOGIN = "WECHAT";
    String AUTH_LOGIN = "MOBILE_PHONE";
    String PASSWORD_LOGIN = "PASSWORD";

    /**
     * 重定向地址的头部
     */
    String HEAD_REDIRECT = "Location";
    String USE_AGENT = "User-Agent";

    /**
     * 二维码扫描结果的键值
     */
    String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";

    /**
     * 二维码请求码
     */
    int REQ_QR_CODE = 11002;

    /**
     * 相机权限请求码
     */
    int REQ_PERM_CAMERA = 11003;

    /**
     * 订单状态（submitted：待付款；paid：已付款；shipped：已发货；success：已完成）
     */
    String ORDER_STATUS_SUBMIT = "submitted";
    String ORDER_STATUS_PAID = "paid";
    String ORDER_STATUS_SHIPPED = "shipped";
    String ORDER_STATUS_SUCCESS = "success";
    String ORDER_STATUS_ALL = "all";

    //上传文件的归属：商品图片PRODUCT
    String FILE_BELONG = "PRODUCT";

    /**
     * This value is built once from BASE_URL when the interface is initialized, so later
     * reassignment of that mutable field does not change it; the trailing "id=" takes the value
     * appended after it.
     */
    String WENZHANG = HttpUrlConstant.BASE_URL + "shop/acticle/acticleContent?id=";
}
