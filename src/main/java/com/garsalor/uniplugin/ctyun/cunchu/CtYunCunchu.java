/*
 * Exposes S3-compatible object storage operations to uni-app JavaScript, using the AWS S3 client
 * pointed at a caller-supplied endpoint, with optional Ctyun data-region metadata. init must
 * succeed first because it builds the shared oosClient; every storage call checks it through
 * isReady and replies with an error if it is missing. Each method reads fields from the incoming
 * JSON, builds an SDK request, runs it synchronously and answers through the callback with a JSON
 * object holding a success flag plus either a result field or msg. Multipart uploads can be driven
 * step by step by the caller (initiate, uploadPart, listParts, then complete or abort, passing the
 * uploadID back each time). They can also be handed to multipleUpload, which registers a task id
 * in uploaders so that pause and proceed calls can reach the upload while it runs.
 */
package com.garsalor.uniplugin.ctyun.cunchu;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.AbortMultipartUploadRequest;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.CompleteMultipartUploadResult;
import com.amazonaws.services.s3.model.CtyunBucketDataLocation;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.ListPartsRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.PartListing;
import com.amazonaws.services.s3.model.PartSummary;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.UploadPartRequest;
import com.amazonaws.services.s3.model.UploadPartResult;
import com.amazonaws.services.s3.multipleupload.MultipleUpload;
import com.amazonaws.services.s3.multipleupload.model.UploadFileRequest;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends UniModule so that each method marked with UniJSMethod can be called from the JavaScript
 * side, with its reply delivered through the UniJSCallback argument.
 */
public class CtYunCunchu extends UniModule {

        /**
         * Stays null until init builds a client; isReady treats null as "not initialized", and a
         * later init replaces the client for all later calls.
         */
        private AmazonS3Client oosClient;

        /**
         * Holds an entry only from the "start" reply of multipleUpload until its "finish" or error
         * reply, so pause and proceed can find a task only while its upload() call is running.
         */
        Map<Integer, UploadInfo> uploaders = new HashMap<>();

        /**
         * Pre-incremented before use, so the first task id is 1 and no task is ever registered
         * under 0.
         */
        int upload_index = 0;



