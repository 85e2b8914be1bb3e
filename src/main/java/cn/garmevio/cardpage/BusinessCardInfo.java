/*
 * A plain holder for one filled-in business card. EditBusinessCardPage2.getCardInfo creates it,
 * calls one setter for each item whose checkbox tag it recognises, then sets the selected-tag
 * string. The fields have no getters, so toString, which that page logs, is the only way the
 * values are read back here. Any field never set stays null.
 */
package cn.garmevio.cardpage;

public class BusinessCardInfo {
	private String name;
	private String mobilePhone;
	private String phoneOrFax;
	private String QQ;
	private String company;
	private String address;
	private String email;
	private String personalHomepage;
	private String taobaoHomepage;
	private String weidianHomepage;
	private String weiboNum;
	private String weixinNum;
	
	
	/**
	 * Starts empty rather than null; setSelectedTags replaces it wholesale with the page's
	 * comma-terminated tag list.
	 */
	private String selectedTags = "";
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
	
	public void setPhoneOrFax(String phoneOrFax) {
		this.phoneOrFax = phoneOrFax;
	}
	
	public void setQQ(String QQ) {
		this.QQ = QQ;
	}
	
	public void setCompany(String company) {
		this.company = company;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setPersonalHomepage(String personalHomepage) {
		this.personalHomepage = personalHomepage;
	}
	
	public void setTaobaoHomepage(String taobaoHomepage) {
		this.taobaoHomepage = taobaoHomepage;
	}
	
	public void setWeidianHomepage(String weidianHomepage) {
		this.weidianHomepage = weidianHomepage;
	}
	
	public void setWeiboNum(String weiboNum) {
		this.weiboNum = weiboNum;
	}
	
	public void setWeixinNum(String weixinNum) {
		this.weixinNum = weixinNum;
	}
	
	public void setSelectedTags(String tags)
	{
		this.selectedTags = tags;
	}
	
	@Override
	public String toString() {
		// Prints every field, showing null for any field that was never set.
		return "BusinessCardInfo [name=" + name + ", mobilePhone=" + mobilePhone + ", phoneOrFax=" + phoneOrFax
				+ ", QQ=" + QQ + ", company=" + company + ", address=" + address + ", email=" + email
				+ ", personalHomepage=" + personalHomepage + ", taobaoHomepage=" + taobaoHomepage
				+ ", weidianHomepage=" + weidianHomepage + ", weiboNum=" + weiboNum + ", weixinNum=" + weixinNum
				+ ", selectedTags=" + selectedTags + "]";
	}
}
