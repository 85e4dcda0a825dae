/*
 * Response envelope whose data field holds a list of DataItem entries.
 */
package com.dalvivo.user.comm;

import java.util.List;

public class ResponseBean {
    public String code;
    public String msg;
    public List<DataItem> data; // 是一个列表
}
