package com.dalvivo.user.comm;

/**
 * data of user/login.
 */
public class UserDetail {
    public String id;       // 用户 id
    public String token;    // 请求头 Authorization
}
