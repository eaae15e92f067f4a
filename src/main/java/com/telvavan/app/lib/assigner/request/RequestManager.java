/*
 * Queues request tasks on a HanderChannelMrg that each manager creates in its constructor. Each
 * task is wrapped in a TaskObject whose listener hands it to a new NetworkAction when the handler
 * processes it. The four-argument sendRequest first fills in the command number, the progress flag
 * and the result listener.
 */
package com.telvavan.app.lib.assigner.request;

import com.telvavan.app.lib.assigner.handle.HanderChannelMrg;
import com.telvavan.app.lib.assigner.handle.TaskObject;
import com.telvavan.app.lib.assigner.network.NetworkAction;
import com.telvavan.app.lib.assigner.network.NetworkResultListener;

/**
 * <br> ClassName:   RequestManager
 * <br> Description: 任务管理器
 */
public class RequestManager {

    protected HanderChannelMrg handler = null;

    protected RequestManager(){
        handler = new HanderChannelMrg();
    }

    /**
     * 发送请求任务，不注册回调
     */
    public void sendRequest(RequestTask task){
        // The listener casts obj.getObj() back to RequestTask, which holds because the TaskObject
        // is built around the task passed in here.
        TaskObject taskObject = new TaskObject(task, new TaskObject.HandlerListener() {
            @Override
            public void handle(TaskObject obj) {
                NetworkAction networkAction = new NetworkAction();
                networkAction.handle((RequestTask) obj.getObj());
            }
        });

        handler.addTask(taskObject);
    }

    /**
     * 设置命令号、进度显示和回调后发送请求任务
     */
    public void sendRequest(RequestTask task, int cmdId, boolean isShowDialog, NetworkResultListener listener){

        // These are set before addTask, so the task already carries its command number, progress
        // flag and listener when it is queued.
        task.setCmdId(cmdId);
        task.showProgress(isShowDialog);
        task.registerResultListener(listener);

        TaskObject taskObject = new TaskObject(task, new TaskObject.HandlerListener() {
            @Override
            public void handle(TaskObject obj) {
                NetworkAction networkAction = new NetworkAction();
                networkAction.handle((RequestTask) obj.getObj());
            }
        });

        handler.addTask(taskObject);
    }
}
