package cn.garmevio.ui.pickerview.adapter;

/**
 * Items of a WheelView: the whole numbers from minValue to maxValue, each followed by a label,
 * e.g. (1, 12, "月") gives "1月" .. "12月".
 */
public class NumericWheelAdapter
{
	private final int minValue;
	private final int maxValue;
	private final String label;

	public NumericWheelAdapter(int minValue, int maxValue, String label)
	{
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.label = label != null ? label : "";
	}

	public int getItemsCount()
	{
		return Math.max(0, maxValue - minValue + 1);
	}

	public String getItem(int index)
	{
		return (minValue + index) + label;
	}
}
