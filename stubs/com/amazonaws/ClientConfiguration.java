// Stand-in for the CTYun OOS SDK (not served), working through AWS SDK v2.
package com.amazonaws;

/**
 * HTTP settings of a client. Both time-outs are in milliseconds.
 */
public class ClientConfiguration {
        private int connectionTimeout;
        private int socketTimeout;

        public void setConnectionTimeout(int connectionTimeout) { this.connectionTimeout = connectionTimeout; }
        public int getConnectionTimeout() { return connectionTimeout; }
        public void setSocketTimeout(int socketTimeout) { this.socketTimeout = socketTimeout; }
        public int getSocketTimeout() { return socketTimeout; }
}
