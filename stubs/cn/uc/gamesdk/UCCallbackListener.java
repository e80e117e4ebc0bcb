/* 替身：UC 游戏 SDK（登录与支付服务，无法在此获得）的回调接口。 */
package cn.uc.gamesdk;

public interface UCCallbackListener<T> {
    void callback(int statuscode, T data);
}
