// Stand-in for the CTYun OOS SDK (not served), working through AWS SDK v2.
package com.amazonaws.services.s3.model;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A signed GET of one object. Every request parameter goes inside the signature.
 */
public class GeneratePresignedUrlRequest {
        private final String bucketName;
        private final String key;
        private final Map<String, String> requestParameters = new LinkedHashMap<>();
        private Date expiration;

        public GeneratePresignedUrlRequest(String bucketName, String key) {
                this.bucketName = bucketName;
                this.key = key;
        }

        public String getBucketName() { return bucketName; }
        public String getKey() { return key; }
        public void addRequestParameter(String name, String value) { requestParameters.put(name, value); }
        public Map<String, String> getRequestParameters() { return requestParameters; }
        public void setExpiration(Date expiration) { this.expiration = expiration; }
        public Date getExpiration() { return expiration; }
}
