// Stand-in for the Netease IM SDK's TeamMemberType: a member's role in a team.
package com.netease.nimlib.sdk.team.constant;

public enum TeamMemberType {
    Normal, Owner, Manager
}
