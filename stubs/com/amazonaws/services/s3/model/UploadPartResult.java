// Stand-in for the CTYun OOS SDK (not served), working through AWS SDK v2.
package com.amazonaws.services.s3.model;

public class UploadPartResult {
        private final int partNumber;
        private final String eTag;

        public UploadPartResult(int partNumber, String eTag) {
                this.partNumber = partNumber;
                this.eTag = eTag;
        }

        public int getPartNumber() { return partNumber; }
        /** The part's ETag as text, as completeMultipartUpload takes it back. */
        public String getPartETag() { return eTag; }
}
