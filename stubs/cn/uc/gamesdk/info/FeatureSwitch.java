/* 替身：UC 游戏 SDK（登录与支付服务，无法在此获得）的 FeatureSwitch。 */
package cn.uc.gamesdk.info;

public class FeatureSwitch {

    private final boolean payHistory;
    private final boolean logout;

    public FeatureSwitch(boolean payHistory, boolean logout) {
        this.payHistory = payHistory;
        this.logout = logout;
    }

    @Override
    public String toString() {
        return "payHistory=" + payHistory + ",logout=" + logout;
    }
}
