/*
 * Keeps the signed-in union user in one process-wide static field, null until assigned; the tests
 * set it before each bind.
 */
package com.evdelix.plugin_core;

public class EvdelixSdkApi {
    /**
     * The union user now signed in; set by the app or the SDK's login.
     */
    public static UnionUserInfo mUnionUserInfo;

    public static class UnionUserInfo {
        private String union_user_id;

        public String getUnion_user_id() {
            return union_user_id;
        }

        public void setUnion_user_id(String union_user_id) {
            this.union_user_id = union_user_id;
        }
    }
}
