package brideno;

/**
 * One selectable row of the "create group / invite / remove members" list (ChatGroupAddCreate,
 * shown by ChatGroupaddMemberAdapter): a friend or a group member and whether its box is ticked.
 */
public class ChatGroupFriendOrMember {
	private String image;//头像文件名，可能为空或"null"
	private String name;
	private String UserId;
	private boolean ischeckboxtrue;//是否被选中

	/**
	 * ischeckboxtrue is only the starting state; setIscheckboxtrue changes this object in place,
	 * so any list holding it sees the new state.
	 */
	public ChatGroupFriendOrMember(String image, String name, String UserId, boolean ischeckboxtrue) {
		this.image = image;
		this.name = name;
		this.UserId = UserId;
		this.ischeckboxtrue = ischeckboxtrue;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public String getUserId() {
		return UserId;
	}

	public boolean isIscheckboxtrue() {
		return ischeckboxtrue;
	}

	public void setIscheckboxtrue(boolean ischeckboxtrue) {
		this.ischeckboxtrue = ischeckboxtrue;
	}
}
