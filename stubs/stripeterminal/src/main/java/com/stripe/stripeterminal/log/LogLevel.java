// Stand-in for the card-reader SDK (a reader is a device that can't be had here): the SDK's log levels the app uses.
package com.stripe.stripeterminal.log;

public enum LogLevel { VERBOSE }
