/*
 * Binds a list of chat messages to list rows, inflating a right-hand layout for sent messages and
 * a left-hand one for received ones and caching each row's child views in a ViewHolder. getView
 * shows a date only when it differs from the previous message's date and picks the avatar source.
 * It then branches on the numeric message type: text is decrypted and unicode-decoded, images load
 * through the shared bitmap loader and open a viewer on click, and voice messages resolve a local
 * file and play it. Voice players and their animations live in two maps keyed by file path, so
 * click listeners on recycled rows find them. setSucces updates one message's send state and
 * refreshes the list, and setSendState then draws that state.
 */
package adapter;

import activity.ImageShowActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import application.BaseApplication;

import com.example.doemo.R;

import info.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.BlowfishUtils;
import util.FileUtilStr;
import util.UnicodeUtil;

/**
 * 消息数据适配器
 * 
 */
public class MessageAdapter extends BaseAdapter {

	// 数据集合
	private List<Message> data = new ArrayList<Message>();

	/**
	 * Used both to inflate row layouts and to start the image viewer activity.
	 */
	private Activity context;
	
	/**
	 * Caches one row's child views. Sent and received rows are kept in separate recycle pools by
	 * getItemViewType, so a recycled holder always matches the layout of the message being bound.
	 */
	static class ViewHolder {
		public TextView sendDateTextView;
		public TextView sendTimeTextView;
		public ImageView userAvatarImageView;
		public TextView userNameTextView;
		public TextView textTextView;
		public ImageView photoImageView;
		public ImageView failImageView;
		public ProgressBar sendingProgressBar;
		public boolean isSend = true;
		public RelativeLayout online_play_media_view;
		public RelativeLayout online_media_view_btn;
		public TextView online_media_time;
		public TextView online_play_media;
	}
	 
	/**
	 * Prepared players keyed by audio file path. An entry is added once preparing succeeds and is
	 * kept for later binds and clicks.
	 */
	private Map<String, MediaPlayer> players = new HashMap<String, MediaPlayer>();
	/**
	 * Animation drawable of the row most recently bound for each audio path, started and stopped
	 * by the click handler.
	 */
	private Map<String, AnimationDrawable> anis = new HashMap<String, AnimationDrawable>();
	/**
	 * userID and msgID are used only to build the voice file name.
	 */
	private String userID = "";
	private String msgID = "";
	/**
	 * When "1", received messages also show the current user's avatar and hide the sender name.
	 */
	private String isFree = "0";//是否是 普通用户
	
	/**
	 * The list is stored as passed, not copied, so changes made to it by the caller appear after
	 * notifyDataSetChanged.
	 */
	public MessageAdapter(Activity context, List<Message> list, String userID, String msgID) {
		this.context = context;
		this.data = list;
		this.userID = userID;
		this.msgID = msgID;
	}
	
