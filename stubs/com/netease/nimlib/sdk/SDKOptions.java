// Stand-in for the Netease IM SDK's SDKOptions: the start options (none are read).
package com.netease.nimlib.sdk;

public class SDKOptions {
}
