// Stand-in for the uni-app runtime (not served).
package io.dcloud.feature.uniapp.bridge;

/**
 * The JS callback handed to a module method. invoke replies and ends the callback;
 * invokeAndKeepAlive replies and keeps it for more replies.
 */
public interface UniJSCallback {
        void invoke(Object data);

        void invokeAndKeepAlive(Object data);
}
