package com.veltevio.jni.usersystem;

/**
 * What the game buys: for which role, and which item under which game order.
 */
public class ProductInfo {

	public static class RoleInfo {
		public String roleID;
		public String roleName;
		public String roleLevel;
		public String zoneID;
	}

	public static class ItemInfo {
		public String productName;
		public String orderID;
	}

	/**
	 * Both parts exist as soon as the product does, so callers can fill fields without null
	 * checks.
	 */
	public RoleInfo roleInfo = new RoleInfo();
	public ItemInfo itemInfo = new ItemInfo();
}
