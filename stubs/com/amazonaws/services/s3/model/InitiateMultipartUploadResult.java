// Stand-in for the CTYun OOS SDK (not served), working through AWS SDK v2.
package com.amazonaws.services.s3.model;

public class InitiateMultipartUploadResult {
        private final String uploadId;

        public InitiateMultipartUploadResult(String uploadId) { this.uploadId = uploadId; }

        public String getUploadId() { return uploadId; }
}
