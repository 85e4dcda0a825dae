/*
 * Shows the agreement address by overriding pageUrl; loading, back handling and teardown all come
 * from the parent screen.
 */
package com.dalvivo.user.networkweb;

/**
 * 用户协议页面：PrivacyDialog 的 openAgreementPage 打开它。
 */
public class WebViewActivityLogin extends WebViewActivityQQ {
    private static final String AGREEMENT_URL = "https://your-domain.com/agreement";

    @Override
    protected String pageUrl() {
        return AGREEMENT_URL;
    }
}
