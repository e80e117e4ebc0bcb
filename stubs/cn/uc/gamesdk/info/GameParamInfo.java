/* 替身：UC 游戏 SDK（登录与支付服务，无法在此获得）的 GameParamInfo。 */
package cn.uc.gamesdk.info;

public class GameParamInfo {

    private int gameId;
    private FeatureSwitch featureSwitch;

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setFeatureSwitch(FeatureSwitch featureSwitch) {
        this.featureSwitch = featureSwitch;
    }

    @Override
    public String toString() {
        return "gameId=" + gameId + ",featureSwitch={" + featureSwitch + "}";
    }
}