        @UniJSMethod
public void init(JSONObject object, UniJSCallback callback){
            Log.e("rlr", "init: " );
            JSONObject jsonObject = new JSONObject();
                try {
                // checkArgs has already sent an error reply when it returns false, so returning
                // here avoids a second reply. Only the presence of the keys is checked, not their
                // values.
                if (!checkArgs(object, new String[]{"accessKey", "endpoint", "secretKey"}, callback)) {
                        return;
                }
                                        Log.e("rlr", "init1: " );
                ClientConfiguration clientConfiguration = new ClientConfiguration();
                        Log.e("rlr", "init2: " );
                // 30 * 1000 = 30000 ms, so both the connection and socket timeouts are 30 seconds.
                clientConfiguration.setConnectionTimeout(30 * 1000);
                clientConfiguration.setSocketTimeout(30 * 1000);
                S3ClientOptions clientOptions = new S3ClientOptions();
                // A JVM-wide system property that turns on V4 signing in the AWS SDK; it is set
                // before the client is built and affects every S3 client in the process.
                System.setProperty("com.amazonaws.services.s3.enableV4", "true");
                // With payload signing off, the V4 signature does not include a hash of the
                // request body.
                clientOptions.setPayloadSigningEnabled(false);
                                        //链接天翼云
                oosClient = new AmazonS3Client(new PropertiesCredentials(object.getString("accessKey"), object.getString("secretKey")), clientConfiguration);
                // The endpoint comes from the caller, which is how requests reach the chosen
                // storage service instead of the SDK default.
                oosClient.setEndpoint(object.getString("endpoint"));
                oosClient.setS3ClientOptions(clientOptions);
                                Log.e("rlr", "init4: " );
                jsonObject.put("success", true);
            } catch (Exception e) {
                Log.e("rlr", "init5: " );
                e.printStackTrace();
                jsonObject.put("success", false);
                jsonObject.put("msg", e.getMessage());
            }
                // Reached on both paths, so init always sends exactly one reply: success true, or
                // success false with the exception message.
                callback.invoke(jsonObject);
        }
        @UniJSMethod(uiThread=false)
        public void putObject(JSONObject object, UniJSCallback callback){
            // isReady sends its own error reply, so nothing else happens when the client is
            // missing.
            if (isReady(callback)){
                try {
                        //获取要上传的文件
                        Log.e("rlr", "putObject: "+object.getString("file") );
                        // A missing "file" key makes getString return null, and new File(null)
                        // throws NullPointerException, which the catch below reports as an error.
                        File file = new File(object.getString("file"));
                        if(file.exists()){
                                Log.e("rlr", "putObject: " );
                                //创建一个上传文件的请求
                                PutObjectRequest putObjectRequest = new PutObjectRequest(object.getString("bucketName"), object.getString("key"),  file);
                                // Metadata is attached only when dataRegions is given; otherwise
                                // the SDK builds the request without explicit metadata.
                                if (object.containsKey("dataRegions")){
                                        ObjectMetadata objectMetadata = new ObjectMetadata();
                                        initMetadata(object, objectMetadata);
                                        putObjectRequest.setMetadata(objectMetadata);
                                }
                                Log.e("rlr", "putObject:333 " );
                                PutObjectResult putObjectResult = oosClient.putObject(putObjectRequest);//执行上传文件请求，并获得返回结果
                                // The result's metadata is dereferenced only for logging; any
                                // exception here is still caught below and reported as an error,
                                // even though the upload itself has finished.
                                Log.e("rlr", "putObject: " + putObjectResult.getMetadata().getContentEncoding() );
                                success("eTag", putObjectResult.getETag(), callback);
                        }
                        else{
                                Log.e("rlr", "putObjecterror: "+object.getString("file") );
                                // Replies "file does not exist" without calling the service.
                                error("文件不存在", callback);
                        }
                    } catch (Exception e) {
                            Log.e("rlr", "putObject:errrrrrr "+e.toString() );
                        error(e.getMessage(), callback);
                    }
            }
        }
        @UniJSMethod(uiThread=false)
        public void initiateMultipartUpload(JSONObject object, UniJSCallback callback){
                if (isReady(callback)){
                        try {
                            // Unlike putObject, metadata is always created here; it stays empty
                            // unless initMetadata finds dataRegions.
                            ObjectMetadata objectMetadata = new ObjectMetadata();
                                initMetadata(object, objectMetadata);
                                InitiateMultipartUploadRequest initiateMultipartUploadRequest = new InitiateMultipartUploadRequest(object.getString("bucketName"), object.getString("key"), objectMetadata);
                                InitiateMultipartUploadResult result = oosClient.initiateMultipartUpload(initiateMultipartUploadRequest);
                                        // The uploadID returned here must be passed back unchanged
                                        // to uploadPart, listParts, completeMultipartUpload and
                                        // abortMultipartUpload.
                                        success("uploadID", result.getUploadId(), callback);
                        } catch (Exception e) {
                                error(e.getMessage(), callback);
                        }
                }
        }

        @UniJSMethod(uiThread=false)
        public void uploadPart(JSONObject object, UniJSCallback callback){
                if (isReady(callback)){
                        try {
                                // Each part is a separate file on disk, and the part size is that
                                // file's whole length.
                                File file = new File(object.getString("file"));
                                    //生成分片上传请求并设置参数
                                    UploadPartRequest request = new UploadPartRequest().withUploadId(object.getString("uploadID"));
                                        request.setBucketName(object.getString("bucketName"));
                                        request.setKey(object.getString("key"));
                                        // getInteger returns an Integer; a missing partNumber is
                                        // unboxed from null, throws, and is reported through the
                                        // catch.
                                        request.setPartNumber(object.getInteger("partNumber"));
                                        request.setPartSize(file.length());
                                        request.setFile(file);
                                // The MD5 digest is optional and passed through as given.
                                if (object.containsKey("md5")){
                                    request.setMd5Digest(object.getString("md5"));
                                }
                                UploadPartResult result = oosClient.uploadPart(request);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("success", true);
                                // The caller keeps this partETag and partNumber for each part and
                                // sends them back in the "parts" array of completeMultipartUpload.
                                jsonObject.put("partETag", result.getPartETag());
                                jsonObject.put("partNumber", result.getPartNumber());
                                callback.invoke(jsonObject);
                        } catch (Exception e) {
                                error(e.getMessage(), callback);
                        }

                }

        }

