// Stand-in for the Netease IM SDK's MemberChangeAttachment: a team notification naming the members it concerns.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import java.util.List;

public class MemberChangeAttachment extends NotificationAttachment {
    private final List<String> targets;

    public MemberChangeAttachment(NotificationType type, List<String> targets) {
        super(type);
        this.targets = targets;
    }

    public List<String> getTargets() {
        return targets;
    }
}
