/*
 * Read-only answer wrapper: msg has no getter, and getData returns null whenever data was never
 * filled.
 */
package com.dalvivo.user.comm;

import java.util.List;

/**
 * Answer of sysConfig/playWithProject: {"code":"200","msg":...,"data":[...]}.
 */
public class ProjectResponse {
    private String code;
    private String msg;
    private List<ProjectData> data;

    public String getCode() {
        return code;
    }

    public List<ProjectData> getData() {
        return data;
    }
}
