package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** The facts a download ad must show about its app. */
public final class ComplianceData {
    private ComplianceData() {
    }

    public static class Info extends JsonModel {
        @JsonParseNode(key = "appName")
        private String appName;
        @JsonParseNode(key = "developer")
        private String developerName;
        @JsonParseNode(key = "version")
        private String appVersion;
        @JsonParseNode(key = "privacyUrl")
        private String privacyUrl;
        @JsonParseNode(key = "permissionUrl")
        private String permissionUrl;
        @JsonParseNode(key = "functionUrl")
        private String functionDescUrl;
        @JsonParseNode(key = "filingNumber")
        private String filingNumber;
        @JsonParseNode(key = "size")
        private String appSize;

        public Info(JSONObject json) {
            super(json);
        }

        public Info(String appName, String developerName, String appVersion, String privacyUrl,
                    String permissionUrl, String functionDescUrl, String filingNumber, String appSize) {
            this.appName = appName;
            this.developerName = developerName;
            this.appVersion = appVersion;
            this.privacyUrl = privacyUrl;
            this.permissionUrl = permissionUrl;
            this.functionDescUrl = functionDescUrl;
            this.filingNumber = filingNumber;
            this.appSize = appSize;
        }

        public String getAppName() {
            return appName;
        }

        public String getDeveloperName() {
            return developerName;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getPrivacyUrl() {
            return privacyUrl;
        }

        public String getPermissionUrl() {
            return permissionUrl;
        }

        public String getFunctionDescUrl() {
            return functionDescUrl;
        }

        public String getFilingNumber() {
            return filingNumber;
        }

        public String getAppSize() {
            return appSize;
        }
    }
}
