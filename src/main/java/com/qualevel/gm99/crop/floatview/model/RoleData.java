package com.qualevel.gm99.crop.floatview.model;

/**
 * The role the game reported with its server; the float menu's social center opens for it.
 */
public class RoleData {

    private String serverCode;
    private String roleId;
    private String roleName;

    /**
     * The fields are set once and have no setters. Any of them may be null and is passed on as
     * given.
     */
    public RoleData(String serverCode, String roleId, String roleName) {
        this.serverCode = serverCode;
        this.roleId = roleId;
        this.roleName = roleName;
    }

    public String getServerCode() {
        return serverCode;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }
}
