package org.cocos2dx.cpp;

/**
 * 广告相关接口，当前为空实现
 */
public class PritatixSdkUtil {

    /**
     * Created on first getInstance call.
     */
    private static PritatixSdkUtil instance = null;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized PritatixSdkUtil getInstance() {
        if (instance == null) {
            instance = new PritatixSdkUtil();
        }
        return instance;
    }

    /**
     * 判断该类型广告是否已经初始化了
     *
     * @param adType 广告类型
     * @return 始终为 false
     */
    public boolean isVideoAdInit(int adType) {
        // The ad type is ignored.
        return false;
    }

    /**
     * 查询广告的状态
     *
     * @param adType 广告类型
     * @return 始终为 false
     */
    public boolean isVideoAdLoaded(int adType) {
        return false;
    }

    /**
     * 初始化所有广告配置
     */
    public void allVideoAdInit() {
    }
}
