// Stand-in for the CTYun OOS SDK (not served), working through AWS SDK v2.
package com.amazonaws.services.s3.model;

public class CompleteMultipartUploadResult {
        private final String eTag;

        public CompleteMultipartUploadResult(String eTag) { this.eTag = eTag; }

        public String getETag() { return eTag; }
}
