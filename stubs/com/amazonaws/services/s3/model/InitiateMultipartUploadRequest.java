// Stand-in for the CTYun OOS SDK (not served), working through AWS SDK v2.
package com.amazonaws.services.s3.model;

/**
 * This stub lacks the AWS SDK v1 constructor that takes only a bucket and key.
 */
public class InitiateMultipartUploadRequest {
        private final String bucketName;
        private final String key;
        private final ObjectMetadata objectMetadata;

        public InitiateMultipartUploadRequest(String bucketName, String key, ObjectMetadata objectMetadata) {
                this.bucketName = bucketName;
                this.key = key;
                this.objectMetadata = objectMetadata;
        }

        public String getBucketName() { return bucketName; }
        public String getKey() { return key; }
        public ObjectMetadata getObjectMetadata() { return objectMetadata; }
}
