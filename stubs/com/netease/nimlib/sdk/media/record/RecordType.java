// Stand-in for the Netease IM SDK's RecordType: the recorder's file format.
package com.netease.nimlib.sdk.media.record;

public enum RecordType {
    AMR
}
