/*
 * Account returned by the code login; SplashActivity saves its userId to preferences.
 */
package tv.telvador.bean;

/**
 * 微信登录后的账号
 */
public class AccountInfo {

    private String userId;

    public String getUserId() {
        return userId;
    }
}
