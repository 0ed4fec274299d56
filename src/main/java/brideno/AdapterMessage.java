/*
 * Binds a list of ChatMessage records to rows of one chat layout. Each message is drawn on the
 * received or sent side as text, a picture, a GIF, a voice clip, a video cover or an expression,
 * with a portrait and a time label. Each row keeps its child views in a QuateRiaViewHolder, and
 * each bind hides the views that do not fit the message's type and side. A group message needs its
 * group and its sender in MapChatGroups; if either is absent, getView starts a
 * LoadAnonymousFriendData fetch whose callback stores and saves the result, fills the held views
 * and calls notifyDataSetChanged so rows are bound again. Friend portraits come from
 * MapUsersChatLists, and group portraits and nicknames from the group's member map. Subclasses
 * finish every row through initial, which getView calls last.
 */
package brideno;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitenia.R;
import com.quateria.message.ChatGpMember;
import com.quateria.message.ChatGroups;
import com.quateria.message.ChatGroupsObj;
import com.quateria.message.ChatMessage;
import com.quateria.message.LoadAnonymousFriendData;
import com.quateria.message.LocalUsersLoginInfo;
import com.quateria.message.User2Friends;
import com.quateria.message.UsersChatLists;
import com.message.theme.GIFView;
import com.message.theme.LeftTextBgCanvas;
import com.message.theme.RightTextBgCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Abstract because the subclass finishes each row through initial. The message list, the user map,
 * the group list and the group map are held by reference and changed in place by add, remove and
 * the fetch callbacks, so the caller sees those changes in its own objects.
 */
public abstract class AdapterMessage extends BaseAdapter {
	LayoutInflater inflater;
	final int VIEW_TYPE = 3;
	LinearLayout linearLayout = null;
	/**
	 * Its length is reported as the view type count. getItemViewType is not overridden, so
	 * BaseAdapter gives every row type 0 and all rows share one recycling pool. That is why each
	 * bind must set the visibility of every bubble view. ListView requires this count to be at
	 * least 1.
	 */
	private int[] Layouts;
	/**
	 * Backing list, held by reference. add and remove change the caller's list, and every position
	 * in this class is an index into it.
	 */
	private ArrayList<ChatMessage> lists;
	private Context context;
	private ImageLoading ImgLoader;
	/**
	 * The signed-in user. A message whose sender equals getUid() is drawn on the sent side; any
	 * other sender puts it on the received side. The user's own portrait is also taken from here.
	 */
	private LocalUsersLoginInfo MyUserInfo = null;
	/**
	 * Start of the current day, computed once when the adapter is built. A message dated before it
	 * shows the full date form, and one on or after it shows only the clock time. The boundary
	 * stays fixed for as long as this adapter exists.
	 */
	private Date TODAY = DateUtil.str2Date(DateUtil.getDataTimeDayBegin());
	/**
	 * Kept in step with MapChatGroups: a fetched group is put into both, and both are then saved
	 * together through ChatGroupsObj.
	 */
	private ArrayList<ChatGroups> ChatGroupsLists;
	/**
	 * Keyed by the receiver of a group message, which is the group id. Each group's getMapGpMember
	 * map is keyed by the sender's user id and holds ChatGpMember entries.
	 */
	private HashMap<String, ChatGroups> MapChatGroups;
	/**
	 * Lets the anonymous fetch callbacks reach the adapter to refresh it, because inside those
	 * callbacks this names the callback object and not the adapter.
	 */
	private AdapterMessage AdapterSelf = null;
	/**
	 * True while a group fetch is running. At most one group fetch is started at a time across all
	 * rows. The group callback clears the flag as its first step.
	 */
	private Boolean _isLoadingGroup = false;
	private Boolean _isLoadingMember = false;
	/**
	 * Senders whose member fetch has been started. A sender is added just before its fetch starts
	 * and is never removed in this class, so each sender is fetched at most once for the life of
	 * the adapter.
	 */
	private ArrayList<String> NewGpMembers = new ArrayList<String>();
	/**
	 * Friend chat data, keyed by the text USER followed by the user id. getView reads a friend's
	 * portrait name from it.
	 */
	private HashMap<String, UsersChatLists> MapUsersChatLists;
	/**
	 * Stream on the certificate asset. It is opened again each time a group or member fetch
	 * starts, and that stream is handed to that fetch.
	 */
	private InputStream crt_in;

