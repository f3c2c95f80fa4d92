/*
 * Sends the chosen login role to the server. No body type or cache mode is declared, so the
 * library defaults apply, and the reply type is empty.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

public final class SetLoginRoleApi implements IRequestApi {
    public void setRole(String role) {
        this.role = role;
    }
    private String role;

    @Override
    public String getApi() {
        return "api/healthcare/setRole";
    }

    public final static class SetLoginRoleModel{
    }
}
