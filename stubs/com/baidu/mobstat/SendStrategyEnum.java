// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat), which no registry serves: when reports
// are sent.
package com.baidu.mobstat;

public enum SendStrategyEnum {
    SET_TIME_INTERVAL
}
