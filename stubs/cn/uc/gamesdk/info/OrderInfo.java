/* 替身：UC 游戏 SDK（登录与支付服务，无法在此获得）的 OrderInfo；支付替身不会生成订单。 */
package cn.uc.gamesdk.info;

public class OrderInfo {

    private String orderId;
    private float orderAmount;
    private int payWay;
    private String payWayName;

    public String getOrderId() {
        return orderId;
    }

    public float getOrderAmount() {
        return orderAmount;
    }

    public int getPayWay() {
        return payWay;
    }

    public String getPayWayName() {
        return payWayName;
    }
}
