/*
 * String keys under which user profile, search, city, update-reminder and sign-in values are
 * stored and read back. Each key must stay unchanged, or values saved under the old name stop
 * being found.
 */
package com.solmera.nuoya.constant;

public interface SPConstant {
    String YUNDOU = "yundou";
    String SP_WX_NAME = "wx_name";
    String SP_PHONE = "phone";
    String SP_EMAIL = "email";
    String SP_HAS_PWD = "has_pwd";
    String SP_PUSH = "push";
    String SP_USER_ID = "userId";
    String SP_SHOP_ID = "shopId";
    String SP_USER_TYPE = "user_type";
    String SP_SEARCH_RECORD = "search_record";
    String SP_CITY = "choose_city";
    String SP_LATEST_CITY = "latest_city";
    String SP_BMI = "bmi";
    String SP_VERSION_CODE = "version_code";
    /**
     * These three keys together track when and how often an update notice was shown.
     */
    String UPDATE_NOTICE_TIME = "update_notice_time";
    String SUGGEST_UPDATE_VERSIONCODE = "suggest_update_version_code";
    String NOTICE_TIMES = "notice_times";
    String HAS_BASE_TEST = "has_base_test";
    String SIGNIN_COUNT = "sign_in_count";
    String TWITTER_ALIAS = "twitter_alias";
}
