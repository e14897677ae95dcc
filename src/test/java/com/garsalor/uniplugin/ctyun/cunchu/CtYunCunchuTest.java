/*
 * Drives the module the way a page would, one test per feature. Each test builds its argument with
 * on, passes it and a Replies callback to a module method through call, and checks the JSONObject
 * replies. Most tests call init first, because errorReplies shows that other methods refuse to
 * work before a client exists. Stored bytes are read back through presigned URLs and compared with
 * the local files by MD5 or byte by byte. Bucket, keys and endpoint all come from environment
 * variables.
 */
package com.garsalor.uniplugin.ctyun.cunchu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

/**
 * Calls the module as a page does, against the stand-in server that stubs/oos-server.sh starts.
 */
@RunWith(RobolectricTestRunner.class)
public class CtYunCunchuTest {
        /**
         * Null when OOS_SECRET_KEY is unset, so init then has no secret to pass.
         */
        static final String SECRET = System.getenv("OOS_SECRET_KEY");
        /**
         * 5 << 20 is 5,242,880 bytes. The "-3" expected for a 2 * PART + 100 byte file fits parts
         * of this size: two full parts plus 100 bytes.
         */
        static final int PART = 5 << 20;

        /**
         * Each test gets a new folder, and JUnit deletes it afterwards, so the files made by
         * file(size) do not outlive the test.
         */
        @Rule
        public TemporaryFolder folder = new TemporaryFolder();

        /**
         * A field of the test instance, which JUnit 4 makes anew for each test method, so a client
         * set up by init in one test is not seen by another.
         */
        private final CtYunCunchu module = new CtYunCunchu();

        /**
         * Keeps every reply in arrival order. Keep-alive replies go into the same queue, so
         * progress and final replies are read as one sequence. next waits up to 60 seconds and
         * gives null on time-out.
         */
        static class Replies implements UniJSCallback {
                final BlockingQueue<JSONObject> queue = new LinkedBlockingQueue<>();

                public void invoke(Object data) { queue.add((JSONObject) data); }
                public void invokeAndKeepAlive(Object data) { invoke(data); }
                JSONObject next() throws InterruptedException { return queue.poll(60, TimeUnit.SECONDS); }
        }

        /** The bucket and key, then more names and values. */
        static JSONObject on(String key, Object... more) {
                // Odd entries of more are names and the following entries are their values; an odd
                // count makes more[i + 1] run past the end.
                JSONObject object = new JSONObject();
                object.put("bucketName", System.getenv("OOS_BUCKET"));
                object.put("key", key);
                for (int i = 0; i < more.length; i += 2) {
                        object.put((String) more[i], more[i + 1]);
                }
                return object;
        }

        /**
         * poll does not wait, so this gives the first reply only if the method replied before
         * returning; otherwise it gives null and the caller's getString fails.
         */
        static JSONObject call(BiConsumer<JSONObject, UniJSCallback> method, JSONObject object) {
                Replies replies = new Replies();
                method.accept(object, replies);
                return replies.queue.poll();
        }

        private JSONObject init(String secretKey) {
                return call(module::init, on(null, "accessKey", System.getenv("OOS_ACCESS_KEY"), "secretKey", secretKey,
                        "endpoint", System.getenv("OOS_ENDPOINT")));
        }

        /**
         * The generator is seeded with the size, so each size always gives the same bytes, and two
         * files of equal size hold equal content.
         */
        private File file(int size) throws Exception {
                byte[] bytes = new byte[size];
                new Random(size).nextBytes(bytes);
                File file = folder.newFile();
                Files.write(file.toPath(), bytes);
                return file;
        }

