/*
 * Pairs a payload and an optional second value with the callback that processes them. A channel
 * thread passes the whole object to that callback, and nothing runs when the callback is null.
 */
package com.telvavan.app.lib.assigner.handle;

public class TaskObject {

    private Object data;
    private Object extra;

    private HandlerListener listener;

    public TaskObject(Object data, HandlerListener listener){
        this.data = data;
        this.listener = listener;
    }

    public TaskObject(Object data, Object extra, HandlerListener listener){
        this.data = data;
        this.extra = extra;

        this.listener = listener;
    }

    public Object getObj() {
        return data;
    }

    public Object getObj2(){
        return extra;
    }

    public HandlerListener getHandlerListener(){
        return listener;
    }

    public interface HandlerListener{
        void handle(TaskObject obj);
    }
}
