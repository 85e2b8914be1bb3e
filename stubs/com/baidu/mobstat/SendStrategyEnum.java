// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat). The SDK that Maven Central serves
// (mtj-sdk 4.0.7.6) is built for Android's VM and fails the JVM's bytecode verifier here. This is when reports
// are sent.
package com.baidu.mobstat;

public enum SendStrategyEnum {
    SET_TIME_INTERVAL
}