        /**
         * Lower-case hex, the form in which a single-request upload's ETag is compared in the
         * tests.
         */
        private static String md5(File file) throws Exception {
                return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())));
        }

        private String upload(String key) {
                return call(module::initiateMultipartUpload, on(key)).getString("uploadID");
        }

        private JSONObject uploadPart(String key, String uploadID, int partNumber, File file) {
                return call(module::uploadPart, on(key, "uploadID", uploadID, "partNumber", partNumber, "file", file.getPath()));
        }

        private String presign(String key, Object... more) {
                return call(module::generatePresignedUrl, on(key, more)).getString("url");
        }

        /**
         * A plain GET with no credentials, so it succeeds only through the signature carried in
         * the URL's query.
         */
        private static byte[] read(String url) throws Exception {
                return new URL(url).openStream().readAllBytes();
        }

        @Test
        public void initBuildsClient() {
                assertEquals(true, init(SECRET).get("success"));
        }

        @Test
        public void putObjectPlacesFileInDataRegions() throws Exception {
                init(SECRET);
                File file = file(1000);
                // dataRegions is given as JSON text, not as an array.
                JSONObject reply = call(module::putObject, on("put", "file", file.getPath(), "dataRegions", "[\"ShenYang\",\"ChengDu\"]"));
                assertEquals(md5(file), reply.getString("eTag"));
                // The regions are checked on the GET response: user metadata "data-location" comes
                // back as header x-amz-meta-data-location.
                assertEquals("Specified:ShenYang,ChengDu", new URL(presign("put")).openConnection().getHeaderField("x-amz-meta-data-location"));
        }

        @Test
        public void multipartUploadByHand() throws Exception {
                init(SECRET);
                String uploadID = upload("multi");
                File small = file(10);
                JSONObject part1 = uploadPart("multi", uploadID, 1, file(PART));
                // The md5 argument is in Content-MD5 form: the hex digest is turned back into its
                // 16 raw bytes, then Base64-encoded.
                JSONObject part2 = call(module::uploadPart, on("multi", "uploadID", uploadID, "partNumber", 2, "file", small.getPath(),
                        "md5", Base64.getEncoder().encodeToString(HexFormat.of().parseHex(md5(small)))));
                assertEquals(2, part2.getIntValue("partNumber"));
                assertEquals(md5(small), part2.getString("partETag"));
                // The uploadPart replies themselves are passed as parts, so
                // completeMultipartUpload takes part numbers and ETags from their fields. A
                // multipart ETag ends in "-" followed by the part count, here 2.
                String eTag = call(module::completeMultipartUpload, on("multi", "uploadID", uploadID, "parts", new JSONArray(List.of(part1, part2)))).getString("eTag");
                assertTrue(eTag, eTag.endsWith("-2"));
                byte[] stored = read(presign("multi"));
                // Only the bytes after the first PART bytes are compared, that is the 10 bytes of
                // the second part.
                assertArrayEquals(Files.readAllBytes(small.toPath()), Arrays.copyOfRange(stored, PART, stored.length));
        }

        @Test
        public void abortDropsUpload() throws Exception {
                init(SECRET);
                String uploadID = upload("abort");
                uploadPart("abort", uploadID, 1, file(10));
                assertEquals(true, call(module::abortMultipartUpload, on("abort", "uploadID", uploadID)).get("success"));
                // After the abort, listing the same upload gives a size of 0 rather than an error.
                assertEquals(0, call(module::listParts, on("abort", "uploadID", uploadID)).getIntValue("size"));
        }

        @Test
        public void listPartsGivesPartsAndCount() throws Exception {
                init(SECRET);
                String uploadID = upload("list");
                File second = file(20);
                uploadPart("list", uploadID, 1, file(10));
                uploadPart("list", uploadID, 2, second);
                JSONObject reply = call(module::listParts, on("list", "uploadID", uploadID));
                assertEquals(2, reply.getIntValue("size"));
                // Index 1 is part 2, so the listing must come back in part-number order.
                JSONObject part = reply.getJSONArray("parts").getJSONObject(1);
                assertEquals(2, part.getIntValue("partNumber"));
                assertEquals(20, part.getIntValue("size"));
                assertEquals(md5(second), part.getString("eTag"));
        }

        @Test
        public void presignedUrlReadsObject() throws Exception {
                init(SECRET);
                File file = file(100);
                call(module::putObject, on("signed", "file", file.getPath()));
                String url = presign("signed");
                // No rate was given, so 2048 is the rate expected in the URL. The URL is decoded
                // first because the spaces, commas and equals signs in the value are
                // percent-encoded.
                assertTrue(url, URLDecoder.decode(url, StandardCharsets.UTF_8).contains("x-amz-limit=rate=2048, concurrency=100"));
                assertArrayEquals(Files.readAllBytes(file.toPath()), read(url));
        }

        @Test
        public void errorReplies() throws Exception {
                // Runs before any init, so the module has no client yet.
                assertEquals("请先初始化", call(module::listParts, on("k", "uploadID", "u")).getString("msg"));
                // No accessKey is given; the check happens before any client is built.
                assertEquals("accessKey不能为空", call(module::init, on("k", "secretKey", SECRET, "endpoint", "http://localhost")).getString("msg"));
                init(SECRET);
                assertEquals("文件不存在", call(module::putObject, on("k", "file", "/no/such/file")).getString("msg"));
                String uploadID = upload("k");
                // partNumber is left out, and the upload fails.
                assertEquals(false, call(module::uploadPart, on("k", "uploadID", uploadID, "file", file(10).getPath())).get("success"));
                // parts is left out, and the completion fails.
                assertEquals(false, call(module::completeMultipartUpload, on("k", "uploadID", uploadID)).get("success"));
                // An explicit rate of 512 replaces the 2048 default; concurrency stays at 100.
                String url = URLDecoder.decode(presign("k", "rate", 512), StandardCharsets.UTF_8);
                assertTrue(url, url.contains("x-amz-limit=rate=512, concurrency=100"));
                // Calling init again replaces the client. With the wrong secret the server refuses
                // the signature, and the reply's message carries the 403 status.
                init("wrong-secret");
                String refused = call(module::putObject, on("k", "file", file(10).getPath())).getString("msg");
                assertTrue(refused, refused.contains("403"));
        }

        @Test
        public void multipleUploadPausesAndProceeds() throws Exception {
                init(SECRET);
                File file = file(2 * PART + 100);
                // The first keep-alive reply (type "start") sends two pauses from inside the
                // callback. The first succeeds; the second finds the task already paused. So the
                // queue holds start, success and the state error, in that order.
                Replies replies = new Replies() {
                        public void invokeAndKeepAlive(Object data) {
                                super.invokeAndKeepAlive(data);
                                JSONObject task = on(null, "taskId", ((JSONObject) data).get("taskId"));
                                invoke(call(module::multipleUploadPause, task));
                                invoke(call(module::multipleUploadPause, task));
                        }
                };
                // Run on its own thread so that this thread can read replies and send proceed
                // while the upload is still under way.
                new Thread(() -> module.multipleUpload(on("big", "file", file.getPath(), "taskNum", 2), replies)).start();
                JSONObject start = replies.next();
                assertEquals("start", start.getString("type"));
                assertEquals(true, replies.next().get("success"));
                assertEquals("状态不对", replies.next().getString("msg"));
                // While the task is paused, no reply arrives for 2 seconds.
                assertNull(replies.queue.poll(2, TimeUnit.SECONDS));
                assertEquals(true, call(module::multipleUploadProceed, on(null, "taskId", start.get("taskId"))).get("success"));
                JSONObject finish = replies.next();
                assertEquals("finish", finish.getString("type"));
                // A 2 * PART + 100 byte file is sent in three parts, hence "-3".
                assertTrue(finish.getString("eTag"), finish.getString("eTag").endsWith("-3"));
                assertArrayEquals(Files.readAllBytes(file.toPath()), read(presign("big")));
        }

        @Test
        public void taskChecks() throws Exception {
                // Checked before init: the taskId checks do not need a client.
                assertEquals("taskId不能为空", call(module::multipleUploadPause, on(null)).getString("msg"));
                assertEquals("任务不存在", call(module::multipleUploadProceed, on(null, "taskId", 99)).getString("msg"));
                init(SECRET);
                // Calls proceed on a task that is running rather than paused, which gives the
                // state error before the finish reply.
                Replies replies = new Replies() {
                        public void invokeAndKeepAlive(Object data) {
                                invoke(call(module::multipleUploadProceed, on(null, "taskId", ((JSONObject) data).get("taskId"))));
                        }
                };
                module.multipleUpload(on("small", "file", file(10).getPath(), "taskNum", 1), replies);
                assertEquals("状态不对", replies.next().getString("msg"));
                assertEquals("finish", replies.next().getString("type"));
                Replies failed = new Replies();
                // With a missing file, the first reply still carries a taskId and the second
                // reports failure. After that the task is gone, so pause finds no such task.
                module.multipleUpload(on("gone", "file", "/no/such/file", "taskNum", 1), failed);
                JSONObject task = on(null, "taskId", failed.next().get("taskId"));
                assertEquals(false, failed.next().get("success"));
                assertEquals("任务不存在", call(module::multipleUploadPause, task).getString("msg"));
        }
}
