/*
 * Carries an integral count and a success flag, both set by the constructor.
 */
package cn.garmevio.userCenterPage;

public class IntegralEvent {
    public int integral;
    public boolean success;

    public IntegralEvent(int integral, boolean success) {
        this.integral = integral;
        this.success = success;
    }
}
