/*
 * Read-only project record: with no setters or constructor, each getter returns null until the
 * fields are filled directly.
 */
package com.dalvivo.user.comm;

/**
 * One project of sysConfig/playWithProject.
 */
public class ProjectData {
    private String projectId;
    private String projectName;
    private String prompt;

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getPrompt() {
        return prompt;
    }
}
