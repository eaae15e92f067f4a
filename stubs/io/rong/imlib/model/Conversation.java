// Stand-in for RongCloud IMLib 2.x (io.rong.imlib.model.Conversation), which Maven Central does not
// serve. Only the conversation types the app uses.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE, GROUP
    }
}
