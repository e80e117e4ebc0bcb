/* 替身：UC 游戏 SDK（登录与支付服务，无法在此获得）的 UCOrientation。 */
package cn.uc.gamesdk;

public enum UCOrientation {
    PORTRAIT
}
