// Stand-in for the CTYun OOS SDK (not served), working through AWS SDK v2.
package com.amazonaws.services.s3.multipleupload;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.*;
import com.amazonaws.services.s3.multipleupload.model.UploadFileRequest;

import java.io.*;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.*;

/**
 * Uploads a file in 5 MiB parts (the last may be shorter), taskNum parts at once. pause() holds
 * the parts that have not started yet and proceed() lets them go. With checkpoint on, the upload
 * id and each finished part's ETag are kept in a file, so a later upload of the same file to the
 * same bucket and key goes on with that upload and skips the finished parts.
 */
public class MultipleUpload {
        static final long PART_SIZE = 5L * 1024 * 1024;

        private final UploadFileRequest request;
        private final AmazonS3Client client;
        private boolean paused;

        public MultipleUpload(UploadFileRequest request, AmazonS3Client client) {
                this.request = request;
                this.client = client;
        }

        /** Blocks until the whole file is uploaded and the upload completed. */
        public CompleteMultipartUploadResult upload() throws Exception {
                File file = new File(request.getUploadFile());
                String bucketName = request.getBucketName();
                String key = request.getKey();
                String source = file.getAbsolutePath() + "\n" + file.length() + "\n" + file.lastModified() + "\n" + bucketName + "\n" + key;
                File checkpointFile = new File(System.getProperty("java.io.tmpdir"), "multipleupload-" + Integer.toHexString(source.hashCode()) + ".ucp");
                Properties checkpoint = new Properties();
                if (request.isEnableCheckpoint() && checkpointFile.exists()) {
                        try (InputStream in = new FileInputStream(checkpointFile)) {
                                checkpoint.load(in);
                        }
                }
                if (!checkpoint.containsKey("uploadId")) {
                        checkpoint.setProperty("uploadId", client.initiateMultipartUpload(
                                new InitiateMultipartUploadRequest(bucketName, key, new ObjectMetadata())).getUploadId());
                        save(checkpoint, checkpointFile);
                }
                String uploadId = checkpoint.getProperty("uploadId");
                int partCount = (int) Math.max(1, (file.length() + PART_SIZE - 1) / PART_SIZE);
                ExecutorService pool = Executors.newFixedThreadPool(request.getTaskNum());
                try {
                        List<Future<?>> futures = new ArrayList<>();
                        for (int i = 1; i <= partCount; i++) {
                                int partNumber = i;
                                long offset = (i - 1) * PART_SIZE;
                                if (checkpoint.containsKey(String.valueOf(i))) {
                                        continue;
                                }
                                futures.add(pool.submit(() -> {
                                        waitWhilePaused();
                                        UploadPartRequest part = new UploadPartRequest().withUploadId(uploadId);
                                        part.setBucketName(bucketName);
                                        part.setKey(key);
                                        part.setPartNumber(partNumber);
                                        part.setFile(file);
                                        part.setFileOffset(offset);
                                        part.setPartSize(Math.min(PART_SIZE, file.length() - offset));
                                        checkpoint.setProperty(String.valueOf(partNumber), client.uploadPart(part).getPartETag());
                                        save(checkpoint, checkpointFile);
                                        return null;
                                }));
                        }
                        for (Future<?> future : futures) {
                                future.get();
                        }
                } catch (ExecutionException e) {
                        throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                } finally {
                        pool.shutdownNow();
                }
                List<PartETag> partETags = new ArrayList<>();
                for (int i = 1; i <= partCount; i++) {
                        partETags.add(new PartETag(i, checkpoint.getProperty(String.valueOf(i))));
                }
                CompleteMultipartUploadResult result = client.completeMultipartUpload(
                        new CompleteMultipartUploadRequest(bucketName, key, uploadId, partETags));
                checkpointFile.delete();
                return result;
        }

        public synchronized void pause() {
                paused = true;
        }

        public synchronized void proceed() {
                paused = false;
                notifyAll();
        }

        private synchronized void waitWhilePaused() throws InterruptedException {
                while (paused) {
                        wait();
                }
        }

        private void save(Properties checkpoint, File checkpointFile) throws IOException {
                if (request.isEnableCheckpoint()) {
                        synchronized (checkpoint) {
                                try (OutputStream out = new FileOutputStream(checkpointFile)) {
                                        checkpoint.store(out, null);
                                }
                        }
                }
        }
}
