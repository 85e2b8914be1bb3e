// Stand-in for Baidu auto-update (com.baidu.autoupdatesdk), which no registry serves: a newer
// version on offer. The stand-in never offers one.
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
}
