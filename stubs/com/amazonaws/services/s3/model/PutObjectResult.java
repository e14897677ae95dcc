// Stand-in for the CTYun OOS SDK (not served), working through AWS SDK v2.
package com.amazonaws.services.s3.model;

public class PutObjectResult {
        private final String eTag;
        private final ObjectMetadata metadata;

        public PutObjectResult(String eTag, ObjectMetadata metadata) {
                this.eTag = eTag;
                this.metadata = metadata;
        }

        public String getETag() { return eTag; }
        public ObjectMetadata getMetadata() { return metadata; }
}
