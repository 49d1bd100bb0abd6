/*
 * Holds the WeChat app and mini-program settings used by Util and WXEntryActivity, and the two
 * OAuth endpoints that WXEntryActivity queries. UserInfo copies the four fields it needs out of
 * the sns/userinfo JSON reply.
 */
package com.cosmoplat.rv.wxapi;

import org.json.JSONObject;

/**
 * 微信开放平台参数
 */
public class Constants {

    /**
     * 应用在微信开放平台的 AppID 和 AppSecret（发布时替换）
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    /**
     * 分享的小程序原始 ID，以及卡片打开的页面（后接分享对象的主键）
     */
    public static final String MINI_PROGRAM_ID = "YOUR_MINI_PROGRAM_ID";
    /**
     * Util.shareMiniProgram appends the shared object's key directly, so info "42" gives the path
     * pages/index/index?id=42.
     */
    public static final String MINI_PROGRAM_PATH = "pages/index/index?id=";

    /**
     * 授权码换 access_token，以及用 access_token 取用户信息的接口
     */
    public static final String URL_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token";
    public static final String URL_USER_INFO = "https://api.weixin.qq.com/sns/userinfo";

    /**
     * 微信用户信息（sns/userinfo 的返回）
     */
    public static class UserInfo {
        private String unionId;
        private String nickName;
        private String sex;
        private String headImgUrl;

        /**
         * optString does not throw: a missing key gives an empty string, and a number such as sex
         * 1 becomes "1".
         */
        public UserInfo(JSONObject json) {
            unionId = json.optString("unionid");
            nickName = json.optString("nickname");
            // 1 男，2 女，0 未知
            sex = json.optString("sex");
            headImgUrl = json.optString("headimgurl");
        }

        public String getUnionId() {
            return unionId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getSex() {
            return sex;
        }

        public String getHeadImgUrl() {
            return headImgUrl;
        }
    }
}
