// Stand-in for the CTYun OOS SDK (not served), working through AWS SDK v2.
package com.amazonaws.auth;

/**
 * An access key and its secret.
 */
public class PropertiesCredentials {
        private final String accessKey;
        private final String secretKey;

        public PropertiesCredentials(String accessKey, String secretKey) {
                this.accessKey = accessKey;
                this.secretKey = secretKey;
        }

        public String getAWSAccessKeyId() { return accessKey; }
        public String getAWSSecretKey() { return secretKey; }
}
