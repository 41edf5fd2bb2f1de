/*
 * Stand-in for the CDNBye P2P SDK's com.cdnbye.core.p2p.P2pConfig (no registry serves the SDK): the
 * engine's settings, made with its Builder.
 */
package com.cdnbye.core.p2p;

import com.cdnbye.core.utils.LogLevel;

public class P2pConfig {
    boolean logEnabled;
    LogLevel logLevel = LogLevel.INFO;
    boolean p2pEnabled = true;
    String announce;
    String channelIdPrefix;

    public static class Builder {
        private final P2pConfig config = new P2pConfig();

        public Builder logEnabled(boolean enabled) {
            config.logEnabled = enabled;
            return this;
        }

        public Builder logLevel(LogLevel level) {
            config.logLevel = level;
            return this;
        }

        public Builder p2pEnabled(Boolean enabled) {
            config.p2pEnabled = enabled;
            return this;
        }

        public Builder announce(String trackerUrl) {
            config.announce = trackerUrl;
            return this;
        }

        public Builder channelIdPrefix(String prefix) {
            config.channelIdPrefix = prefix;
            return this;
        }

        public P2pConfig build() {
            return config;
        }
    }
}
