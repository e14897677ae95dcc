// Stand-in for the CTYun OOS SDK (not served), working through AWS SDK v2.
package com.amazonaws.services.s3.multipleupload.model;

/**
 * What MultipleUpload uploads: the file, where to, and how many parts go up at once.
 */
public class UploadFileRequest {
        private final String bucketName;
        private final String key;
        private int taskNum;
        private String uploadFile;
        private boolean enableCheckpoint;

        public UploadFileRequest(String bucketName, String key) {
                this.bucketName = bucketName;
                this.key = key;
        }

        public String getBucketName() { return bucketName; }
        public String getKey() { return key; }
        public void setTaskNum(int taskNum) { this.taskNum = taskNum; }
        public int getTaskNum() { return taskNum; }
        public void setUploadFile(String uploadFile) { this.uploadFile = uploadFile; }
        public String getUploadFile() { return uploadFile; }
        public void setEnableCheckpoint(boolean enableCheckpoint) { this.enableCheckpoint = enableCheckpoint; }
        public boolean isEnableCheckpoint() { return enableCheckpoint; }
}
