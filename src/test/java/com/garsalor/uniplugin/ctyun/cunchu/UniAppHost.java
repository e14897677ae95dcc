/*
 * Runs a script of calls against one CtYunCunchu, playing the host runtime. Each line that is not
 * blank and not a "#" comment names a public method carrying @UniJSMethod, followed by its JSON
 * argument. References of the form ${N.key} are first replaced with the JSON text of that field of
 * line N's first reply. uiThread methods run on this thread and the rest on new threads, but every
 * line waits for its first reply before the next one runs. The run ends once all started threads
 * have finished.
 */
package com.garsalor.uniplugin.ctyun.cunchu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Example host: plays the uni-app runtime for the calls in -Dcalls=FILE, one "<method> <json>" a
 * line, and prints every reply. ${N.key} stands for field key of line N's first reply.
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHost {
        /**
         * Group 1 is the line number and group 2 the field. "${3.uploadID}" becomes the field's
         * JSON text, which for a string already includes the quotes.
         */
        static final Pattern REF = Pattern.compile("\\$\\{(\\d+)\\.(\\w+)}");

        @Test
        public void run() throws Exception {
                CtYunCunchu module = new CtYunCunchu();
                Map<Integer, JSONObject> firstReplies = new HashMap<>();
                List<Thread> threads = new ArrayList<>();
                List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls")));
                for (int i = 0; i < lines.size(); i++) {
                        String line = lines.get(i).trim();
                        if (line.isEmpty() || line.startsWith("#")) {
                                continue;
                        }
                        // Counts from 1 and includes blank and comment lines, so it matches the
                        // script's line numbers in both references and printed output.
                        int n = i + 1;
                        String name = line.split("\\s+")[0];
                        // quoteReplacement keeps any $ or \ in the value from being read as group
                        // references. A reference to a line with no stored reply makes get return
                        // null and fails here.
                        String args = REF.matcher(line.substring(name.length())).replaceAll(m -> Matcher.quoteReplacement(
                                JSON.toJSONString(firstReplies.get(Integer.valueOf(m.group(1))).get(m.group(2)))));
                        // Only the name is matched, so of several methods with one name the first
                        // found is used.
                        Method method = Arrays.stream(CtYunCunchu.class.getMethods())
                                .filter(m -> m.getName().equals(name) && m.isAnnotationPresent(UniJSMethod.class)).findFirst().orElse(null);
                        if (method == null) {
                                System.out.println(n + ": " + name + " -> 没有这个方法");
                                continue;
                        }
                        // Completes on the first reply only; later replies are still printed but
                        // leave it unchanged.
                        CompletableFuture<JSONObject> first = new CompletableFuture<>();
                        UniJSCallback callback = new UniJSCallback() {
                                public void invoke(Object data) {
                                        System.out.println(n + ": " + name + " -> " + data);
                                        first.complete((JSONObject) data);
                                }
                                public void invokeAndKeepAlive(Object data) { invoke(data); }
                        };
                        Runnable call = () -> {
                                try {
                                        method.invoke(module, JSON.parseObject(args), callback);
                                } catch (ReflectiveOperationException e) {
                                        first.completeExceptionally(e);
                                }
                        };
                        if (method.getAnnotation(UniJSMethod.class).uiThread()) {
                                call.run();
                        } else {
                                Thread thread = new Thread(call);
                                thread.start();
                                threads.add(thread);
                        }
                        // Blocks until the first reply, so a method that never replies stops the
                        // run here. An exceptional completion makes get throw and ends the test.
                        firstReplies.put(n, first.get());
                }
                // Waits for the background calls so that their later keep-alive replies are
                // printed before the test returns.
                for (Thread thread : threads) {
                        thread.join();
                }
        }
}
