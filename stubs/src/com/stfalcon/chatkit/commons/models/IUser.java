// Stand-in for the chat library's message author interface (com.stfalcon.chatkit), written from its callers.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