        @UniJSMethod(uiThread=false)
        public void completeMultipartUpload(JSONObject object, UniJSCallback callback){
                if (isReady(callback)){
                        try {
                                List<PartETag> partETags =  new ArrayList<>();
                                // Each entry needs partNumber and partETag; for example
                                // [{"partNumber":1,"partETag":"a"},{"partNumber":2,"partETag":"b"}]
                                // yields two PartETag objects. A missing "parts" key gives null
                                // and the size() call throws into the catch.
                                JSONArray objects = object.getJSONArray("parts");
                                int length = objects.size();
                                for(int i=0;i<length;i++){
                                        // getIntValue yields 0 when an entry has no partNumber, so
                                        // such an entry is sent as part 0 rather than failing
                                        // here.
                                        partETags.add(new PartETag(objects.getJSONObject(i).getIntValue("partNumber"), objects.getJSONObject(i).getString("partETag")));
                                }
                                //生成合并分段的请求
                                CompleteMultipartUploadRequest request = new CompleteMultipartUploadRequest(object.getString("bucketName"),
                                    object.getString("key"), object.getString("uploadID"), partETags);
                                CompleteMultipartUploadResult uploadResult =  oosClient.completeMultipartUpload(request);
                                success("eTag", uploadResult.getETag() , callback);
                        } catch (Exception e) {

                                error(e.getMessage(), callback);
                        }

                }
        }

        @UniJSMethod(uiThread=false)
        public void abortMultipartUpload(JSONObject object, UniJSCallback callback){
                if (isReady(callback)){
                        try {
                                //生成废弃分段文件请求
                                AbortMultipartUploadRequest request = new AbortMultipartUploadRequest(object.getString("bucketName"),
                                        object.getString("key"), object.getString("uploadID"));
                                oosClient.abortMultipartUpload(request);
                                // Reply carries only success true, with no data field.
                                success(callback);
                        } catch (Exception e) {
                                error(e.getMessage(), callback);
                        }

                }

        }

        @UniJSMethod(uiThread=false)
        public void listParts(JSONObject object, UniJSCallback callback){
                if (isReady(callback)){
                        try {
                                ListPartsRequest request = new ListPartsRequest(object.getString("bucketName"),
                                    object.getString("key"), object.getString("uploadID"));
                                // Only the parts returned by this single listParts call are
                                // reported.
                                PartListing listing = oosClient.listParts(request);
                                JSONArray jsonArray = new JSONArray();
                                for (PartSummary partSummary: listing.getParts()){
                                        JSONObject partInfo = new JSONObject();
                                        partInfo.put("partNumber", partSummary.getPartNumber());
                                        partInfo.put("size", partSummary.getSize());
                                        partInfo.put("eTag", partSummary.getETag());
                                        jsonArray.add(partInfo);
                                }
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("success", true);
                                jsonObject.put("parts", jsonArray);
                                // size equals the number of entries in the parts array just built.
                                jsonObject.put("size",  listing.getParts().size());
                                callback.invoke(jsonObject);
                        } catch (Exception e) {
                                error(e.getMessage(), callback);
                        }

                }
        }



