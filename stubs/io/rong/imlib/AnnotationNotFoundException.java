// Stand-in for RongCloud IMLib 2.x (io.rong.imlib.AnnotationNotFoundException), which Maven Central
// does not serve. Thrown when a registered message type lacks @MessageTag.
package io.rong.imlib;

public class AnnotationNotFoundException extends Exception {

    public AnnotationNotFoundException() {
        super("MessageTag annotation not found");
    }
}
