// Stand-in for the CTYun OOS SDK (not served), working through AWS SDK v2.
package com.amazonaws.services.s3.model;

import java.io.File;

/**
 * One part of a multipart upload: partSize bytes of the file, from fileOffset on.
 */
public class UploadPartRequest {
        private String bucketName;
        private String key;
        private String uploadId;
        private int partNumber;
        private long partSize;
        private long fileOffset;
        private File file;
        private String md5Digest;

        public UploadPartRequest withUploadId(String uploadId) {
                this.uploadId = uploadId;
                return this;
        }

        public void setBucketName(String bucketName) { this.bucketName = bucketName; }
        public String getBucketName() { return bucketName; }
        public void setKey(String key) { this.key = key; }
        public String getKey() { return key; }
        public String getUploadId() { return uploadId; }
        public void setPartNumber(int partNumber) { this.partNumber = partNumber; }
        public int getPartNumber() { return partNumber; }
        public void setPartSize(long partSize) { this.partSize = partSize; }
        public long getPartSize() { return partSize; }
        public void setFileOffset(long fileOffset) { this.fileOffset = fileOffset; }
        public long getFileOffset() { return fileOffset; }
        public void setFile(File file) { this.file = file; }
        public File getFile() { return file; }
        /** The Base64 MD5 of the part, sent as its Content-MD5. */
        public void setMd5Digest(String md5Digest) { this.md5Digest = md5Digest; }
        public String getMd5Digest() { return md5Digest; }
}