        @UniJSMethod(uiThread=false)
public void generatePresignedUrl(JSONObject object, UniJSCallback callback){
                if (isReady(callback)){
                        try {
                                GeneratePresignedUrlRequest request = new GeneratePresignedUrlRequest(object.getString("bucketName"),
                                    object.getString("key"));
                                if (object.containsKey("expiration")){
                                        // expiration is read as milliseconds since the epoch;
                                        // without it the SDK's own default expiry applies.
                                        request.setExpiration(new Date(object.getLongValue("expiration")));
                                }

                                // Adds an x-amz-limit query parameter that becomes part of the
                                // presigned URL; with neither rate nor concurrency given its value
                                // is "rate=2048, concurrency=100".
                                request.addRequestParameter("x-amz-limit",
                                    "rate=" + (object.containsKey("rate")? object.getIntValue("rate") : 2048) + ", concurrency="
                                        + (object.containsKey("concurrency")? object.getIntValue("concurrency") : 100));
                                URL url = oosClient.generatePresignedUrl(request);
                                success("url", url.toString(), callback);
                        } catch (Exception e) {
                                error(e.getMessage(), callback);
                        }
                }
}


        @UniJSMethod(uiThread=false)
public void multipleUpload(JSONObject object, UniJSCallback callback){
                if (isReady(callback)) {
                        // Stays 0 if anything throws before registration, so the remove in the
                        // catch then does nothing.
                        int task_id = 0;
                        try {
                                //创建多线程上传文件对象
                                UploadFileRequest uploadFileRequest = new UploadFileRequest(object.getString("bucketName"), object.getString("key"));
                                uploadFileRequest.setTaskNum(object.getInteger("taskNum"));
                                uploadFileRequest.setUploadFile(object.getString("file"));
                                // Checkpointing is turned on for every upload started through this
                                // method.
                                uploadFileRequest.setEnableCheckpoint(true);
                                MultipleUpload multipleUpload = new MultipleUpload(uploadFileRequest, oosClient);
                                // The id is taken only after the MultipleUpload is built, so an
                                // early failure never uses up an id.
                                task_id = ++upload_index;
                                uploaders.put(task_id, new UploadInfo(multipleUpload));
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("success", true);
                                jsonObject.put("type", "start");
                                jsonObject.put("taskId", task_id);
                                // invokeAndKeepAlive keeps the callback usable, so this "start"
                                // reply carrying taskId can be followed by the "finish" or error
                                // reply later.
                                callback.invokeAndKeepAlive(jsonObject);
                                //执行文件上传
                                CompleteMultipartUploadResult completeMultipartUploadResult = multipleUpload.upload();
                                JSONObject jsonObject2 = new JSONObject();
                                jsonObject2.put("success", true);
                                jsonObject2.put("type", "finish");
                                jsonObject2.put("eTag", completeMultipartUploadResult.getETag());
                                callback.invoke(jsonObject2);
                                // Removed after the finish or error reply. After that, pause and
                                // proceed for this id report the task as missing.
                                uploaders.remove(task_id);
                        } catch (Exception e) {
                                error(e.getMessage(), callback);
                                // Removes the entry after the error reply as well, so a failed
                                // task cannot be paused or resumed.
                                uploaders.remove(task_id);
                        }
                }
        }

        @UniJSMethod(uiThread=false)
        public void multipleUploadPause(JSONObject object, UniJSCallback callback){
                // Does not go through isReady; only the taskId key is required.
                if (!checkArgs(object, new String[]{"taskId"}, callback)) {
                        return;
                }
                //暂停
                int taskId = object.getIntValue("taskId");
                if (uploaders.containsKey(taskId)) {
                        // Status 0 means paused and 1 means running; pausing an already paused
                        // task replies "wrong state" without calling pause().
                        if (uploaders.get(taskId).getStatus() == 0){
                                error("状态不对", callback);
                                return;
                        }
                        try {
                                uploaders.get(taskId).getUpload().pause();
                                // Status changes only after pause() returns without an exception,
                                // so a failed pause leaves the task marked running.
                                uploaders.get(taskId).setStatus(0);
                                success(callback);
                        } catch (Exception e) {
                                error(e.getMessage(), callback);
                        }
                }
                else{
                        // Replies "task does not exist" for an unknown id, including one whose
                        // upload has already finished or failed.
                        error("任务不存在", callback);
                }
        }
        @UniJSMethod(uiThread=false)
        public void multipleUploadProceed(JSONObject object, UniJSCallback callback) {
                if (!checkArgs(object, new String[]{"taskId"}, callback)) {
                        return;
                }
                int taskId = object.getIntValue("taskId");
                if (uploaders.containsKey(taskId)) {
                        // Mirrors the pause check: resuming a task already marked running (status
                        // 1) replies "wrong state".
                        if (uploaders.get(taskId).getStatus() == 1){
                                error("状态不对", callback);
                                return;
                        }
                        try {
                                //恢复
                                uploaders.get(taskId).getUpload().proceed();
                                // Marked running only after proceed() returns normally; if it
                                // throws, the status stays 0.
                                uploaders.get(taskId).setStatus(1);
                                success(callback);
                        } catch (Exception e) {
                                error(e.getMessage(), callback);
                        }
                }
                else{
                        error("任务不存在", callback);
                }
        }

