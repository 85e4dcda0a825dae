/*
 * Wraps any endpoint's answer; the parser chooses T, and code is text.
 */
package com.dalvivo.user.comm;

/**
 * 通用返回：{"code":...,"msg":...,"data":{...}}
 */
public class BaseResponse<T> {
    public String code;
    public String msg;
    public T data;
}
