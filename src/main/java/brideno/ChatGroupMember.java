package brideno;

/**
 * One tile of the group member grid (ChatGroupCheckMember) or one row of the @-member list
 * (QuateRiaEdittextMemberslist). The add and remove tiles of the grid are members whose image is
 * "camera_default" / "removecamera_default" and whose ids and name are empty.
 */
public class ChatGroupMember {
	private String id;//群成员记录的id
	private String Userid;//成员的uid
	private String Uname;
	private String image;//头像文件名

	/**
	 * image is a portrait file name, empty, "null", or one of the two tile markers.
	 */
	public ChatGroupMember(String id, String Userid, String Uname, String image) {
		this.id = id;
		this.Userid = Userid;
		this.Uname = Uname;
		this.image = image;
	}

	/**
	 * Name and portrait only, for lists that never need the ids.
	 */
	public ChatGroupMember(String Uname, String image) {
		// This constructor leaves id and Userid null, so getUserid() returns null for such
		// members.
		this.Uname = Uname;
		this.image = image;
	}

	public String getUserid() {
		return Userid;
	}

	public String getUname() {
		return Uname;
	}

	public String getImage() {
		return image;
	}
}
