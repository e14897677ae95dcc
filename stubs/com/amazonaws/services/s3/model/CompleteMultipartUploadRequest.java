// Stand-in for the CTYun OOS SDK (not served), working through AWS SDK v2.
package com.amazonaws.services.s3.model;

import java.util.List;

/**
 * This stub gives only the four-argument constructor and getters. The AWS SDK v1 class also has a
 * no-argument constructor and setters.
 */
public class CompleteMultipartUploadRequest {
        private final String bucketName;
        private final String key;
        private final String uploadId;
        private final List<PartETag> partETags;

        public CompleteMultipartUploadRequest(String bucketName, String key, String uploadId, List<PartETag> partETags) {
                this.bucketName = bucketName;
                this.key = key;
                this.uploadId = uploadId;
                this.partETags = partETags;
        }

        public String getBucketName() { return bucketName; }
        public String getKey() { return key; }
        public String getUploadId() { return uploadId; }
        public List<PartETag> getPartETags() { return partETags; }
}