        /**
         * Fills objectMetadata in place and leaves it untouched when dataRegions is absent.
         */
        private void initMetadata(JSONObject object, ObjectMetadata objectMetadata){
                if (object.containsKey("dataRegions")){
                        //设置对象的数据位置为指定区域
                        CtyunBucketDataLocation ctyunBucketDataLocation = new CtyunBucketDataLocation();
                        ctyunBucketDataLocation.setType(CtyunBucketDataLocation.CtyunBucketDataType.Specified);
                        // getString returns the dataRegions value as JSON text, and parseArray
                        // turns it into a list of strings; for example ["A","B"] becomes a
                        // two-element list, and the location type is set to Specified.
                        ctyunBucketDataLocation.setDataRegions(JSONObject.parseArray(object.getString("dataRegions"), String.class));
                        objectMetadata.setDataLocation(ctyunBucketDataLocation);
                }
        }

        /**
         * Sends the "please initialize first" error itself, so a caller that gets false must not
         * reply again.
         */
        private boolean isReady( UniJSCallback callback){
                if(oosClient == null){
                        error("请先初始化", callback);
                        return false;
                }
                return true;
        }

        /**
         * msg can be null when an exception has no message; the reply still carries success false.
         */
        private void error(String msg, UniJSCallback callback){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msg", msg);
                jsonObject.put("success", false);
                callback.invoke(jsonObject);
        }
        /**
         * Sends one field under the given key together with success true; used for eTag, uploadID
         * and url replies.
         */
        private void success(String key, Object value , UniJSCallback callback){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(key, value);
                jsonObject.put("success", true);
                callback.invoke(jsonObject);
        }
        /**
         * Tries to parse value as JSON so structured text is returned as data; if parsing throws,
         * the raw string is returned under data instead.
         */
        private void success(String value , UniJSCallback callback){
                JSONObject jsonObject = new JSONObject();
                try {
                        jsonObject.put("data", JSONObject.parse(value));
                }catch (Exception e){
                        jsonObject.put("data", value);
                }

                jsonObject.put("success", true);
                callback.invoke(jsonObject);
        }
        /**
         * Bare success reply used when an operation has no result to return.
         */
        private void success(UniJSCallback callback){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("success", true);
                callback.invoke(jsonObject);
        }
        /**
         * Pairs a running MultipleUpload with the pause state that pause and proceed check before
         * acting.
         */
        class UploadInfo {
                MultipleUpload upload;
                /**
                 * Starts at 1 (running) because the task is registered just before upload() is
                 * called.
                 */
                int status = 1;

                public UploadInfo(MultipleUpload multipleUpload){
                        this.upload = multipleUpload;
                }

                public void setStatus(int val){
                        status = val;
                }
                public int getStatus(){
                        return status;
                }
                public MultipleUpload  getUpload(){
                        return upload;
                }
        }

/**
 * Stops at the first missing key and sends one error naming it, so for init with neither accessKey
 * nor secretKey the reply is "accessKey cannot be empty". Keys are checked in array order, and a
 * key present with a null value still passes.
 */
private boolean checkArgs(JSONObject object, String[] args, UniJSCallback callback){
        for (int i=0;i<args.length;i++) {
                if(!object.containsKey(args[i])){
                        error(args[i]+"不能为空", callback);
                        return false;

                }
        }
        return true;
}

}
