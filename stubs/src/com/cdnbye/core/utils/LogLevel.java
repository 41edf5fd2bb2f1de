/*
 * Stand-in for the CDNBye P2P SDK's com.cdnbye.core.utils.LogLevel (no registry serves the SDK):
 * the engine's log levels that the app picks from.
 */
package com.cdnbye.core.utils;

public enum LogLevel {
    DEBUG,
    INFO
}
