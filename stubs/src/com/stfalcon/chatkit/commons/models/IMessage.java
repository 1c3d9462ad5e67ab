// Stand-in for the chat library's message model interface (com.stfalcon.chatkit), written from its callers.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
