/* 替身：UC 游戏 SDK（登录与支付服务，无法在此获得）的 UCLogLevel。 */
package cn.uc.gamesdk;

public enum UCLogLevel {
    ERROR
}
