// Stand-in for com.alibaba.netspeed.network.DetectCallback of Alibaba Cloud's network
// diagnosis SDK (not served by Maven Central): the completion callback of a detect task.
package com.alibaba.netspeed.network;

/**
 * 探测任务完成时的回调
 */
public interface DetectCallback {

    /**
     * @param context 创建任务时传入的上下文对象
     * @param result  探测结果（JSON 文本）
     */
    void onComplete(Object context, String result);
}
