// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: a plain stand-in holding the authorized user.
package cn.sharesdk.framework;

/** The user a platform's last authorize gave back; empty until then and after removeAccount. */
public class PlatformDb {

	private String userId;
	private String userName;
	private String userIcon;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUser(String userId, String userName, String userIcon) {
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
	}

	void clear() {
		setUser(null, null, null);
	}
}