	/**
	 * Stores every argument by reference and copies nothing. The list and map arguments are the
	 * same objects the fetch callbacks later add to.
	 */
	public AdapterMessage(Context context, ArrayList<ChatMessage> lists,
			HashMap<String, UsersChatLists> MapUsersChatLists,
			ArrayList<ChatGroups> ChatGroupsLists,
			HashMap<String, ChatGroups> MapChatGroups, int[] Layouts,
			LocalUsersLoginInfo MyUserInfo) {
		AdapterSelf = this;
		this.lists = lists;
		this.MapUsersChatLists = MapUsersChatLists;
		this.ChatGroupsLists = ChatGroupsLists;
		this.MapChatGroups = MapChatGroups;
		this.Layouts = Layouts;
		this.context = context;
		this.MyUserInfo = MyUserInfo;
		// One shared loader for portraits, still pictures and video covers. GIF loads create their
		// own ImageLoading for each call.
		ImgLoader = new ImageLoading(context) {
		};
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Appends to the shared list and tells the list view its data changed, so the new message is
	 * bound on the next layout.
	 */
	public void add(ChatMessage item) {
		lists.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Removes by index. An index outside the list throws IndexOutOfBoundsException, as
	 * ArrayList.remove does, and the refresh is then skipped.
	 */
	public void remove(int position) {
		lists.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Must only be called while the list holds at least one message. On an empty list getCount
	 * returns 0, so this calls remove(-1), which throws.
	 */
	public void removeLast() {
		remove(getCount() - 1);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows until a list is supplied. A
		// non-empty list reports its own size.
		if (lists != null && lists.size() > 0)
			return lists.size();
		else
			return 0;
	}

	@Override
	public ChatMessage getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is the position itself, so a row's id changes when messages are added or removed
		// before it.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return Layouts.length;
	}

	/**
	 * Binds one row by one of three paths. A group message whose group or sender is missing from
	 * MapChatGroups starts a fetch and leaves the drawing to the fetch callback. If a fetch for it
	 * is already running, the row is returned with whatever its views held. Any other message is
	 * bound at once from the maps. For example, a utype 2 message whose receiver has no group
	 * entry takes the first path, and a utype 1 message always takes the direct path. initial runs
	 * last on every path.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A utype of 1 marks a friend chat and 2 a group chat in the branches below. Other values
		// get only the default portrait and no time label.
		final int chatType = lists.get(position).getUtype();
		String uname = "";
		// 群组聊天：取发送者的组内昵称
		if (chatType == 2) {
			// Uname stays empty unless both the group and the sender's member entry exist. A group
			// message from an unknown sender therefore shows its time with no name, even after the
			// fetch callback runs, because the callback uses the copy made here.
			if (MapChatGroups.get(lists.get(position).getReceiver()) != null) {
				if (MapChatGroups.get(lists.get(position).getReceiver())
						.getMapGpMember()
						.get(lists.get(position).getSender()) != null) {

					uname = ((ChatGpMember) MapChatGroups
							.get(lists.get(position).getReceiver())
							.getMapGpMember()
							.get(lists.get(position).getSender())).getUname();
				}
			}

			// Nicknames are cut to their first 15 characters. A 20-character nickname shows
			// characters 0 to 14, and a name of 15 or fewer characters is kept whole.
			if (uname.length() > 15)
				uname = uname.substring(0, 15);
		}
		// Final copy so the anonymous callbacks can read the nickname. It holds the value found at
		// bind time, before any fetch adds the member.
		final String Uname = uname;
		QuateRiaViewHolder holder;

		// New rows inflate messagelayout and cache every child view in a QuateRiaViewHolder stored as
		// the tag. Recycled rows take the holder back from the tag instead of calling findViewById
		// again.
		if (convertView == null) {
			holder = new QuateRiaViewHolder();
			convertView = LayoutInflater
					.from(context)
					.inflate(R.layout.messagelayout, parent, false);

			// 图片消息
			holder.imagesendQuateRiaPictureIV = ((ImageView) convertView
					.findViewById(R.id.imagesendQuateRiaPictureIV));
			holder.imagerecvQuateRiaPictureIV = ((ImageView) convertView
					.findViewById(R.id.imagerecvQuateRiaPictureIV));
			holder.videosendQuateRiaPictureIV = ((ImageView) convertView
					.findViewById(R.id.videosendQuateRiaPictureIV));
			holder.videorecvQuateRiaPictureIV = ((ImageView) convertView
					.findViewById(R.id.videorecvQuateRiaPictureIV));
			holder.imagesendPortrait = ((ImageView) convertView
					.findViewById(R.id.imagesendPortrait));
			holder.imagerecvPortrait = ((ImageView) convertView
					.findViewById(R.id.imagerecvPortrait));
			holder.audiosendisreadPoint = ((ImageView) convertView
					.findViewById(R.id.audiosendisreadPoint));
			
			holder.audiorecvisreadPoint = ((ImageView) convertView
					.findViewById(R.id.audiorecvisreadPoint));
			
			// The expression views are GIFViews, so both picture messages that name a GIF file and
			// expression messages draw into them.
			holder.expsendQuateRiaPictureIV = ((GIFView) convertView
					.findViewById(R.id.expsendQuateRiaPictureIV));
			holder.exprecvQuateRiaPictureIV = ((GIFView) convertView
					.findViewById(R.id.exprecvQuateRiaPictureIV));
			holder.imagesendmessagedatetime = ((TextView) convertView
					.findViewById(R.id.imagesendmessagedatetime));
			holder.imagerecvmessagedatetime = ((TextView) convertView
					.findViewById(R.id.imagerecvmessagedatetime));
			// 文字消息
			holder.textsendMessageTv = ((TextView) convertView
					.findViewById(R.id.textsendMessageTv));

			holder.textrecvMessageTv = ((TextView) convertView
					.findViewById(R.id.textrecvMessageTv));
			// 聲音消息
			holder.audiosendvoicetime = ((TextView) convertView
					.findViewById(R.id.audiosendvoicetime));
			holder.audiorecvvoicetime = ((TextView) convertView
					.findViewById(R.id.audiorecvvoicetime));
			// 視頻消息
			holder.videosendvsize_seconds = ((TextView) convertView
					.findViewById(R.id.videosendvsize_seconds));
			holder.videorecvvsize_seconds = ((TextView) convertView
					.findViewById(R.id.videorecvvsize_seconds));

			// messagesend and messagerecv are the two side containers, and each bind makes exactly
			// one of them visible.
			holder.messagesend = ((LinearLayout) convertView
					.findViewById(R.id.messagesend));
			holder.messagerecv = ((LinearLayout) convertView
					.findViewById(R.id.messagerecv));
			holder.audiosendplayvoice = ((LinearLayout) convertView
					.findViewById(R.id.audiosendplayvoice));
			holder.audiorecvplayvoice = ((LinearLayout) convertView
					.findViewById(R.id.audiorecvplayvoice));
			// audiosendplayVoice, with a capital V, is the container that is made visible or gone.
			// audiosendplayvoice, found above, is the bubble whose width follows the clip length.
			// The receive side pairs its two views the same way, so the two names must not be
			// swapped.
			holder.audiosendplayVoice = ((LinearLayout) convertView
					.findViewById(R.id.audiosendplayVoice));
			holder.audiorecvplayVoice = ((LinearLayout) convertView
					.findViewById(R.id.audiorecvplayVoice));
			holder.videosend = ((RelativeLayout) convertView
					.findViewById(R.id.videosend));
			holder.videorecv = ((RelativeLayout) convertView
					.findViewById(R.id.videorecv));

			// The holder is stored as the view's tag so that the else branch can take it back when
			// this row view is recycled.
			convertView.setTag(holder);
		} else {
			// A recycled row still shows the previous message's pictures. Resetting them to stub
			// images keeps stale pictures off screen while this message's loads are still running.
			holder = (QuateRiaViewHolder) convertView.getTag();
			holder.imagesendQuateRiaPictureIV
					.setImageResource(R.drawable.quateria_image_stub_right);
			holder.imagerecvQuateRiaPictureIV
					.setImageResource(R.drawable.quateria_image_stub_right);
			holder.videosendQuateRiaPictureIV
					.setImageResource(R.drawable.quateria_image_stub_right);
			holder.videorecvQuateRiaPictureIV
					.setImageResource(R.drawable.quateria_image_stub_right);
			holder.expsendQuateRiaPictureIV
					.setImageResource(R.drawable.quateria_image_stub_right);
			holder.exprecvQuateRiaPictureIV
					.setImageResource(R.drawable.quateria_image_stub_right);
			// Portraits go back to the default user picture, so a recycled row never briefly shows
			// another sender's face.
			holder.imagesendPortrait
					.setImageResource(R.drawable.user_potrait);
			holder.imagerecvPortrait
					.setImageResource(R.drawable.user_potrait);
			// requestLayout asks for a new measure pass, since the stub may differ in size from
			// the picture it replaced. Without it the view could keep the old picture's bounds.
			holder.imagesendQuateRiaPictureIV.requestLayout();
			holder.imagerecvQuateRiaPictureIV.requestLayout();
			holder.videosendQuateRiaPictureIV.requestLayout();
			holder.videorecvQuateRiaPictureIV.requestLayout();
			holder.expsendQuateRiaPictureIV.requestLayout();
			holder.exprecvQuateRiaPictureIV.requestLayout();
		}

		try {
			// The certificate asset is opened only when a group or member fetch starts and handed
			// to LoadAnonymousFriendData for that fetch. If it cannot be opened, the
			// IOException is caught at the end of the method, and the row keeps whatever views it
			// was inflated or recycled with.

			// 如果群成员不存在，刷新向服务端再加载一次。
			if ((lists.get(position).getUtype() == 2 && MapChatGroups.get(lists
					.get(position).getReceiver()) == null)
					|| (lists.get(position).getUtype() == 2 && MapChatGroups
							.get(lists.get(position).getReceiver())
							.getMapGpMember()
							.get(lists.get(position).getSender()) == null)) {
				// The outer test passes when the group is absent, or when the group exists but
				// does not list the sender. This inner test picks the group fetch for the first
				// case. The else branch below handles a known group with an unknown sender.
				if (MapChatGroups.get(lists.get(position).getReceiver()) == null) {
					String FriendId = lists.get(position).getSender();
					String GroupId = lists.get(position).getReceiver();
					final int MsgType = lists.get(position).getMsgType();
					final int listpos = position;
					String userId = MyUserInfo.getUid();
					// Passed as an int, which selects the group form of the
					// LoadAnonymousFriendData constructor. The member fetch below passes a boolean
					// instead.
					int IS_GROUP = 1;
					// While a group fetch runs, any other row that needs a group only logs and is
					// returned unchanged. It is bound again on the refresh the running callback
					// triggers, and that bind either finds its group or starts the next fetch.
					if (!_isLoadingGroup) {
						// The stream is opened before the flag is set. If the open throws, the
						// flag stays false and a later bind can try again.
						crt_in = context.getAssets().open("mitenia.crt");
						_isLoadingGroup = true;
						// Final alias of this row's holder for the callback, which writes into
						// these views when it runs. By then the same row view may have been
						// rebound.
						final QuateRiaViewHolder holderCopy = holder;
						// Of the five callback overloads in this fetch, only the one taking a
						// ChatGroups has a body; the other four are empty.
						new LoadAnonymousFriendData(GroupId, FriendId, null,
								IS_GROUP, crt_in) {
							@Override
							protected void onLoadFriendDataComplete(
									String GroupId, String FriendId,
									ChatGroups chatGroup,
									UsersChatLists usersChatLists,
									ChatMessage chatMessage) {
								// Cleared first so the next group fetch can start once this one
								// has returned.
								_isLoadingGroup = false;
								System.out
										.println("$$$$$$$$$$$$$$$$$$ 【【【%%群组聊天 把组成员被删除%】】】 AdapterMessage 群组聊天 把组成员及组信息添加到列表里"
												+ GroupId
												+ "<==>"
												+ FriendId
												+ "   $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
								// The group is put into the map and the list, and then both are
								// saved through ChatGroupsObj. Later binds then find the group in
								// memory, and the saved data holds it too.
								MapChatGroups.put(GroupId, chatGroup);
								ChatGroupsLists.add(chatGroup);
								new ChatGroupsObj(ChatGroupsLists,
										MapChatGroups, userId, null)
										.getXmlfetch()
										.domSaveFlushToXmlDataFileByMap(true);

								// Default portrait. It is replaced only when the fetched group
								// lists this sender and the member's portrait is neither empty nor
								// the text null.
								String GPPotraitURL = "http://icons.chatapp.example/user_potrait.png";
								// The member check handles a fetched group that does not list this
								// sender; in that case the default portrait stays.
								if (MapChatGroups.get(lists.get(listpos)
										.getReceiver()).getMapGpMember()
										.get(lists.get(listpos).getSender()) != null
										&& !((ChatGpMember) MapChatGroups.get(
												lists.get(listpos).getReceiver())
												.getMapGpMember()
												.get(lists.get(listpos)
														.getSender()))
												.getPotrait().equals("")
										&& !((ChatGpMember) MapChatGroups.get(
												lists.get(listpos).getReceiver())
												.getMapGpMember()
												.get(lists.get(listpos)
														.getSender()))
												.getPotrait().equals("null"))
									GPPotraitURL = "http://icons.chatapp.example/"
											+ ((ChatGpMember) MapChatGroups.get(
													lists.get(listpos).getReceiver())
													.getMapGpMember()
													.get(lists.get(listpos)
															.getSender()))
													.getPotrait();

								// MsgType and listpos were captured when the fetch started. Every
								// message field below is read from lists at listpos at the time
								// the callback runs.
								switch (MsgType) {
								// Text message. Each side sets the visibility of every container
								// and bubble view, because a recycled holder keeps whatever
								// visibility the last message left.
								case 1:
									// 文字消息。
									ImageView potrait;
									TextView dtime;
									TextView TxtMessage;
									if (!lists.get(listpos).getSender()
											.equals(MyUserInfo.getUid())) {
										holderCopy.messagerecv
												.setVisibility(View.VISIBLE); // View.VISIBLE=0
										holderCopy.messagesend
												.setVisibility(View.GONE); // View.GONE=8

										holderCopy.textrecvMessageTv
												.setVisibility(View.VISIBLE);
										holderCopy.textsendMessageTv
												.setVisibility(View.GONE);

										holderCopy.imagerecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.imagesendQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.videorecv
												.setVisibility(View.GONE);
										holderCopy.videosend
												.setVisibility(View.GONE);
										holderCopy.audiorecvplayVoice
												.setVisibility(View.GONE);
										holderCopy.audiosendplayVoice
												.setVisibility(View.GONE);

										holderCopy.exprecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.expsendQuateRiaPictureIV
												.setVisibility(View.GONE);

										// The received side uses the left-hand time label,
										// portrait and text view, and the sent branch below uses
										// the right-hand ones.
										dtime = holderCopy.imagerecvmessagedatetime;
										potrait = holderCopy.imagerecvPortrait;
										TxtMessage = holderCopy.textrecvMessageTv;

										// A new bubble background is set on each bind: received
										// text gets the left-side background and sent text the
										// right-side one.
										TxtMessage
												.setBackground(new LeftTextBgCanvas());
										ImgLoader.ishaveimage(potrait,
												GPPotraitURL, 0, 0, 1, 1);
									} else {
										holderCopy.messagerecv
												.setVisibility(View.GONE);
										holderCopy.messagesend
												.setVisibility(View.VISIBLE);

										holderCopy.textrecvMessageTv
												.setVisibility(View.GONE);
										holderCopy.textsendMessageTv
												.setVisibility(View.VISIBLE);

										holderCopy.imagerecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.imagesendQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.videorecv
												.setVisibility(View.GONE);
										holderCopy.videosend
												.setVisibility(View.GONE);
										holderCopy.audiorecvplayVoice
												.setVisibility(View.GONE);
										holderCopy.audiosendplayVoice
												.setVisibility(View.GONE);
										holderCopy.exprecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.expsendQuateRiaPictureIV
												.setVisibility(View.GONE);
										dtime = holderCopy.imagesendmessagedatetime;
										potrait = holderCopy.imagesendPortrait;
										TxtMessage = holderCopy.textsendMessageTv;
										TxtMessage
												.setBackground(new RightTextBgCanvas());
										ImgLoader.ishaveimage(potrait,
												GPPotraitURL, 0, 0, 1, 1);
									}

									// A message dated before the start of today shows the full
									// date form; otherwise it shows only the time. The nickname
									// comes before the time for received messages and after it for
									// sent ones, on the outer side of each bubble.
									if (DateUtil
											.str2Date(
													lists.get(listpos)
															.getDatetime())
											.before(TODAY)) {

										if (!lists.get(listpos).getSender()
												.equals(MyUserInfo.getUid())) {
											dtime.setText(Uname
													+ "  "
													+ DateTime
															.FormateDate2ChinaStyle(
																	lists.get(
																			listpos)
																			.getDatetime(),
																	false));
										} else {
											dtime.setText(DateTime
													.FormateDate2ChinaStyle(
															lists.get(listpos)
																	.getDatetime(),
															false)
													+ "  " + Uname);
										}

									} else {

										if (!lists.get(listpos).getSender()
												.equals(MyUserInfo.getUid())) {
											dtime.setText(Uname
													+ "  "
													+ DateUtil
															.date2JustTimeStr(DateUtil
																	.str2Date(lists
																			.get(listpos)
																			.getDatetime())));
										} else {
											dtime.setText(DateUtil
													.date2JustTimeStr(DateUtil
															.str2Date(lists
																	.get(listpos)
																	.getDatetime()))
													+ "  " + Uname);
										}
									}

									TxtMessage.setText(lists.get(listpos)
											.getContent());

									break;

								// Picture message. The still ImageView is shown first and swapped
								// for the GIFView when the content names a GIF file.
								case 2:
									// 图片消息
									GIFView gifView;
									ImageView PicImageview;
									if (!lists.get(listpos).getSender()
											.equals(MyUserInfo.getUid())) {
										holderCopy.messagerecv
												.setVisibility(View.VISIBLE); // View.VISIBLE=0
										holderCopy.messagesend
												.setVisibility(View.GONE); // View.GONE=8

										holderCopy.textrecvMessageTv
												.setVisibility(View.GONE);
										holderCopy.textsendMessageTv
												.setVisibility(View.GONE);

										holderCopy.imagerecvQuateRiaPictureIV
												.setVisibility(View.VISIBLE);
										holderCopy.imagesendQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.videorecv
												.setVisibility(View.GONE);
										holderCopy.videosend
												.setVisibility(View.GONE);

										holderCopy.audiorecvplayVoice
												.setVisibility(View.GONE);
										holderCopy.audiosendplayVoice
												.setVisibility(View.GONE);

										holderCopy.exprecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.expsendQuateRiaPictureIV
												.setVisibility(View.GONE);

										// For content pic.gif the still view is hidden and the
										// GIFView is shown. For pic.jpg the still view stays
										// visible and the GIFView stays gone.
										if (isGifName(lists.get(listpos).getContent())) {
											holderCopy.imagerecvQuateRiaPictureIV
													.setVisibility(View.GONE);
											holderCopy.exprecvQuateRiaPictureIV
													.setVisibility(View.VISIBLE);
										}

										// Both the GIFView and the still view are chosen even
										// though only one of them is visible. The loading step
										// below picks which one receives the picture.
										gifView = holderCopy.exprecvQuateRiaPictureIV;
										dtime = holderCopy.imagerecvmessagedatetime;
										potrait = holderCopy.imagerecvPortrait;

										PicImageview = holderCopy.imagerecvQuateRiaPictureIV;
										ImgLoader.ishaveimage(potrait,
												GPPotraitURL, 0, 0, 1, 1);
									} else {

										holderCopy.messagerecv
												.setVisibility(View.GONE);
										holderCopy.messagesend
												.setVisibility(View.VISIBLE);

										holderCopy.textrecvMessageTv
												.setVisibility(View.GONE);
										holderCopy.textsendMessageTv
												.setVisibility(View.GONE);

										holderCopy.imagerecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.imagesendQuateRiaPictureIV
												.setVisibility(View.VISIBLE);
										holderCopy.videorecv
												.setVisibility(View.GONE);
										holderCopy.videosend
												.setVisibility(View.GONE);

										holderCopy.audiorecvplayVoice
												.setVisibility(View.GONE);
										holderCopy.audiosendplayVoice
												.setVisibility(View.GONE);

										holderCopy.exprecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.expsendQuateRiaPictureIV
												.setVisibility(View.GONE);

										if (isGifName(lists.get(listpos).getContent())) {
											holderCopy.imagesendQuateRiaPictureIV
													.setVisibility(View.GONE);
											holderCopy.expsendQuateRiaPictureIV
													.setVisibility(View.VISIBLE);
										}

										gifView = holderCopy.expsendQuateRiaPictureIV;

										dtime = holderCopy.imagesendmessagedatetime;
										potrait = holderCopy.imagesendPortrait;

										PicImageview = holderCopy.imagesendQuateRiaPictureIV;
										ImgLoader.ishaveimage(potrait,
												GPPotraitURL, 0, 0, 1, 1);
									}
									// The GIFView is switched to a software layer before any
									// content is loaded into it.
									gifView.setLayerType(View.LAYER_TYPE_SOFTWARE,
											null);
									// Empty content loads the error icon into the still view. A
									// GIF name loads through a fresh ImageLoading into the
									// GIFView. Any other name loads into the still view. The
									// content is used as a file name appended to the image host.
									if (!lists.get(listpos).getContent()
											.equals("")) {
										if (isGifName(lists.get(listpos).getContent())) {
											ImageLoading ImgGIF = new ImageLoading(
													context);
											ImgGIF.ishavegif(
													gifView,
													"http://images.chatapp.example/"
															+ lists.get(
																	listpos)
																	.getContent());
										} else {
											ImgLoader
													.ishaveimage(
															PicImageview,
															"http://images.chatapp.example/"
																	+ lists.get(
																			listpos)
																			.getContent(),
															420,
															0,
															2,
															0);
										}
									} else {
										ImgLoader.ishaveimage(
												PicImageview,
												"http://icons.chatapp.example/icon_error.png",
												420,
												0,
												2,
												0);
									}

									if (DateUtil
											.str2Date(
													lists.get(listpos)
															.getDatetime())
											.before(TODAY)) {
										if (!lists.get(listpos).getSender()
												.equals(MyUserInfo.getUid())) {
											dtime.setText(Uname
													+ "  "
													+ DateTime
															.FormateDate2ChinaStyle(
																	lists.get(
																			listpos)
																			.getDatetime(),
																	false));
										} else {
											dtime.setText(DateTime
													.FormateDate2ChinaStyle(
															lists.get(listpos)
																	.getDatetime(),
															false)
													+ "  " + Uname);
										}
									} else {
										if (!lists.get(listpos).getSender()
												.equals(MyUserInfo.getUid())) {
											dtime.setText(Uname
													+ "  "
													+ DateUtil
															.date2JustTimeStr(DateUtil
																	.str2Date(lists
																			.get(listpos)
																			.getDatetime())));
										} else {
											dtime.setText(DateUtil
													.date2JustTimeStr(DateUtil
															.str2Date(lists
																	.get(listpos)
																	.getDatetime()))
													+ "  " + Uname);
										}
									}

									break;

								// Voice message. The content holds the voice file and its length
								// in seconds, and the bubble width follows that length.
								case 3:
									// 语音消息
									int twidth;
									TextView voicetime;
									LinearLayout vlayout;
									// 设置消息是否已被阅读。
									ImageView isreadPoint;
									if (!lists.get(listpos).getSender()
											.equals(MyUserInfo.getUid())) {
										holderCopy.messagerecv
												.setVisibility(View.VISIBLE); // View.VISIBLE=0
										holderCopy.messagesend
												.setVisibility(View.GONE); // View.GONE=8

										holderCopy.textrecvMessageTv
												.setVisibility(View.GONE);
										holderCopy.textsendMessageTv
												.setVisibility(View.GONE);

										holderCopy.imagerecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.imagesendQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.videorecv
												.setVisibility(View.GONE);
										holderCopy.videosend
												.setVisibility(View.GONE);
										holderCopy.audiorecvplayVoice
												.setVisibility(View.VISIBLE);

										holderCopy.audiosendplayVoice
												.setVisibility(View.GONE);

										holderCopy.exprecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.expsendQuateRiaPictureIV
												.setVisibility(View.GONE);

										// The receive-side read marker, time label and sized
										// bubble are chosen here, and the send side takes its own
										// set below.
										dtime = holderCopy.imagerecvmessagedatetime;
										potrait = holderCopy.imagerecvPortrait;
										voicetime = holderCopy.audiorecvvoicetime;
										vlayout = holderCopy.audiorecvplayvoice;
										isreadPoint = holderCopy.audiorecvisreadPoint;

										ImgLoader.ishaveimage(potrait,
												GPPotraitURL, 0, 0, 1, 1);
									} else {
										holderCopy.messagerecv
												.setVisibility(View.GONE);
										holderCopy.messagesend
												.setVisibility(View.VISIBLE);

										holderCopy.textrecvMessageTv
												.setVisibility(View.GONE);
										holderCopy.textsendMessageTv
												.setVisibility(View.GONE);

										holderCopy.imagerecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.imagesendQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.videorecv
												.setVisibility(View.GONE);
										holderCopy.videosend
												.setVisibility(View.GONE);
										holderCopy.audiorecvplayVoice
												.setVisibility(View.GONE);
										holderCopy.audiosendplayVoice
												.setVisibility(View.VISIBLE);
										holderCopy.exprecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.expsendQuateRiaPictureIV
												.setVisibility(View.GONE);

										dtime = holderCopy.imagesendmessagedatetime;
										potrait = holderCopy.imagesendPortrait;
										isreadPoint = holderCopy.audiosendisreadPoint;
										voicetime = holderCopy.audiosendvoicetime;
										vlayout = holderCopy.audiosendplayvoice;

										ImgLoader.ishaveimage(potrait,
												GPPotraitURL, 0, 0, 1, 1);
									}

									// 格式: 语音文件;秒数
									final String[] Afilearr = lists
											.get(listpos).getContent()
											.split(";");
									// fieldAt and secondsField keep short or bad content from
									// throwing. v.amr gives a seconds value of 0, v.amr;7 gives 7,
									// and v.amr;x gives 0.
									String voiceFile = fieldAt(Afilearr, 0);
									String Aseconds = secondsField(Afilearr);

									if (DateUtil
											.str2Date(
													lists.get(listpos)
															.getDatetime())
											.before(TODAY)) {
										if (!lists.get(listpos).getSender()
												.equals(MyUserInfo.getUid())) {
											dtime.setText(Uname
													+ "  "
													+ DateTime
															.FormateDate2ChinaStyle(
																	lists.get(
																			listpos)
																			.getDatetime(),
																	false));
										} else {
											dtime.setText(DateTime
													.FormateDate2ChinaStyle(
															lists.get(listpos)
																	.getDatetime(),
															false)
													+ "  " + Uname);
										}
									} else {
										if (!lists.get(listpos).getSender()
												.equals(MyUserInfo.getUid())) {
											dtime.setText(Uname
													+ "  "
													+ DateUtil
															.date2JustTimeStr(DateUtil
																	.str2Date(lists
																			.get(listpos)
																			.getDatetime())));
										} else {
											dtime.setText(DateUtil
													.date2JustTimeStr(DateUtil
															.str2Date(lists
																	.get(listpos)
																	.getDatetime()))
													+ "  " + Uname);
										}
									}

									// The seconds mark sits after the number on the received side
									// and before it on the sent side, mirroring the bubble's
									// direction.
									if (!lists.get(listpos).getSender()
											.equals(MyUserInfo.getUid())) {
										voicetime.setText(Aseconds + "''");
									} else {
										voicetime.setText("''" + Aseconds);
									}

									// 背景显示宽度由语音时间控制
									twidth = Integer.parseInt(Aseconds);
									// secondsField already checked that the value parses, so the
									// parse above cannot throw. Width in pixels: 2 seconds gives 2
									// × 80 = 160, 5 gives 5 × 50 = 250, 12 gives the cap of 400,
									// and 0 gives 0.
									if (twidth <= 2)
										twidth = twidth * 80;
									else if (twidth < 10)
										twidth = twidth * 50;
									else if (twidth >= 10)
										twidth = 400;
									// New LinearLayout params replace the bubble's params on each
									// bind, with the width computed above and a height that wraps
									// the content.
									vlayout.setLayoutParams(new LinearLayout.LayoutParams(
											twidth, LinearLayout.LayoutParams.WRAP_CONTENT));

									// 设置消息是否读取
									if (lists.get(listpos).getIsRead() == 1)
										isreadPoint.setVisibility(View.VISIBLE);
									else
										isreadPoint.setVisibility(View.GONE);

									break;
								// Video message. Fields are cover, video, size in KB and a fourth
								// field. Missing fields become empty strings through fieldAt, so
								// content of just cover.jpg shows no number before KB.
								case 4:
									// 视频消息，格式: 封面;视频;大小KB;其他
									String UrlFiles = lists.get(listpos)
											.getContent();

									String[] filearr = UrlFiles.split(";");

									// 视频封面
									String coverName = "http://video.chatapp.example/"
											+ fieldAt(filearr, 0);
									String videoUrl = "http://video.chatapp.example/"
											+ fieldAt(filearr, 1);
									String vsize = fieldAt(filearr, 2);
									String videoExtra = fieldAt(filearr, 3);
									TextView vsize_seconds;

									if (!lists.get(listpos).getSender()
											.equals(MyUserInfo.getUid())) {
										holderCopy.messagerecv
												.setVisibility(View.VISIBLE); // View.VISIBLE=0
										holderCopy.messagesend
												.setVisibility(View.GONE); // View.GONE=8

										holderCopy.textrecvMessageTv
												.setVisibility(View.GONE);
										holderCopy.textsendMessageTv
												.setVisibility(View.GONE);

										holderCopy.imagerecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.imagesendQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.videorecv
												.setVisibility(View.VISIBLE);
										holderCopy.videosend
												.setVisibility(View.GONE);
										holderCopy.audiorecvplayVoice
												.setVisibility(View.GONE);
										holderCopy.audiosendplayVoice
												.setVisibility(View.GONE);
										holderCopy.exprecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.expsendQuateRiaPictureIV
												.setVisibility(View.GONE);

										// On the received side the cover goes into the receive
										// video view and the size into its label. The send side
										// uses its own pair.
										dtime = holderCopy.imagerecvmessagedatetime;
										potrait = holderCopy.imagerecvPortrait;
										PicImageview = holderCopy.videorecvQuateRiaPictureIV;
										vsize_seconds = holderCopy.videorecvvsize_seconds;
										ImgLoader.ishaveimage(potrait,
												GPPotraitURL, 0, 0, 1, 1);
									} else {

										holderCopy.messagerecv
												.setVisibility(View.GONE);
										holderCopy.messagesend
												.setVisibility(View.VISIBLE);

										holderCopy.textrecvMessageTv
												.setVisibility(View.GONE);
										holderCopy.textsendMessageTv
												.setVisibility(View.GONE);

										holderCopy.imagerecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.imagesendQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.videorecv
												.setVisibility(View.GONE);
										holderCopy.videosend
												.setVisibility(View.VISIBLE);
										holderCopy.audiorecvplayVoice
												.setVisibility(View.GONE);
										holderCopy.audiosendplayVoice
												.setVisibility(View.GONE);

										holderCopy.exprecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.expsendQuateRiaPictureIV
												.setVisibility(View.GONE);

										dtime = holderCopy.imagesendmessagedatetime;
										potrait = holderCopy.imagesendPortrait;
										PicImageview = holderCopy.videosendQuateRiaPictureIV;
										vsize_seconds = holderCopy.videosendvsize_seconds;

										// Every path into this callback requires utype 2, and
										// chatType holds that same utype, so this portrait load
										// always runs here.
										if (chatType == 2) {
											ImgLoader.ishaveimage(potrait,
													GPPotraitURL, 0, 0, 1, 1);
										}
									}

									// The size label is built from the third field. The cover is
									// then loaded into the chosen video view with its own loader
									// arguments.
									vsize_seconds.setText("大小：" + vsize + "KB");
									ImgLoader.ishaveimage(PicImageview,
											coverName, 420, 0, 2, 2);

									if (DateUtil
											.str2Date(
													lists.get(listpos)
															.getDatetime())
											.before(TODAY)) {
										if (!lists.get(listpos).getSender()
												.equals(MyUserInfo.getUid())) {
											dtime.setText(Uname
													+ "  "
													+ DateTime
															.FormateDate2ChinaStyle(
																	lists.get(
																			listpos)
																			.getDatetime(),
																	false));
										} else {
											dtime.setText(DateTime
													.FormateDate2ChinaStyle(
															lists.get(listpos)
																	.getDatetime(),
															false)
													+ "  " + Uname);
										}
									} else {
										if (!lists.get(listpos).getSender()
												.equals(MyUserInfo.getUid())) {
											dtime.setText(Uname
													+ "  "
													+ DateUtil
															.date2JustTimeStr(DateUtil
																	.str2Date(lists
																			.get(listpos)
																			.getDatetime())));
										} else {
											dtime.setText(DateUtil
													.date2JustTimeStr(DateUtil
															.str2Date(lists
																	.get(listpos)
																	.getDatetime()))
													+ "  " + Uname);
										}

									}

									break;

								// Expression message. Only the GIFView, time label and portrait of
								// the chosen side are used; the still picture views stay gone.
								case 7:
									// 表情消息
									final GIFView gifView1;
									ImageView potrait1;
									final TextView dtime1;
									QuateRiaViewHolder holder1;
									holder1 = holderCopy;
									if (!lists.get(listpos).getSender()
											.equals(MyUserInfo.getUid())) {
										holder1.messagerecv
												.setVisibility(View.VISIBLE); // View.VISIBLE=0
										holder1.messagesend
												.setVisibility(View.GONE); // View.GONE=8

										holder1.textrecvMessageTv
												.setVisibility(View.GONE);
										holder1.textsendMessageTv
												.setVisibility(View.GONE);

										holder1.imagerecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holder1.imagesendQuateRiaPictureIV
												.setVisibility(View.GONE);
										holder1.videorecv
												.setVisibility(View.GONE);
										holder1.videosend
												.setVisibility(View.GONE);
										holder1.audiorecvplayVoice
												.setVisibility(View.GONE);
										holder1.audiosendplayVoice
												.setVisibility(View.GONE);

										holder1.exprecvQuateRiaPictureIV
												.setVisibility(View.VISIBLE);
										holder1.expsendQuateRiaPictureIV
												.setVisibility(View.GONE);

										// holder1 names the same holder object as holderCopy, so
										// the changes made through it land in the same row views.
										dtime1 = holder1.imagerecvmessagedatetime;
										potrait1 = holder1.imagerecvPortrait;

										gifView1 = holder1.exprecvQuateRiaPictureIV;
										ImgLoader.ishaveimage(potrait1,
												GPPotraitURL, 0, 0, 1, 1);
									} else {
										holder1.messagerecv
												.setVisibility(View.GONE);
										holder1.messagesend
												.setVisibility(View.VISIBLE);

										holder1.textrecvMessageTv
												.setVisibility(View.GONE);
										holder1.textsendMessageTv
												.setVisibility(View.GONE);

										holder1.imagerecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holder1.imagesendQuateRiaPictureIV
												.setVisibility(View.GONE);
										holder1.videorecv
												.setVisibility(View.GONE);
										holder1.videosend
												.setVisibility(View.GONE);
										holder1.audiorecvplayVoice
												.setVisibility(View.GONE);
										holder1.audiosendplayVoice
												.setVisibility(View.GONE);

										holder1.exprecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holder1.expsendQuateRiaPictureIV
												.setVisibility(View.VISIBLE);

										dtime1 = holder1.imagesendmessagedatetime;
										potrait1 = holder1.imagesendPortrait;
										gifView1 = holder1.expsendQuateRiaPictureIV;
										ImgLoader.ishaveimage(potrait1,
												GPPotraitURL, 0, 0, 1, 1);
									}
									if (DateUtil
											.str2Date(
													lists.get(listpos)
															.getDatetime())
											.before(TODAY)) {
										if (!lists.get(listpos).getSender()
												.equals(MyUserInfo.getUid())) {
											dtime1.setText(Uname
													+ "  "
													+ DateTime
															.FormateDate2ChinaStyle(
																	lists.get(
																			listpos)
																			.getDatetime(),
																	false));
										} else {
											dtime1.setText(DateTime
													.FormateDate2ChinaStyle(
															lists.get(listpos)
																	.getDatetime(),
															false)
													+ "  " + Uname);
										}
									} else {
										if (!lists.get(listpos).getSender()
												.equals(MyUserInfo.getUid())) {
											dtime1.setText(Uname
													+ "  "
													+ DateUtil
															.date2JustTimeStr(DateUtil
																	.str2Date(lists
																			.get(listpos)
																			.getDatetime())));
										} else {
											dtime1.setText(DateUtil
													.date2JustTimeStr(DateUtil
															.str2Date(lists
																	.get(listpos)
																	.getDatetime()))
													+ "  " + Uname);
										}

									}
									// The GIF view is put on a software layer before the
									// expression is loaded into it, as in the picture case.
									gifView1.setLayerType(
											View.LAYER_TYPE_SOFTWARE, null);

									final String ExpressionMsg = lists.get(
											listpos).getContent();
									// The content is split on every colon and used only when the
									// split gives exactly three fields. An address that itself
									// holds a colon yields more fields and takes the else branch.
									final String[] ExpMsg = ExpressionMsg
											.split(":");
									if (ExpMsg.length == 3) // 格式: ID:表情类型:地址
									{
										// parseIntOrZero turns a non-numeric type into 0, which
										// matches no case, so nothing is loaded. Types 1 and 2
										// both load the third field into the GIFView as given,
										// with no host prefix. For example, 9:2:face.gif loads
										// face.gif, and 9:3:face.gif loads nothing.
										int ExpType = parseIntOrZero(ExpMsg[1]);
										switch (ExpType) {
										case 1:
											String url = ExpMsg[2];
											// 调用自定义GIF类
											ImageLoading ImgGIF = new ImageLoading(
													context);
											ImgGIF.ishavegif(gifView1, url);
											break;
										case 2:
											String url1 = ExpMsg[2];
											// 调用自定义GIF类
											ImageLoading ImgGIF1 = new ImageLoading(
													context);
											ImgGIF1.ishavegif(gifView1, url1);
											break;
										}
									} else {
										System.out
												.println("###### 无效的表情="
														+ lists.get(listpos)
																.getContent());
									}
									break;
								}

								// Refreshing makes the list view bind its visible rows again. This
								// row now finds its group in MapChatGroups and is drawn by the
								// direct path, which replaces what this callback drew.
								if (AdapterSelf != null)
									AdapterSelf.notifyDataSetChanged();

							}

							@Override
							protected void onLoadFriendDataComplete(
									String currentFriendId,
									UsersChatLists usersChatLists,
									ChatMessage chatMessage) {
							}

							@Override
							protected void onLoadFriendDataComplete(
									String currentFriendId,
									UsersChatLists usersChatLists,
									User2Friends user2Friend,
									ChatMessage chatMessage) {
							}

							@Override
							protected void onLoadFriendDataComplete(
									String currentFriendId,
									UsersChatLists usersChatLists,
									String textMessage) {
							}

							@Override
							protected void onLoadFriendDataComplete(
									String ChatGroupId, String currentFriendId,
									ChatGpMember chatGpMember,
									UsersChatLists usersChatLists,
									ChatMessage chatMessage) {
							}
						}.LoadData();
					} else {
						System.out.println("====>组信息正在加载...");
					}
				}

				else if (MapChatGroups.get(lists.get(position).getReceiver())
						.getMapGpMember().get(lists.get(position).getSender()) == null) {
					String FriendId = lists.get(position).getSender();
					String GroupId = lists.get(position).getReceiver();
					// Passed as a boolean, which selects the member form of the
					// LoadAnonymousFriendData constructor.
					final boolean LoadMember = true;
					final int MsgType = lists.get(position).getMsgType();
					final int listpos = position;
					// A sender already in NewGpMembers is only logged by the else below. Rows for
					// that sender wait for the refresh from the fetch that was started for it.
					if (!NewGpMembers.contains(FriendId)) {
						// The stream opens before the sender is recorded. A failed open therefore
						// leaves the sender unrecorded, and a later bind can start the fetch
						// again.
						crt_in = context.getAssets().open("mitenia.crt");
						NewGpMembers.add(FriendId);
						final QuateRiaViewHolder holderCopy = holder;
						// In this fetch only the overload taking a ChatGpMember has a body; the
						// other four overloads are empty.
						new LoadAnonymousFriendData(GroupId, FriendId, null,
								LoadMember, crt_in) {
							@Override
							protected void onLoadFriendDataComplete(
									String ChatGroupId, String FriendId,
									ChatGpMember chatGpMember,
									UsersChatLists usersChatLists,
									ChatMessage chatMessage) {
								System.out
										.println("$$$$$$$$$$$$$ MapChatGroups.get(ChatGroupId)="
												+ MapChatGroups.get(ChatGroupId));
								// The member is added to the member map and to the group's member
								// list only if it is still missing. A member that arrived by
								// another path is therefore not added twice, and the save through
								// ChatGroupsObj runs only after an add.
								if (MapChatGroups.get(ChatGroupId)
										.getMapGpMember().get(FriendId) == null) {
									MapChatGroups.get(ChatGroupId)
											.getMapGpMember()
											.put(FriendId, chatGpMember);
									MapChatGroups.get(ChatGroupId)
											.getGroupMembers().add(chatGpMember);
									new ChatGroupsObj(ChatGroupsLists,
											MapChatGroups, MyUserInfo.getUid(),
											null)
											.getXmlfetch()
											.domSaveFlushToXmlDataFileByMap(
													true);
								}
								// Default portrait. It is replaced when the sender's member entry
								// has a portrait that is neither empty nor the text null.
								String UPotraitURL = "http://icons.chatapp.example/user_potrait.png";

								if (!((ChatGpMember) MapChatGroups.get(
										lists.get(listpos).getReceiver())
										.getMapGpMember()
										.get(lists.get(listpos).getSender()))
										.getPotrait().equals("")
										&& !((ChatGpMember) MapChatGroups.get(
												lists.get(listpos).getReceiver())
												.getMapGpMember()
												.get(lists.get(listpos)
														.getSender()))
												.getPotrait().equals("null"))
									UPotraitURL = "http://icons.chatapp.example/"
											+ ((ChatGpMember) MapChatGroups.get(
													lists.get(listpos).getReceiver())
													.getMapGpMember()
													.get(lists.get(listpos)
															.getSender()))
													.getPotrait();

								// The message is drawn with the same rules as in the group
								// callback, using UPotraitURL as the portrait.
								switch (MsgType) {
								case 1:
									// 文字消息。
									ImageView potrait;
									TextView dtime;
									TextView TxtMessage;
									if (!lists.get(listpos).getSender()
											.equals(MyUserInfo.getUid())) {
										holderCopy.messagerecv
												.setVisibility(View.VISIBLE); // View.VISIBLE=0
										holderCopy.messagesend
												.setVisibility(View.GONE); // View.GONE=8

										holderCopy.textrecvMessageTv
												.setVisibility(View.VISIBLE);
										holderCopy.textsendMessageTv
												.setVisibility(View.GONE);

										holderCopy.imagerecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.imagesendQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.videorecv
												.setVisibility(View.GONE);
										holderCopy.videosend
												.setVisibility(View.GONE);
										holderCopy.audiorecvplayVoice
												.setVisibility(View.GONE);
										holderCopy.audiosendplayVoice
												.setVisibility(View.GONE);

										holderCopy.exprecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.expsendQuateRiaPictureIV
												.setVisibility(View.GONE);

										// On the received side the left-hand label, portrait and
										// text view are used, and the text gets the left-side
										// bubble.
										dtime = holderCopy.imagerecvmessagedatetime;
										potrait = holderCopy.imagerecvPortrait;
										TxtMessage = holderCopy.textrecvMessageTv;

										TxtMessage
												.setBackground(new LeftTextBgCanvas());
										ImgLoader.ishaveimage(potrait,
												UPotraitURL, 0, 0, 1, 1);
									} else {
										holderCopy.messagerecv
												.setVisibility(View.GONE);
										holderCopy.messagesend
												.setVisibility(View.VISIBLE);

										holderCopy.textrecvMessageTv
												.setVisibility(View.GONE);
										holderCopy.textsendMessageTv
												.setVisibility(View.VISIBLE);

										holderCopy.imagerecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.imagesendQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.videorecv
												.setVisibility(View.GONE);
										holderCopy.videosend
												.setVisibility(View.GONE);
										holderCopy.audiorecvplayVoice
												.setVisibility(View.GONE);
										holderCopy.audiosendplayVoice
												.setVisibility(View.GONE);
										holderCopy.exprecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.expsendQuateRiaPictureIV
												.setVisibility(View.GONE);
										dtime = holderCopy.imagesendmessagedatetime;
										potrait = holderCopy.imagesendPortrait;
										TxtMessage = holderCopy.textsendMessageTv;
										TxtMessage
												.setBackground(new RightTextBgCanvas());
										ImgLoader.ishaveimage(potrait,
												UPotraitURL, 0, 0, 1, 1);
									}

									// The time label uses the full date form before the start of
									// today and the time alone otherwise, with the nickname on the
									// bubble's outer side.
									if (DateUtil
											.str2Date(
													lists.get(listpos)
															.getDatetime())
											.before(TODAY)) {

										if (!lists.get(listpos).getSender()
												.equals(MyUserInfo.getUid())) {
											dtime.setText(Uname
													+ "  "
													+ DateTime
															.FormateDate2ChinaStyle(
																	lists.get(
																			listpos)
																			.getDatetime(),
																	false));
										} else {
											dtime.setText(DateTime
													.FormateDate2ChinaStyle(
															lists.get(listpos)
																	.getDatetime(),
															false)
													+ "  " + Uname);
										}

									} else {

										if (!lists.get(listpos).getSender()
												.equals(MyUserInfo.getUid())) {
											dtime.setText(Uname
													+ "  "
													+ DateUtil
															.date2JustTimeStr(DateUtil
																	.str2Date(lists
																			.get(listpos)
																			.getDatetime())));
										} else {
											dtime.setText(DateUtil
													.date2JustTimeStr(DateUtil
															.str2Date(lists
																	.get(listpos)
																	.getDatetime()))
													+ "  " + Uname);
										}
									}

									TxtMessage.setText(lists.get(listpos)
											.getContent());

									break;

								case 2:
									// 图片消息
									GIFView gifView;
									ImageView PicImageview;
									if (!lists.get(listpos).getSender()
											.equals(MyUserInfo.getUid())) {
										holderCopy.messagerecv
												.setVisibility(View.VISIBLE); // View.VISIBLE=0
										holderCopy.messagesend
												.setVisibility(View.GONE); // View.GONE=8

										holderCopy.textrecvMessageTv
												.setVisibility(View.GONE);
										holderCopy.textsendMessageTv
												.setVisibility(View.GONE);

										holderCopy.imagerecvQuateRiaPictureIV
												.setVisibility(View.VISIBLE);
										holderCopy.imagesendQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.videorecv
												.setVisibility(View.GONE);
										holderCopy.videosend
												.setVisibility(View.GONE);

										holderCopy.audiorecvplayVoice
												.setVisibility(View.GONE);
										holderCopy.audiosendplayVoice
												.setVisibility(View.GONE);

										holderCopy.exprecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.expsendQuateRiaPictureIV
												.setVisibility(View.GONE);

										// A GIF file name swaps the still picture view for the
										// GIFView on this side, so exactly one of them is visible.
										if (isGifName(lists.get(listpos).getContent())) {
											holderCopy.imagerecvQuateRiaPictureIV
													.setVisibility(View.GONE);
											holderCopy.exprecvQuateRiaPictureIV
													.setVisibility(View.VISIBLE);
										}

										gifView = holderCopy.exprecvQuateRiaPictureIV;
										dtime = holderCopy.imagerecvmessagedatetime;
										potrait = holderCopy.imagerecvPortrait;

										PicImageview = holderCopy.imagerecvQuateRiaPictureIV;
										ImgLoader.ishaveimage(potrait,
												UPotraitURL, 0, 0, 1, 1);
									} else {

										holderCopy.messagerecv
												.setVisibility(View.GONE);
										holderCopy.messagesend
												.setVisibility(View.VISIBLE);

										holderCopy.textrecvMessageTv
												.setVisibility(View.GONE);
										holderCopy.textsendMessageTv
												.setVisibility(View.GONE);

										holderCopy.imagerecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.imagesendQuateRiaPictureIV
												.setVisibility(View.VISIBLE);
										holderCopy.videorecv
												.setVisibility(View.GONE);
										holderCopy.videosend
												.setVisibility(View.GONE);

										holderCopy.audiorecvplayVoice
												.setVisibility(View.GONE);
										holderCopy.audiosendplayVoice
												.setVisibility(View.GONE);

										holderCopy.exprecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.expsendQuateRiaPictureIV
												.setVisibility(View.GONE);

										if (isGifName(lists.get(listpos).getContent())) {
											holderCopy.imagesendQuateRiaPictureIV
													.setVisibility(View.GONE);
											holderCopy.expsendQuateRiaPictureIV
													.setVisibility(View.VISIBLE);
										}

										gifView = holderCopy.expsendQuateRiaPictureIV;

										dtime = holderCopy.imagesendmessagedatetime;
										potrait = holderCopy.imagesendPortrait;

										PicImageview = holderCopy.imagesendQuateRiaPictureIV;
										ImgLoader.ishaveimage(potrait,
												UPotraitURL, 0, 0, 1, 1);
									}
									gifView.setLayerType(View.LAYER_TYPE_SOFTWARE,
											null);
									// Empty content shows the error icon in the still view. A GIF
									// name goes to the GIFView through its own loader, and any
									// other name goes to the still view.
									if (!lists.get(listpos).getContent()
											.equals("")) {
										if (isGifName(lists.get(listpos).getContent())) {
											ImageLoading ImgGIF = new ImageLoading(
													context);
											ImgGIF.ishavegif(
													gifView,
													"http://images.chatapp.example/"
															+ lists.get(
																	listpos)
																	.getContent());
										} else {
											ImgLoader
													.ishaveimage(
															PicImageview,
															"http://images.chatapp.example/"
																	+ lists.get(
																			listpos)
																			.getContent(),
															420,
															0,
															2,
															0);
										}
									} else {
										ImgLoader.ishaveimage(
												PicImageview,
												"http://icons.chatapp.example/icon_error.png",
												420,
												0,
												2,
												0);
									}

									if (DateUtil
											.str2Date(
													lists.get(listpos)
															.getDatetime())
											.before(TODAY)) {
										if (!lists.get(listpos).getSender()
												.equals(MyUserInfo.getUid())) {
											dtime.setText(Uname
													+ "  "
													+ DateTime
															.FormateDate2ChinaStyle(
																	lists.get(
																			listpos)
																			.getDatetime(),
																	false));
										} else {
											dtime.setText(DateTime
													.FormateDate2ChinaStyle(
															lists.get(listpos)
																	.getDatetime(),
															false)
													+ "  " + Uname);
										}
									} else {
										if (!lists.get(listpos).getSender()
												.equals(MyUserInfo.getUid())) {
											dtime.setText(Uname
													+ "  "
													+ DateUtil
															.date2JustTimeStr(DateUtil
																	.str2Date(lists
																			.get(listpos)
																			.getDatetime())));
										} else {
											dtime.setText(DateUtil
													.date2JustTimeStr(DateUtil
															.str2Date(lists
																	.get(listpos)
																	.getDatetime()))
													+ "  " + Uname);
										}
									}

									break;

								case 3:
									// 语音消息
									int twidth;
									TextView voicetime;
									LinearLayout vlayout;
									// 设置消息是否已被阅读。
									ImageView isreadPoint;
									if (!lists.get(listpos).getSender()
											.equals(MyUserInfo.getUid())) {
										holderCopy.messagerecv
												.setVisibility(View.VISIBLE); // View.VISIBLE=0
										holderCopy.messagesend
												.setVisibility(View.GONE); // View.GONE=8

										holderCopy.textrecvMessageTv
												.setVisibility(View.GONE);
										holderCopy.textsendMessageTv
												.setVisibility(View.GONE);

										holderCopy.imagerecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.imagesendQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.videorecv
												.setVisibility(View.GONE);
										holderCopy.videosend
												.setVisibility(View.GONE);
										holderCopy.audiorecvplayVoice
												.setVisibility(View.VISIBLE);

										holderCopy.audiosendplayVoice
												.setVisibility(View.GONE);

										holderCopy.exprecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.expsendQuateRiaPictureIV
												.setVisibility(View.GONE);

										dtime = holderCopy.imagerecvmessagedatetime;
										potrait = holderCopy.imagerecvPortrait;
										voicetime = holderCopy.audiorecvvoicetime;
										vlayout = holderCopy.audiorecvplayvoice;
										isreadPoint = holderCopy.audiorecvisreadPoint;

										ImgLoader.ishaveimage(potrait,
												UPotraitURL, 0, 0, 1, 1);
									} else {
										holderCopy.messagerecv
												.setVisibility(View.GONE);
										holderCopy.messagesend
												.setVisibility(View.VISIBLE);

										holderCopy.textrecvMessageTv
												.setVisibility(View.GONE);
										holderCopy.textsendMessageTv
												.setVisibility(View.GONE);

										holderCopy.imagerecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.imagesendQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.videorecv
												.setVisibility(View.GONE);
										holderCopy.videosend
												.setVisibility(View.GONE);
										holderCopy.audiorecvplayVoice
												.setVisibility(View.GONE);
										holderCopy.audiosendplayVoice
												.setVisibility(View.VISIBLE);
										holderCopy.exprecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.expsendQuateRiaPictureIV
												.setVisibility(View.GONE);

										dtime = holderCopy.imagesendmessagedatetime;
										potrait = holderCopy.imagesendPortrait;
										isreadPoint = holderCopy.audiosendisreadPoint;
										voicetime = holderCopy.audiosendvoicetime;
										vlayout = holderCopy.audiosendplayvoice;

										ImgLoader.ishaveimage(potrait,
												UPotraitURL, 0, 0, 1, 1);
									}

									// 格式: 语音文件;秒数
									final String[] Afilearr = lists
											.get(listpos).getContent()
											.split(";");
									// As above, seconds fall back to 0 when the second field is
									// absent or not a whole number, so the parse below cannot
									// throw.
									String voiceFile = fieldAt(Afilearr, 0);
									String Aseconds = secondsField(Afilearr);

									if (DateUtil
											.str2Date(
													lists.get(listpos)
															.getDatetime())
											.before(TODAY)) {
										if (!lists.get(listpos).getSender()
												.equals(MyUserInfo.getUid())) {
											dtime.setText(Uname
													+ "  "
													+ DateTime
															.FormateDate2ChinaStyle(
																	lists.get(
																			listpos)
																			.getDatetime(),
																	false));
										} else {
											dtime.setText(DateTime
													.FormateDate2ChinaStyle(
															lists.get(listpos)
																	.getDatetime(),
															false)
													+ "  " + Uname);
										}
									} else {
										if (!lists.get(listpos).getSender()
												.equals(MyUserInfo.getUid())) {
											dtime.setText(Uname
													+ "  "
													+ DateUtil
															.date2JustTimeStr(DateUtil
																	.str2Date(lists
																			.get(listpos)
																			.getDatetime())));
										} else {
											dtime.setText(DateUtil
													.date2JustTimeStr(DateUtil
															.str2Date(lists
																	.get(listpos)
																	.getDatetime()))
													+ "  " + Uname);
										}
									}

									if (!lists.get(listpos).getSender()
											.equals(MyUserInfo.getUid())) {
										voicetime.setText(Aseconds + "''");
									} else {
										voicetime.setText("''" + Aseconds);
									}

									// 背景显示宽度由语音时间控制
									twidth = Integer.parseInt(Aseconds);
									// Width examples: 1 second gives 80 pixels, 3 gives 150, and
									// 10 or more gives 400.
									if (twidth <= 2)
										twidth = twidth * 80;
									else if (twidth < 10)
										twidth = twidth * 50;
									else if (twidth >= 10)
										twidth = 400;
									vlayout.setLayoutParams(new LinearLayout.LayoutParams(
											twidth, LinearLayout.LayoutParams.WRAP_CONTENT));

									// 设置消息是否读取
									if (lists.get(listpos).getIsRead() == 1)
										isreadPoint.setVisibility(View.VISIBLE);
									else
										isreadPoint.setVisibility(View.GONE);

									break;
								case 4:
									// 视频消息，格式: 封面;视频;大小KB;其他
									String UrlFiles = lists.get(listpos)
											.getContent();

									// Split on semicolons. Trailing empty fields are dropped by
									// split, and fieldAt returns an empty string for any field
									// that is missing.
									String[] filearr = UrlFiles.split(";");

									// 视频封面
									String coverName = "http://video.chatapp.example/"
											+ fieldAt(filearr, 0);
									String videoUrl = "http://video.chatapp.example/"
											+ fieldAt(filearr, 1);
									String vsize = fieldAt(filearr, 2);
									String videoExtra = fieldAt(filearr, 3);
									TextView vsize_seconds;

									if (!lists.get(listpos).getSender()
											.equals(MyUserInfo.getUid())) {
										holderCopy.messagerecv
												.setVisibility(View.VISIBLE); // View.VISIBLE=0
										holderCopy.messagesend
												.setVisibility(View.GONE); // View.GONE=8

										holderCopy.textrecvMessageTv
												.setVisibility(View.GONE);
										holderCopy.textsendMessageTv
												.setVisibility(View.GONE);

										holderCopy.imagerecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.imagesendQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.videorecv
												.setVisibility(View.VISIBLE);
										holderCopy.videosend
												.setVisibility(View.GONE);
										holderCopy.audiorecvplayVoice
												.setVisibility(View.GONE);
										holderCopy.audiosendplayVoice
												.setVisibility(View.GONE);
										holderCopy.exprecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.expsendQuateRiaPictureIV
												.setVisibility(View.GONE);

										dtime = holderCopy.imagerecvmessagedatetime;
										potrait = holderCopy.imagerecvPortrait;
										PicImageview = holderCopy.videorecvQuateRiaPictureIV;
										vsize_seconds = holderCopy.videorecvvsize_seconds;
										ImgLoader.ishaveimage(potrait,
												UPotraitURL, 0, 0, 1, 1);
									} else {

										holderCopy.messagerecv
												.setVisibility(View.GONE);
										holderCopy.messagesend
												.setVisibility(View.VISIBLE);

										holderCopy.textrecvMessageTv
												.setVisibility(View.GONE);
										holderCopy.textsendMessageTv
												.setVisibility(View.GONE);

										holderCopy.imagerecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.imagesendQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.videorecv
												.setVisibility(View.GONE);
										holderCopy.videosend
												.setVisibility(View.VISIBLE);
										holderCopy.audiorecvplayVoice
												.setVisibility(View.GONE);
										holderCopy.audiosendplayVoice
												.setVisibility(View.GONE);

										holderCopy.exprecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holderCopy.expsendQuateRiaPictureIV
												.setVisibility(View.GONE);

										dtime = holderCopy.imagesendmessagedatetime;
										potrait = holderCopy.imagesendPortrait;
										PicImageview = holderCopy.videosendQuateRiaPictureIV;
										vsize_seconds = holderCopy.videosendvsize_seconds;

										// chatType is 2 here for the same reason as in the group
										// callback, so the sent-side portrait always loads.
										if (chatType == 2) {
											ImgLoader.ishaveimage(potrait,
													UPotraitURL, 0, 0, 1, 1);
										}
									}

									vsize_seconds.setText("大小：" + vsize + "KB");
									ImgLoader.ishaveimage(PicImageview,
											coverName, 420, 0, 2, 2);

									if (DateUtil
											.str2Date(
													lists.get(listpos)
															.getDatetime())
											.before(TODAY)) {
										if (!lists.get(listpos).getSender()
												.equals(MyUserInfo.getUid())) {
											dtime.setText(Uname
													+ "  "
													+ DateTime
															.FormateDate2ChinaStyle(
																	lists.get(
																			listpos)
																			.getDatetime(),
																	false));
										} else {
											dtime.setText(DateTime
													.FormateDate2ChinaStyle(
															lists.get(listpos)
																	.getDatetime(),
															false)
													+ "  " + Uname);
										}
									} else {
										if (!lists.get(listpos).getSender()
												.equals(MyUserInfo.getUid())) {
											dtime.setText(Uname
													+ "  "
													+ DateUtil
															.date2JustTimeStr(DateUtil
																	.str2Date(lists
																			.get(listpos)
																			.getDatetime())));
										} else {
											dtime.setText(DateUtil
													.date2JustTimeStr(DateUtil
															.str2Date(lists
																	.get(listpos)
																	.getDatetime()))
													+ "  " + Uname);
										}

									}

									break;

								case 7:
									// 表情消息
									final GIFView gifView1;
									ImageView potrait1;
									final TextView dtime1;
									QuateRiaViewHolder holder1;
									// holder1 and holderCopy are the same object; the alias only
									// gives this case its own variable names.
									holder1 = holderCopy;
									if (!lists.get(listpos).getSender()
											.equals(MyUserInfo.getUid())) {
										holder1.messagerecv
												.setVisibility(View.VISIBLE); // View.VISIBLE=0
										holder1.messagesend
												.setVisibility(View.GONE); // View.GONE=8

										holder1.textrecvMessageTv
												.setVisibility(View.GONE);
										holder1.textsendMessageTv
												.setVisibility(View.GONE);

										holder1.imagerecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holder1.imagesendQuateRiaPictureIV
												.setVisibility(View.GONE);
										holder1.videorecv
												.setVisibility(View.GONE);
										holder1.videosend
												.setVisibility(View.GONE);
										holder1.audiorecvplayVoice
												.setVisibility(View.GONE);
										holder1.audiosendplayVoice
												.setVisibility(View.GONE);

										holder1.exprecvQuateRiaPictureIV
												.setVisibility(View.VISIBLE);
										holder1.expsendQuateRiaPictureIV
												.setVisibility(View.GONE);

										dtime1 = holder1.imagerecvmessagedatetime;
										potrait1 = holder1.imagerecvPortrait;

										gifView1 = holder1.exprecvQuateRiaPictureIV;
										ImgLoader.ishaveimage(potrait1,
												UPotraitURL, 0, 0, 1, 1);
									} else {
										holder1.messagerecv
												.setVisibility(View.GONE);
										holder1.messagesend
												.setVisibility(View.VISIBLE);

										holder1.textrecvMessageTv
												.setVisibility(View.GONE);
										holder1.textsendMessageTv
												.setVisibility(View.GONE);

										holder1.imagerecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holder1.imagesendQuateRiaPictureIV
												.setVisibility(View.GONE);
										holder1.videorecv
												.setVisibility(View.GONE);
										holder1.videosend
												.setVisibility(View.GONE);
										holder1.audiorecvplayVoice
												.setVisibility(View.GONE);
										holder1.audiosendplayVoice
												.setVisibility(View.GONE);

										holder1.exprecvQuateRiaPictureIV
												.setVisibility(View.GONE);
										holder1.expsendQuateRiaPictureIV
												.setVisibility(View.VISIBLE);

										dtime1 = holder1.imagesendmessagedatetime;
										potrait1 = holder1.imagesendPortrait;
										gifView1 = holder1.expsendQuateRiaPictureIV;
										ImgLoader.ishaveimage(potrait1,
												UPotraitURL, 0, 0, 1, 1);
									}
									if (DateUtil
											.str2Date(
													lists.get(listpos)
															.getDatetime())
											.before(TODAY)) {
										if (!lists.get(listpos).getSender()
												.equals(MyUserInfo.getUid())) {
											dtime1.setText(Uname
													+ "  "
													+ DateTime
															.FormateDate2ChinaStyle(
																	lists.get(
																			listpos)
																			.getDatetime(),
																	false));
										} else {
											dtime1.setText(DateTime
													.FormateDate2ChinaStyle(
															lists.get(listpos)
																	.getDatetime(),
															false)
													+ "  " + Uname);
										}
									} else {
										if (!lists.get(listpos).getSender()
												.equals(MyUserInfo.getUid())) {
											dtime1.setText(Uname
													+ "  "
													+ DateUtil
															.date2JustTimeStr(DateUtil
																	.str2Date(lists
																			.get(listpos)
																			.getDatetime())));
										} else {
											dtime1.setText(DateUtil
													.date2JustTimeStr(DateUtil
															.str2Date(lists
																	.get(listpos)
																	.getDatetime()))
													+ "  " + Uname);
										}

									}
									gifView1.setLayerType(
											View.LAYER_TYPE_SOFTWARE, null);

									final String ExpressionMsg = lists.get(
											listpos).getContent();
									final String[] ExpMsg = ExpressionMsg
											.split(":");
									// Exactly three colon-separated fields are required. The type
									// field picks a case, and the third field is used as the GIF
									// address.
									if (ExpMsg.length == 3) // 格式: ID:表情类型:地址
									{
										int ExpType = parseIntOrZero(ExpMsg[1]);
										switch (ExpType) {
										case 1:
											String url = ExpMsg[2];
											// 调用自定义GIF类
											ImageLoading ImgGIF = new ImageLoading(
													context);
											ImgGIF.ishavegif(gifView1, url);
											break;
										case 2:
											String url1 = ExpMsg[2];
											ImageLoading ImgGIF1 = new ImageLoading(
													context);
											ImgGIF1.ishavegif(gifView1, url1);
											break;
										}
									} else {
										System.out
												.println("###无效的表情:"
														+ lists.get(listpos)
																.getContent());
									}
									break;
								}

								// The refresh rebinds the visible rows. With the member now in the
								// map, this row takes the direct path and shows the sender's
								// nickname and portrait.
								if (AdapterSelf != null)
									AdapterSelf.notifyDataSetChanged();
							}

							@Override
							protected void onLoadFriendDataComplete(
									String ChatGroupId, String currentFriendId,
									ChatGroups chatGroup,
									UsersChatLists usersChatLists,
									ChatMessage chatMessage) {
							}

							@Override
							protected void onLoadFriendDataComplete(
									String currentFriendId,
									UsersChatLists usersChatLists,
									ChatMessage chatMessage) {
							}

							@Override
							protected void onLoadFriendDataComplete(
									String currentFriendId,
									UsersChatLists usersChatLists,
									User2Friends user2Friend,
									ChatMessage chatMessage) {
							}

							@Override
							protected void onLoadFriendDataComplete(
									String currentFriendId,
									UsersChatLists usersChatLists,
									String textMessage) {
							}
						}.LoadData();
					} else
						System.out
								.println("AdapterMessage:22..【【【..新成员  最新加入的用户"
										+ ".NewGpMembers.contains("
										+ FriendId
										+ ")="
										+ "("
										+ NewGpMembers.contains(FriendId)
										+ ").】】】如果组消息里的用户不存在(可能是最新加入的用户)，则网络加载用户信息...........\n\n"
										+ ".MapChatGroups.get("
										+ lists.get(position).getReceiver()
										+ ").getMapGpMember().get("
										+ lists.get(position).getSender()
										+ ")="
										+ MapChatGroups
												.get(lists.get(position)
														.getReceiver())
												.getMapGpMember()
												.get(lists.get(position)
														.getSender()));
				}
			} else {

				// Direct path: either the message is not a group message, or its group and member
				// are both known. The portrait starts as the default and is replaced when a usable
				// portrait name is found.
				String UserPotraitURL = "http://icons.chatapp.example/user_potrait.png";

				// 好友聊天
				if (chatType == 1) {
					// Friend chat. A received message takes the friend's portrait from
					// MapUsersChatLists under USER plus the sender id, but only when it is neither
					// empty nor the text null. A sent message always uses the signed-in user's
					// portrait name.
					if (!lists.get(position).getSender()
							.equals(MyUserInfo.getUid())) {
						if (!MapUsersChatLists
								.get("USER" + lists.get(position).getSender())
								.getPotrait().equals("")
								&& !MapUsersChatLists
										.get("USER"
												+ lists.get(position)
														.getSender()).getPotrait()
										.equals("null")) {
							UserPotraitURL = "http://icons.chatapp.example/"
									+ MapUsersChatLists.get(
											"USER"
													+ lists.get(position)
															.getSender()).getPotrait();
							System.out
									.println("头像地址=【【" + UserPotraitURL + "】】");
						}
					} else {
						UserPotraitURL = "http://icons.chatapp.example/"
								+ MyUserInfo.getPotrait();
						System.out.println("头像地址=【【" + UserPotraitURL + "】】");
					}
				// 群组聊天
				} else if (chatType == 2) {
					// Group chat. The member entry exists here, because a missing group or member
					// sent getView down the fetch path above.
					if (!((ChatGpMember) MapChatGroups
							.get(lists.get(position).getReceiver())
							.getMapGpMember()
							.get(lists.get(position).getSender()))
							.getPotrait().equals("")
							&& !((ChatGpMember) MapChatGroups
									.get(lists.get(position).getReceiver())
									.getMapGpMember()
									.get(lists.get(position).getSender()))
									.getPotrait().equals("null")) {
						UserPotraitURL = "http://icons.chatapp.example/"
								+ ((ChatGpMember) MapChatGroups.get(
										lists.get(position).getReceiver())
										.getMapGpMember()
										.get(lists.get(position).getSender()))
										.getPotrait();
						System.out.println("组头像地址=【【" + UserPotraitURL
								+ "】】");
					}
				}

				// The message type picks the case. A type without a case binds no views and leaves
				// the holder as the last bind left it.
				switch (lists.get(position).getMsgType()) {
				case 1:
					// 文字消息。
					ImageView potrait;
					TextView dtime;
					TextView TxtMessage;
					if (!lists.get(position).getSender()
							.equals(MyUserInfo.getUid())) {
						holder.messagerecv.setVisibility(View.VISIBLE); // View.VISIBLE=0
						holder.messagesend.setVisibility(View.GONE); // View.GONE=8

						holder.textrecvMessageTv.setVisibility(View.VISIBLE);
						holder.textsendMessageTv.setVisibility(View.GONE);

						holder.imagerecvQuateRiaPictureIV
								.setVisibility(View.GONE);
						holder.imagesendQuateRiaPictureIV
								.setVisibility(View.GONE);
						holder.videorecv.setVisibility(View.GONE);
						holder.videosend.setVisibility(View.GONE);
						holder.audiorecvplayVoice.setVisibility(View.GONE);
						holder.audiosendplayVoice.setVisibility(View.GONE);
						holder.exprecvQuateRiaPictureIV.setVisibility(View.GONE);
						holder.expsendQuateRiaPictureIV.setVisibility(View.GONE);

						dtime = holder.imagerecvmessagedatetime;
						potrait = holder.imagerecvPortrait;
						TxtMessage = holder.textrecvMessageTv;

						// A new bubble background is made on every bind, left-facing for received
						// text and right-facing for sent text.
						TxtMessage.setBackground(new LeftTextBgCanvas());
						ImgLoader.ishaveimage(potrait, UserPotraitURL,
								0, 0, 1, 1);
					} else {
						holder.messagerecv.setVisibility(View.GONE);
						holder.messagesend.setVisibility(View.VISIBLE);

						holder.textrecvMessageTv.setVisibility(View.GONE);
						holder.textsendMessageTv.setVisibility(View.VISIBLE);

						holder.imagerecvQuateRiaPictureIV
								.setVisibility(View.GONE);
						holder.imagesendQuateRiaPictureIV
								.setVisibility(View.GONE);
						holder.videorecv.setVisibility(View.GONE);
						holder.videosend.setVisibility(View.GONE);
						holder.audiorecvplayVoice.setVisibility(View.GONE);
						holder.audiosendplayVoice.setVisibility(View.GONE);
						holder.exprecvQuateRiaPictureIV.setVisibility(View.GONE);
						holder.expsendQuateRiaPictureIV.setVisibility(View.GONE);

						dtime = holder.imagesendmessagedatetime;
						potrait = holder.imagesendPortrait;
						TxtMessage = holder.textsendMessageTv;
						TxtMessage.setBackground(new RightTextBgCanvas());
						ImgLoader.ishaveimage(potrait, UserPotraitURL,
								0, 0, 1, 1);
					}

					// A friend chat shows the time alone, and a group chat adds the nickname on
					// the outer side. A chat type other than 1 or 2 leaves the time label with its
					// recycled text.
					if (chatType == 1) {

						if (DateUtil
								.str2Date(lists.get(position).getDatetime())
								.before(TODAY)) {
							dtime.setText(DateTime.FormateDate2ChinaStyle(lists
									.get(position).getDatetime(), false));
						} else {
							dtime.setText(DateUtil.date2JustTimeStr(DateUtil
									.str2Date(lists.get(position).getDatetime())));
						}
					} else if (chatType == 2) {
						if (DateUtil
								.str2Date(lists.get(position).getDatetime())
								.before(TODAY)) {

							if (!lists.get(position).getSender()
									.equals(MyUserInfo.getUid())) {
								dtime.setText(Uname
										+ "  "
										+ DateTime
												.FormateDate2ChinaStyle(
														lists.get(position)
																.getDatetime(),
														false));
							} else {
								dtime.setText(DateTime.FormateDate2ChinaStyle(
										lists.get(position).getDatetime(),
										false)
										+ "  " + Uname);
							}

						} else {

							if (!lists.get(position).getSender()
									.equals(MyUserInfo.getUid())) {
								dtime.setText(Uname
										+ "  "
										+ DateUtil
												.date2JustTimeStr(DateUtil
														.str2Date(lists.get(
																position)
																.getDatetime())));
							} else {
								dtime.setText(DateUtil
										.date2JustTimeStr(DateUtil
												.str2Date(lists.get(position)
														.getDatetime()))
										+ "  " + Uname);
							}
						}
					}

					TxtMessage.setText(lists.get(position).getContent());

					break;

				case 2:
					// 图片消息
					GIFView gifView;
					ImageView PicImageview;
					if (!lists.get(position).getSender()
							.equals(MyUserInfo.getUid())) {
						holder.messagerecv.setVisibility(View.VISIBLE); // View.VISIBLE=0
						holder.messagesend.setVisibility(View.GONE); // View.GONE=8

						holder.textrecvMessageTv.setVisibility(View.GONE);
						holder.textsendMessageTv.setVisibility(View.GONE);

						holder.imagerecvQuateRiaPictureIV
								.setVisibility(View.VISIBLE);
						holder.imagesendQuateRiaPictureIV
								.setVisibility(View.GONE);
						holder.videorecv.setVisibility(View.GONE);
						holder.videosend.setVisibility(View.GONE);

						holder.audiorecvplayVoice.setVisibility(View.GONE);
						holder.audiosendplayVoice.setVisibility(View.GONE);

						holder.exprecvQuateRiaPictureIV.setVisibility(View.GONE);
						holder.expsendQuateRiaPictureIV.setVisibility(View.GONE);

						// For pic.gif the received side swaps its still view for the GIFView; any
						// other extension keeps the still view.
						if (isGifName(lists.get(position).getContent())) {
							holder.imagerecvQuateRiaPictureIV
									.setVisibility(View.GONE);
							holder.exprecvQuateRiaPictureIV
									.setVisibility(View.VISIBLE);
						}

						gifView = holder.exprecvQuateRiaPictureIV;
						dtime = holder.imagerecvmessagedatetime;
						potrait = holder.imagerecvPortrait;

						PicImageview = holder.imagerecvQuateRiaPictureIV;
						ImgLoader.ishaveimage(potrait, UserPotraitURL,
								0, 0, 1, 1);
					} else {

						holder.messagerecv.setVisibility(View.GONE);
						holder.messagesend.setVisibility(View.VISIBLE);

						holder.textrecvMessageTv.setVisibility(View.GONE);
						holder.textsendMessageTv.setVisibility(View.GONE);

						holder.imagerecvQuateRiaPictureIV
								.setVisibility(View.GONE);
						holder.imagesendQuateRiaPictureIV
								.setVisibility(View.VISIBLE);
						holder.videorecv.setVisibility(View.GONE);
						holder.videosend.setVisibility(View.GONE);

						holder.audiorecvplayVoice.setVisibility(View.GONE);
						holder.audiosendplayVoice.setVisibility(View.GONE);

						holder.exprecvQuateRiaPictureIV.setVisibility(View.GONE);
						holder.expsendQuateRiaPictureIV.setVisibility(View.GONE);

						if (isGifName(lists.get(position).getContent())) {
							holder.imagesendQuateRiaPictureIV
									.setVisibility(View.GONE);
							holder.expsendQuateRiaPictureIV
									.setVisibility(View.VISIBLE);
						}

						gifView = holder.expsendQuateRiaPictureIV;

						dtime = holder.imagesendmessagedatetime;
						potrait = holder.imagesendPortrait;

						PicImageview = holder.imagesendQuateRiaPictureIV;
						ImgLoader.ishaveimage(potrait, UserPotraitURL,
								0, 0, 1, 1);
					}
					gifView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					// Same loading rule as in the fetch callbacks: empty content shows the error
					// icon in the still view, and a GIF name loads into the GIFView.
					if (!lists.get(position).getContent().equals("")) {
						if (isGifName(lists.get(position).getContent())) {
							ImageLoading ImgGIF = new ImageLoading(context);
							ImgGIF.ishavegif(gifView, "http://images.chatapp.example/"
									+ lists.get(position).getContent());
						} else {
							ImgLoader.ishaveimage(PicImageview,
									"http://images.chatapp.example/"
											+ lists.get(position).getContent(),
									420, 0,
									2, 0);
						}
					} else {
						ImgLoader.ishaveimage(PicImageview,
								"http://icons.chatapp.example/icon_error.png", 420, 0,
								2, 0);
					}

					if (chatType == 1) {
						if (DateUtil
								.str2Date(lists.get(position).getDatetime())
								.before(TODAY)) {

							dtime.setText(DateTime.FormateDate2ChinaStyle(lists
									.get(position).getDatetime(), false));
						} else {
							dtime.setText(DateUtil.date2JustTimeStr(DateUtil
									.str2Date(lists.get(position).getDatetime())));
						}
					} else if (chatType == 2) {
						if (DateUtil
								.str2Date(lists.get(position).getDatetime())
								.before(TODAY)) {
							if (!lists.get(position).getSender()
									.equals(MyUserInfo.getUid())) {
								dtime.setText(Uname
										+ "  "
										+ DateTime
												.FormateDate2ChinaStyle(
														lists.get(position)
																.getDatetime(),
														false));
							} else {
								dtime.setText(DateTime.FormateDate2ChinaStyle(
										lists.get(position).getDatetime(),
										false)
										+ "  " + Uname);
							}
						} else {
							if (!lists.get(position).getSender()
									.equals(MyUserInfo.getUid())) {
								dtime.setText(Uname
										+ "  "
										+ DateUtil
												.date2JustTimeStr(DateUtil
														.str2Date(lists.get(
																position)
																.getDatetime())));
							} else {
								dtime.setText(DateUtil
										.date2JustTimeStr(DateUtil
												.str2Date(lists.get(position)
														.getDatetime()))
										+ "  " + Uname);
							}
						}
					}

					break;

				case 3:
					// 语音消息
					int twidth;
					TextView voicetime;
					LinearLayout vlayout;
					// 设置消息是否已被阅读。
					ImageView isreadPoint;
					if (!lists.get(position).getSender()
							.equals(MyUserInfo.getUid())) {
						holder.messagerecv.setVisibility(View.VISIBLE); // View.VISIBLE=0
						holder.messagesend.setVisibility(View.GONE); // View.GONE=8

						holder.textrecvMessageTv.setVisibility(View.GONE);
						holder.textsendMessageTv.setVisibility(View.GONE);

						holder.imagerecvQuateRiaPictureIV
								.setVisibility(View.GONE);
						holder.imagesendQuateRiaPictureIV
								.setVisibility(View.GONE);
						holder.videorecv.setVisibility(View.GONE);
						holder.videosend.setVisibility(View.GONE);
						holder.audiorecvplayVoice.setVisibility(View.VISIBLE);

						holder.audiosendplayVoice.setVisibility(View.GONE);

						holder.exprecvQuateRiaPictureIV.setVisibility(View.GONE);
						holder.expsendQuateRiaPictureIV.setVisibility(View.GONE);

						dtime = holder.imagerecvmessagedatetime;
						potrait = holder.imagerecvPortrait;
						voicetime = holder.audiorecvvoicetime;
						vlayout = holder.audiorecvplayvoice;
						isreadPoint = holder.audiorecvisreadPoint;

						ImgLoader.ishaveimage(potrait, UserPotraitURL,
								0, 0, 1, 1);
					} else {
						holder.messagerecv.setVisibility(View.GONE);
						holder.messagesend.setVisibility(View.VISIBLE);

						holder.textrecvMessageTv.setVisibility(View.GONE);
						holder.textsendMessageTv.setVisibility(View.GONE);

						holder.imagerecvQuateRiaPictureIV
								.setVisibility(View.GONE);
						holder.imagesendQuateRiaPictureIV
								.setVisibility(View.GONE);
						holder.videorecv.setVisibility(View.GONE);
						holder.videosend.setVisibility(View.GONE);
						holder.audiorecvplayVoice.setVisibility(View.GONE);
						holder.audiosendplayVoice.setVisibility(View.VISIBLE);
						holder.exprecvQuateRiaPictureIV.setVisibility(View.GONE);
						holder.expsendQuateRiaPictureIV.setVisibility(View.GONE);

						dtime = holder.imagesendmessagedatetime;
						potrait = holder.imagesendPortrait;
						isreadPoint = holder.audiosendisreadPoint;
						voicetime = holder.audiosendvoicetime;
						vlayout = holder.audiosendplayvoice;

						ImgLoader.ishaveimage(potrait, UserPotraitURL,
								0, 0, 1, 1);
					}

					// The time label is set before the voice fields are read, with the same date
					// rule as the other message types.
					if (chatType == 1) {
						if (DateUtil
								.str2Date(lists.get(position).getDatetime())
								.before(TODAY)) {

							dtime.setText(DateTime.FormateDate2ChinaStyle(lists
									.get(position).getDatetime(), false));

						} else {

							dtime.setText(DateUtil.date2JustTimeStr(DateUtil
									.str2Date(lists.get(position).getDatetime())));

						}
					} else if (chatType == 2) {
						if (DateUtil
								.str2Date(lists.get(position).getDatetime())
								.before(TODAY)) {

							if (!lists.get(position).getSender()
									.equals(MyUserInfo.getUid())) {
								dtime.setText(Uname
										+ "  "
										+ DateTime
												.FormateDate2ChinaStyle(
														lists.get(position)
																.getDatetime(),
														false));
							} else {
								dtime.setText(DateTime.FormateDate2ChinaStyle(
										lists.get(position).getDatetime(),
										false)
										+ "  " + Uname);
							}

						} else {
							if (!lists.get(position).getSender()
									.equals(MyUserInfo.getUid())) {
								dtime.setText(Uname
										+ "  "
										+ DateUtil
												.date2JustTimeStr(DateUtil
														.str2Date(lists.get(
																position)
																.getDatetime())));
							} else {
								dtime.setText(DateUtil
										.date2JustTimeStr(DateUtil
												.str2Date(lists.get(position)
														.getDatetime()))
										+ "  " + Uname);
							}
						}
					}

					// 格式: 语音文件;秒数
					final String AUrlFiles = lists.get(position).getContent();

					// split drops trailing empty strings, so content of 7.amr; gives one field,
					// and secondsField falls back to 0.
					final String[] Afilearr = AUrlFiles.split(";");

					String voiceFile = fieldAt(Afilearr, 0);
					String Aseconds = secondsField(Afilearr);

					if (!lists.get(position).getSender().equals(MyUserInfo.getUid())) {
						voicetime.setText(Aseconds + "''");
					} else {
						voicetime.setText("''" + Aseconds);
					}
					// 背景显示宽度由语音时间控制
					twidth = Integer.parseInt(Aseconds);

					// Width examples: 1 second gives 80 pixels, 4 gives 200, and 30 gives 400. The
					// width is applied to the sized bubble, not to the outer voice container.
					if (twidth <= 2)
						twidth = twidth * 80;
					else if (twidth < 10)
						twidth = twidth * 50;
					else if (twidth >= 10)
						twidth = 400;

					vlayout.setLayoutParams(new LinearLayout.LayoutParams(twidth,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					// 设置消息是否读取
					if (lists.get(position).getIsRead() == 1)
						isreadPoint.setVisibility(View.VISIBLE);
					else
						isreadPoint.setVisibility(View.GONE);

					break;
				case 4:
					// 视频消息，格式: 封面;视频;大小KB;其他
					String UrlFiles = lists.get(position).getContent();

					// For example, content a.jpg;a.mp4;512;x gives a cover address built from
					// a.jpg and a size label reading 512KB.
					String[] filearr = UrlFiles.split(";");

					// 视频封面
					String coverName = "http://video.chatapp.example/" + fieldAt(filearr, 0);
					String videoUrl = "http://video.chatapp.example/" + fieldAt(filearr, 1);
					String vsize = fieldAt(filearr, 2);
					String videoExtra = fieldAt(filearr, 3);
					TextView vsize_seconds;

					if (!lists.get(position).getSender()
							.equals(MyUserInfo.getUid())) {
						holder.messagerecv.setVisibility(View.VISIBLE); // View.VISIBLE=0
						holder.messagesend.setVisibility(View.GONE); // View.GONE=8

						holder.textrecvMessageTv.setVisibility(View.GONE);
						holder.textsendMessageTv.setVisibility(View.GONE);

						holder.imagerecvQuateRiaPictureIV
								.setVisibility(View.GONE);
						holder.imagesendQuateRiaPictureIV
								.setVisibility(View.GONE);
						holder.videorecv.setVisibility(View.VISIBLE);
						holder.videosend.setVisibility(View.GONE);
						holder.audiorecvplayVoice.setVisibility(View.GONE);
						holder.audiosendplayVoice.setVisibility(View.GONE);
						holder.exprecvQuateRiaPictureIV.setVisibility(View.GONE);
						holder.expsendQuateRiaPictureIV.setVisibility(View.GONE);

						dtime = holder.imagerecvmessagedatetime;
						potrait = holder.imagerecvPortrait;
						PicImageview = holder.videorecvQuateRiaPictureIV;
						vsize_seconds = holder.videorecvvsize_seconds;
						ImgLoader.ishaveimage(potrait, UserPotraitURL,
								0, 0, 1, 1);
					} else {

						holder.messagerecv.setVisibility(View.GONE);
						holder.messagesend.setVisibility(View.VISIBLE);

						holder.textrecvMessageTv.setVisibility(View.GONE);
						holder.textsendMessageTv.setVisibility(View.GONE);

						holder.imagerecvQuateRiaPictureIV
								.setVisibility(View.GONE);
						holder.imagesendQuateRiaPictureIV
								.setVisibility(View.GONE);
						holder.videorecv.setVisibility(View.GONE);
						holder.videosend.setVisibility(View.VISIBLE);
						holder.audiorecvplayVoice.setVisibility(View.GONE);
						holder.audiosendplayVoice.setVisibility(View.GONE);

						holder.exprecvQuateRiaPictureIV.setVisibility(View.GONE);
						holder.expsendQuateRiaPictureIV.setVisibility(View.GONE);

						dtime = holder.imagesendmessagedatetime;
						potrait = holder.imagesendPortrait;
						PicImageview = holder.videosendQuateRiaPictureIV;
						vsize_seconds = holder.videosendvsize_seconds;

						// Here the sent side loads the portrait whatever the chat type. In the
						// fetch callbacks the same load is guarded by chatType.
						ImgLoader.ishaveimage(potrait, UserPotraitURL,
								0, 0, 1, 1);
					}

					vsize_seconds.setText("大小：" + vsize + "KB");
					ImgLoader.ishaveimage(PicImageview, coverName,
							420, 0, 2, 2);

					if (chatType == 1) {
						if (DateUtil
								.str2Date(lists.get(position).getDatetime())
								.before(TODAY)) {

							dtime.setText(DateTime.FormateDate2ChinaStyle(lists
									.get(position).getDatetime(), false));
						} else {
							dtime.setText(DateUtil.date2JustTimeStr(DateUtil
									.str2Date(lists.get(position).getDatetime())));
						}
					} else if (chatType == 2) {
						if (DateUtil
								.str2Date(lists.get(position).getDatetime())
								.before(TODAY)) {
							if (!lists.get(position).getSender()
									.equals(MyUserInfo.getUid())) {
								dtime.setText(Uname
										+ "  "
										+ DateTime
												.FormateDate2ChinaStyle(
														lists.get(position)
																.getDatetime(),
														false));
							} else {
								dtime.setText(DateTime.FormateDate2ChinaStyle(
										lists.get(position).getDatetime(),
										false)
										+ "  " + Uname);
							}
						} else {
							if (!lists.get(position).getSender()
									.equals(MyUserInfo.getUid())) {
								dtime.setText(Uname
										+ "  "
										+ DateUtil
												.date2JustTimeStr(DateUtil
														.str2Date(lists.get(
																position)
																.getDatetime())));
							} else {
								dtime.setText(DateUtil
										.date2JustTimeStr(DateUtil
												.str2Date(lists.get(position)
														.getDatetime()))
										+ "  " + Uname);
							}

						}
					}
					break;

				case 7:
					// 表情消息
					final GIFView gifView1;
					ImageView potrait1;
					final TextView dtime1;
					QuateRiaViewHolder holder1;
					// holder1 is the same holder object as holder, so changes made through it
					// reach this row.
					holder1 = holder;

					if (!lists.get(position).getSender()
							.equals(MyUserInfo.getUid())) {
						holder1.messagerecv.setVisibility(View.VISIBLE); // View.VISIBLE=0
						holder1.messagesend.setVisibility(View.GONE); // View.GONE=8

						holder1.textrecvMessageTv.setVisibility(View.GONE);
						holder1.textsendMessageTv.setVisibility(View.GONE);

						holder1.imagerecvQuateRiaPictureIV
								.setVisibility(View.GONE);
						holder1.imagesendQuateRiaPictureIV
								.setVisibility(View.GONE);
						holder1.videorecv.setVisibility(View.GONE);
						holder1.videosend.setVisibility(View.GONE);
						holder1.audiorecvplayVoice.setVisibility(View.GONE);
						holder1.audiosendplayVoice.setVisibility(View.GONE);

						holder1.exprecvQuateRiaPictureIV
								.setVisibility(View.VISIBLE);
						holder1.expsendQuateRiaPictureIV.setVisibility(View.GONE);

						dtime1 = holder1.imagerecvmessagedatetime;
						potrait1 = holder1.imagerecvPortrait;

						gifView1 = holder1.exprecvQuateRiaPictureIV;
						ImgLoader.ishaveimage(potrait1, UserPotraitURL,
								0, 0, 1, 1);
					} else {
						holder1.messagerecv.setVisibility(View.GONE);
						holder1.messagesend.setVisibility(View.VISIBLE);

						holder1.textrecvMessageTv.setVisibility(View.GONE);
						holder1.textsendMessageTv.setVisibility(View.GONE);

						holder1.imagerecvQuateRiaPictureIV
								.setVisibility(View.GONE);
						holder1.imagesendQuateRiaPictureIV
								.setVisibility(View.GONE);
						holder1.videorecv.setVisibility(View.GONE);
						holder1.videosend.setVisibility(View.GONE);
						holder1.audiorecvplayVoice.setVisibility(View.GONE);
						holder1.audiosendplayVoice.setVisibility(View.GONE);

						holder1.exprecvQuateRiaPictureIV.setVisibility(View.GONE);
						holder1.expsendQuateRiaPictureIV
								.setVisibility(View.VISIBLE);

						dtime1 = holder1.imagesendmessagedatetime;
						potrait1 = holder1.imagesendPortrait;
						gifView1 = holder1.expsendQuateRiaPictureIV;
						ImgLoader.ishaveimage(potrait1, UserPotraitURL,
								0, 0, 1, 1);
					}
					if (chatType == 1) {
						if (DateUtil.str2Date(
								lists.get(position).getDatetime()).before(
								TODAY)) {

							dtime1.setText(DateTime.FormateDate2ChinaStyle(
									lists.get(position).getDatetime(), false));
						} else {
							dtime1.setText(DateUtil.date2JustTimeStr(DateUtil
									.str2Date(lists.get(position).getDatetime())));
						}
					} else if (chatType == 2) {
						if (DateUtil
								.str2Date(lists.get(position).getDatetime())
								.before(TODAY)) {
							if (!lists.get(position).getSender()
									.equals(MyUserInfo.getUid())) {
								dtime1.setText(Uname
										+ "  "
										+ DateTime
												.FormateDate2ChinaStyle(
														lists.get(position)
																.getDatetime(),
														false));
							} else {
								dtime1.setText(DateTime.FormateDate2ChinaStyle(
										lists.get(position).getDatetime(),
										false)
										+ "  " + Uname);
							}
						} else {
							if (!lists.get(position).getSender()
									.equals(MyUserInfo.getUid())) {
								dtime1.setText(Uname
										+ "  "
										+ DateUtil
												.date2JustTimeStr(DateUtil
														.str2Date(lists.get(
																position)
																.getDatetime())));
							} else {
								dtime1.setText(DateUtil
										.date2JustTimeStr(DateUtil
												.str2Date(lists.get(position)
														.getDatetime()))
										+ "  " + Uname);
							}

						}
					}
					MapUsersChatLists
							.get("USER" + lists.get(position).getSender());
					gifView1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

					final String ExpressionMsg = lists.get(position)
							.getContent();

					// For example, 9:2:face.gif loads face.gif into the GIFView, 9:x:face.gif
					// parses to type 0 and loads nothing, and 9:face.gif has two fields and logs.
					final String[] ExpMsg = ExpressionMsg.split(":");
					if (ExpMsg.length == 3) {
						// 格式: ID:表情类型:地址
						int ExpType = parseIntOrZero(ExpMsg[1]);
						switch (ExpType) {
						case 1:
							String url = ExpMsg[2];
							// 调用自定义GIF类
							ImageLoading ImgGIF = new ImageLoading(context);
							ImgGIF.ishavegif(gifView1, url);
							break;
						case 2:
							String url1 = ExpMsg[2];
							// 调用自定义GIF类
							ImageLoading ImgGIF1 = new ImageLoading(context);
							ImgGIF1.ishavegif(gifView1, url1);
							break;
						}
					} else {
						System.out.println("########## AdapterMessage="
								+ "无效的表情消息格式 #############");
					}

					break;
				}
			}

		} catch (IOException e) {
			// The trace is printed and binding stops at the step that threw, so the row keeps
			// whatever its views already held. initial below still runs and the view is returned.
			e.printStackTrace();
		}

		// initial runs on every path, including after a caught IOException and while a fetch is
		// pending. It receives the view being returned and the single layout id this adapter
		// inflates.
		initial(position, convertView, parent, R.layout.messagelayout);
		return convertView;
	}

	/**
	 * Returns the field at index, or an empty string when the split produced fewer fields. For
	 * example, {a, b} at index 3 gives the empty string. The index must not be negative.
	 */
	private static String fieldAt(String[] fields, int index) {
		return index < fields.length ? fields[index] : "";
	}

	/**
	 * Converts text to an int and returns 0 for anything Integer.parseInt rejects, such as an
	 * empty string, 1.5, or a value outside the int range.
	 */
	private static int parseIntOrZero(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Returns the second field as text when it parses as an int, and the text 0 otherwise, so
	 * callers can parse the result with no try block. For example, 7 gives 7, and an absent field
	 * or x gives 0.
	 */
	private static String secondsField(String[] fields) {
		String seconds = fieldAt(fields, 1);
		try {
			Integer.parseInt(seconds);
			return seconds;
		} catch (NumberFormatException e) {
			return "0";
		}
	}

	/**
	 * True when the text after the last dot is gif or GIF. pic.gif and a.GIF match, but pic.Gif
	 * does not. A name with no dot is compared whole, so gif alone matches. A name made only of
	 * dots splits to an empty array and returns false.
	 */
	private static boolean isGifName(String name) {
		String[] parts = name.split("\\.");
		if (parts.length == 0)
			return false;
		String ext = parts[parts.length - 1];
		return ext.equals("gif") || ext.equals("GIF");
	}

	/**
	 * Hook each subclass implements to finish a row. getView passes the position, the bound row
	 * view, the parent and the layout id it inflated.
	 */
	protected abstract void initial(int position, View convertView,
			ViewGroup parent, int viewId);

	
	// 消息信息包
	public class QuateRiaViewHolder implements Parcelable {

		/**
		 * The holder caches a row's child views, found once at inflation, so recycled rows skip
		 * findViewById. It is an inner class and keeps a reference to its adapter.
		 * audiosendplayvoice is the bubble sized from the clip length, while audiosendplayVoice is
		 * the container made visible or gone.
		 */
		public LinearLayout audiosendplayvoice;
		public LinearLayout audiosendplayVoice;
		public TextView audiosendvoicetime, audiorecvvoicetime,
				videosendvsize_seconds, videorecvvsize_seconds;
		/**
		 * Read markers, shown for voice messages whose getIsRead is 1 and hidden otherwise.
		 */
		public ImageView audiosendisreadPoint,audiorecvisreadPoint;
		public ImageView imagesendQuateRiaPictureIV;
		public ImageView imagerecvQuateRiaPictureIV;
		public ImageView videosendQuateRiaPictureIV;
		public ImageView videorecvQuateRiaPictureIV;
		public ImageView imagesendPortrait;
		public ImageView imagerecvPortrait;
		/**
		 * One time label per side, shared by every message type drawn on that side.
		 */
		public TextView imagesendmessagedatetime, imagerecvmessagedatetime;
		public TextView textsendMessageTv, textrecvMessageTv;
		public LinearLayout messagesend, messagerecv;
		public LinearLayout audiorecvplayvoice;
		public LinearLayout audiorecvplayVoice;
		public RelativeLayout videosend, videorecv;

		/**
		 * The GIF views serve both GIF picture messages and expression messages on their side.
		 */
		public GIFView expsendQuateRiaPictureIV;

		public GIFView exprecvQuateRiaPictureIV;

		@Override
		public int describeContents() {
			// 0 declares that the parcel holds no file descriptors or other special objects.
			return 0;
		}

		/**
		 * Leaves the parcel unchanged; none of the holder's views are written.
		 */
		@Override
		public void writeToParcel(Parcel arg0, int arg1) {

		}

	}

}
