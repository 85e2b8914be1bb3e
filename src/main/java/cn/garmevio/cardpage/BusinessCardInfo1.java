/*
 * Mirrors the field set of BusinessCardInfo but holds each entry as an ItemInfo. Nothing in the
 * class assigns the fields, so toString reports their initial values: null for every ItemInfo and
 * an empty selectedTags.
 */
package cn.garmevio.cardpage;

public class BusinessCardInfo1 {
	private ItemInfo name;
	private ItemInfo mobilePhone;
	private ItemInfo phoneOrFax;
	private ItemInfo qq;
	private ItemInfo company;
	private ItemInfo address;
	private ItemInfo email;
	private ItemInfo personalHomepage;
	private ItemInfo taobaoHomepage;
	private ItemInfo weidianHomepage;
	private ItemInfo weiboNum;
	private ItemInfo weixinNum;
	
	private String selectedTags = "";
	
	@Override
	public String toString() {
		// Each field's text comes from ItemInfo.toString; the qq field is printed under the label
		// QQ.
		return "BusinessCardInfo1 [name=" + name + ", mobilePhone=" + mobilePhone + ", phoneOrFax=" + phoneOrFax
				+ ", QQ=" + qq + ", company=" + company + ", address=" + address + ", email=" + email
				+ ", personalHomepage=" + personalHomepage + ", taobaoHomepage=" + taobaoHomepage
				+ ", weidianHomepage=" + weidianHomepage + ", weiboNum=" + weiboNum + ", weixinNum=" + weixinNum
				+ ", selectedTags=" + selectedTags + "]";
	}
}
