/*
 * Event object carrying one string payload, fixed at construction.
 */
package cn.garmevio.EventBusEvent;

/**
 * 更新首页资源的Event
 */

public class HomeResEvent {
	private String data;

	public HomeResEvent(String data) {
		this.data = data;
	}
}
