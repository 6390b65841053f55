// Stand-in for the Netease IM SDK's QueryDirectionEnum: local history is read towards older messages.
package com.netease.nimlib.sdk.msg.model;

public enum QueryDirectionEnum {
    QUERY_OLD
}