	public  void  setIsFree(String isFree) {
		this.isFree = isFree;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 1 for sent and 0 for received; the value must stay below getViewTypeCount.
		return data.get(position).getIsSend() ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Message message = data.get(position);
		
		final boolean isSend = message.getIsSend();

		ViewHolder holder;
		if (convertView == null) {
			holder=new ViewHolder();
			if (isSend) {
				convertView = LayoutInflater.from(context).inflate(R.layout.msg_item_right, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.msg_item_left, null);
			}
			holder.sendDateTextView = (TextView)convertView.findViewById(R.id.sendDateTextView);
			holder.sendTimeTextView = (TextView)convertView.findViewById(R.id.sendTimeTextView);
			holder.userAvatarImageView = (ImageView)convertView.findViewById(R.id.userAvatarImageView);
			holder.userNameTextView = (TextView)convertView.findViewById(R.id.userNameTextView);
			holder.textTextView = (TextView)convertView.findViewById(R.id.textTextView);
			holder.photoImageView = (ImageView)convertView.findViewById(R.id.photoImageView);
			holder.online_play_media_view = (RelativeLayout) convertView.findViewById(R.id.online_play_media_view);
			holder.failImageView = (ImageView)convertView.findViewById(R.id.failImageView);
			holder.sendingProgressBar = (ProgressBar)convertView.findViewById(R.id.sendingProgressBar);
			holder.online_media_view_btn = (RelativeLayout) convertView.findViewById(R.id.online_media_view_btn);
			holder.online_media_time = (TextView) convertView.findViewById(R.id.online_media_time);
			holder.online_play_media = (TextView) convertView.findViewById(R.id.online_play_media);
			
			holder.isSend = isSend;
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		

		// 时间
		try {
			// created is expected as "date time" split on a space, e.g. "a b" gives date "a" and
			// time "b". A missing part throws, the empty catch swallows it, and the views keep
			// what they showed before.
			String [] createdParts = message.getCreated().split(" ");
			holder.sendDateTextView.setText(createdParts[0]);
			holder.sendTimeTextView.setText(createdParts[1]);	
			// The first row always shows its date. Later rows hide the date when the previous
			// message has the same date part, so a date header appears only where the day changes.
			if (position == 0) {
				holder.sendDateTextView.setVisibility(View.VISIBLE);
			}else{
				Message pmsg = data.get(position - 1);
				String [] prevCreatedParts = pmsg.getCreated().split(" ");
				String [] currentCreatedParts = message.getCreated().split(" ");
				if (prevCreatedParts[0].equals(currentCreatedParts[0])) {
					holder.sendDateTextView.setVisibility(View.GONE);	
				}else{
					holder.sendDateTextView.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
		}
		
		// 头像
		if(isSend||(!isSend && isFree.equals("1"))){
			
			// Own avatar for sent messages or when isFree is "1"; otherwise the sender's name with
			// a full-width colon and the sender's avatar.
			holder.userNameTextView.setVisibility(View.GONE);
			BaseApplication.finalBitmap.display(holder.userAvatarImageView, BaseApplication.user.getHeadPicture());
		}else{
			holder.userNameTextView.setVisibility(View.VISIBLE);
			holder.userNameTextView.setText(message.getFromUserName() + "：");
			BaseApplication.finalBitmap.display(holder.userAvatarImageView, message.getFromUserAvatar());
		}
			
		// A non-numeric type throws NumberFormatException out of getView.
		switch (Integer.parseInt(message.getType())) {
		// 文本消息
		case 0:
			// Text content arrives Blowfish-encrypted; it is decrypted first and then its unicode
			// escapes are decoded.
			holder.textTextView.setText(UnicodeUtil.decodeUnicode(BlowfishUtils.decryptString(message.getContent())));
			
			holder.textTextView.setVisibility(View.VISIBLE);
			holder.photoImageView.setVisibility(View.GONE);
			holder.online_play_media_view.setVisibility(View.GONE);
			
			setSendState(message.getIsSend(),holder.sendTimeTextView,holder.failImageView,holder.sendingProgressBar,
					message.getState(),message.getSendSucces(),R.id.textTextView);
			
			break;
		// 图片消息
		case 1:
			holder.textTextView.setVisibility(View.GONE);
			holder.photoImageView.setVisibility(View.VISIBLE);
			holder.online_play_media_view.setVisibility(View.GONE);
			
			// For images the content is the address handed to the loader, and the same value is
			// passed to the viewer.
			BaseApplication.finalBitmap.display(holder.photoImageView, message.getContent());
			 
			// 显示大图
			holder.photoImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The image address goes through a static setter rather than an intent extra,
					// so it must be set before the activity starts.
					ImageShowActivity.setImageUrl(message.getContent());
					Intent intent  = new Intent(context, ImageShowActivity.class);
					context.startActivity(intent);
				}
			});
			setSendState(message.getIsSend(),holder.sendTimeTextView,holder.failImageView,holder.sendingProgressBar,
					message.getState(),message.getSendSucces(),R.id.photoImageView);
			
			break;
		// 语音消息
		case 2:
			// The file name is userID, "-", msgID and the 12-digit message time, with an .amr
			// suffix under PhySicRecord on external storage.
			SimpleDateFormat format= new SimpleDateFormat("yyMMddHHmmss");
	    	String time1=format.format(message.getTime());
	    	String path = Environment.getExternalStorageDirectory()+"/PhySicRecord/"+userID+"-"+msgID+time1+".amr";
	    	// curPath is the key for both the players and anis maps.
	    	String curPath = FileUtilStr.getFile(path, message.getContent());
	    	 
	    	holder.photoImageView.setVisibility(View.GONE);
			holder.textTextView.setVisibility(View.GONE);
			holder.online_play_media_view.setVisibility(View.VISIBLE);
	    	
			// 点击时通过 tag 链找到时长文本、动画文本和 "路径,状态"
			holder.online_play_media_view.setTag(holder.online_media_time);
			holder.online_media_time.setTag(holder.online_play_media);
			// "isFirst" tells the click handler to re-prepare the player and attach its completion
			// listener. Each bind resets this marker, so the first click after any rebind does
			// that again.
			holder.online_play_media.setTag(curPath+","+"isFirst");
	    	holder.online_play_media.setBackgroundResource(R.drawable.media_img_anim);
	    	// Overwrites any earlier drawable for this path with this row's.
	    	anis.put(curPath, (AnimationDrawable) holder.online_play_media.getBackground());
	    	// The player is prepared at the first bind to show the duration, and kept for the
	    	// path. If preparing fails it is released, and clicks on this row then do nothing.
	    	MediaPlayer player = players.get(curPath);
	    	try {
				if (player == null) {
					player = new MediaPlayer();
					player.reset();
					player.setDataSource(curPath);
					player.prepare();
					players.put(curPath, player);
				}
				// Shows the prepared length, e.g. 75500 ms as "01′15″".
				holder.online_media_time.setText(formatTime(player.getDuration()));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Releases a player that was created here but never stored, which is the case when
				// preparing it threw.
				if (player != null && players.get(curPath) != player) player.release();
			}
	    	holder.online_play_media_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag chain leads from the container to the duration text, then to the
					// animation text, then to the "path,state" string.
					TextView view1 = (TextView) v.getTag();
					TextView view2 = (TextView) view1.getTag();
					final String str = view2.getTag().toString().split(",")[0];
					final AnimationDrawable animation=  anis.get(str);
					final MediaPlayer player = players.get(str);
					// Without a stored player nothing happens, since every later step checks for
					// null.
					if (player != null && view2.getTag().toString().split(",")[1].equals("isFirst")) {
						try {
							player.reset();
							player.setDataSource(str);
							player.prepare();
							view1.setText(formatTime(player.getDuration()));
	        			} catch (IllegalArgumentException e) {
	        				e.printStackTrace();
	        			} catch (SecurityException e) {
	        				e.printStackTrace();
	        			} catch (IllegalStateException e) {
	        				e.printStackTrace();
	        			} catch (IOException e) {
	        				e.printStackTrace();
	        			}
						// When playback ends the player is stopped, reset and prepared again, so
						// the next click starts from the beginning; the animation stops and its
						// background is restored.
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								player.stop();
								player.reset();
								try {
									player.setDataSource(str);
									player.prepare();
	        					} catch (IllegalArgumentException e) {
	        						e.printStackTrace();
	        					} catch (SecurityException e) {
	        						e.printStackTrace();
	        					} catch (IllegalStateException e) {
	        						e.printStackTrace();
	        					} catch (IOException e) {
	        						e.printStackTrace();
	        					}
								animation.stop();
								view2.setBackgroundResource(R.drawable.media_img_anim);
							}
						});
					}
					// Marks later clicks as no longer first, so they only toggle playback.
					view2.setTag(str + "," + "no");
	        		if (player != null) {
	        			// Toggles playback: pauses if playing, otherwise starts, and the animation
	        			// follows.
	        			if (player.isPlaying()) {
	        				player.pause();
	        				animation.stop();
	        			}else {
	        				player.start();
	        				animation.start();
	        			}
	        		}
				}
			});
	    	setSendState(message.getIsSend(),holder.sendTimeTextView,holder.failImageView,holder.sendingProgressBar,
					message.getState(),message.getSendSucces(),R.id.online_play_media_view);
			
			
			break;
		// 默认文本消息
		default:
			// Shows the content as is, without decryption, and does not call setSendState.
			holder.textTextView.setText(message.getContent());
			holder.textTextView.setVisibility(View.VISIBLE);
			holder.photoImageView.setVisibility(View.GONE);
			holder.online_play_media_view.setVisibility(View.GONE);
			break;
		}

		return convertView;
	}

	/**
	 * Decodes only the bounds first, picks an inSampleSize from the longer side, decodes at that
	 * size and then quality-compresses. For 1920x1080, w>h and 1920>480 give be=(int)(1920/480)=4.
	 * For 600x900, 900>800 gives be=1. Square images match neither branch and keep 1.
	 */
	private Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设为true
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 目标尺寸按800*480设置
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
	}

	/**
	 * For sent messages the time, failure icon and progress bar are placed LEFT_OF the content
	 * view id. A failed send shows the failure icon, and a state of "0" shows the progress bar
	 * instead. Received messages only place the time RIGHT_OF the content.
	 */
	private void setSendState(boolean isTrue,TextView sendTimeTextView,ImageView failImageView,
			ProgressBar sendingProgressBar,String state,boolean isSendSucces,int id){
		if (isTrue) {
			RelativeLayout.LayoutParams sendTimeTextViewLayoutParams = (RelativeLayout.LayoutParams) sendTimeTextView.getLayoutParams();
			// addRule changes the existing params, so rules from an earlier bind of a recycled row
			// stay in place.
			sendTimeTextViewLayoutParams.addRule(RelativeLayout.LEFT_OF, id);
			sendTimeTextView.setLayoutParams(sendTimeTextViewLayoutParams);
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) failImageView.getLayoutParams();
			layoutParams.addRule(RelativeLayout.LEFT_OF, id);
			if (!isSendSucces) {
				failImageView.setVisibility(View.VISIBLE);
				failImageView.setLayoutParams(layoutParams);
				sendingProgressBar.setVisibility(View.GONE);
				
			}else {
				failImageView.setVisibility(View.GONE);
				if (state.equals("0")) {
					sendingProgressBar.setVisibility(View.VISIBLE);
					sendingProgressBar.setLayoutParams(layoutParams);
				}else{
					sendingProgressBar.setVisibility(View.GONE);
				}
			}
			
		}else {
			failImageView.setVisibility(View.GONE);
			RelativeLayout.LayoutParams sendTimeTextViewLayoutParams = (RelativeLayout.LayoutParams) sendTimeTextView.getLayoutParams();
			sendTimeTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, id);
			sendTimeTextView.setLayoutParams(sendTimeTextViewLayoutParams);
		}
	}
				
	/**
	 * 数据
	 * 
	 * @return
	 */
	public List<Message> getData() {
		return data;
	}

	/**
	 * 设置数据
	 * 
	 * @param data
	 */
	public void setData(List<Message> data) {
		// Replaces the list reference but does not refresh the list itself.
		this.data = data;
	}
	
	/**
	 * index refers to the current list; the method updates both send flags and then redraws.
	 */
	public void setSucces(int index, String isSucces, boolean stateSucces){
		this.data.get(index).setState(isSucces);
		this.data.get(index).setSendSucces(stateSucces);
		notifyDataSetChanged();
	}
	
	/**
	 * Re-encodes as JPEG at falling quality until the result is at most 100 KB by integer KB. The
	 * first pass in the loop repeats quality 100, then 90, 80 and so on. A 102399-byte result
	 * passes because 102399/1024 is 100.
	 */
	private Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        while ( baos.toByteArray().length / 1024>100) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        
        return bitmap;
	}

	/**
	 * time is in milliseconds. Minutes are padded to two digits with a ′ sign and left out when
	 * zero. The millisecond remainder is padded to five digits, and its first two digits are the
	 * seconds. 8300 gives "08300", shown as "08″". A remainder of 0 gives "00000", shown as "00″".
	 */
	public static String formatTime(long time) {
		// 先获取分钟
		String min = String.valueOf(time / (1000 * 60));
		// 剩余毫秒数
		String sec = String.valueOf(time % (1000 * 60));
		// 如果分钟是0，不显示
		if (min.equals("0")) {
			min = "";
		} else {
			// 小于10，补0操作
			if (min.length() < 2) {
				min = "0" + time / (1000 * 60)+"′";
			} else {
				min = time / (1000 * 60) + "′";
			}
		}
		// 秒补位
		if (sec.length() == 4) {
			sec = "0" + (time % (1000 * 60));
		} else if (sec.length() == 3) {
			sec = "00" + (time % (1000 * 60));
		} else if (sec.length() == 2) {
			sec = "000" + (time % (1000 * 60));
		} else if (sec.length() == 1) {
			sec = "0000" + (time % (1000 * 60));
		}
		return min + sec.trim().substring(0, 2) + "″";
	}

}
