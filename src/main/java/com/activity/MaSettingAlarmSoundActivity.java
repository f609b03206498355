/*
 * Lists the device's audio tracks from the media store and lets the user pick one as the alarm
 * sound. Tapping a row records its file path and toggles a three-row popup, whose rows either
 * adopt that path as the selection, reset it to an empty path and save it at once, or do nothing.
 * A mask view is visible while the popup is open, and tapping it dismisses the popup. The selected
 * path starts from the stored value and is written back when the screen stops.
 */
package com.activity;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.custom.PopupListView;
import com.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaSettingAlarmSoundActivity extends MaBaseActivity
{
	/**
	 * These two lists are filled in the same loop, so a row position indexes both the track and
	 * its displayed name and artist.
	 */
	private List<Music> m_listMusic = new ArrayList<Music>();
	private List<Map<String, Object>> m_listMap = new ArrayList<Map<String, Object>>();
	
	private ListView m_listView;
	private PopupListView m_layoutPopup;
	private ListView m_popupListView;
	private View m_viewMask;
	
	private TextView m_tvSelectedMusic;
	
	private String m_strSelectPath;
	/**
	 * Set on every row tap, including the tap that closes an open popup.
	 */
	private String m_strTappedPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_select_alarm_music);
		
		m_listView = (ListView)findViewById(R.id.lv_list);
		m_tvSelectedMusic = (TextView)findViewById(R.id.tv_select_music);
		m_layoutPopup = (PopupListView)findViewById(R.id.layout_popup);
		m_viewMask = findViewById(R.id.view_mask);
		ViewUtil.setViewListener(this, R.id.view_mask, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);
		
		// Both setup calls use the views found above: the list adapter needs m_listView, and the
		// popup setup needs m_layoutPopup and m_viewMask.
		initMusicList();
		InitPopupView();
		
		m_strSelectPath = MaApplication.getAlarmSoundPath();
		
		// The label text is the name string, a colon and the raw file path.
		m_tvSelectedMusic.setText(getString(R.string.alarm_sound_name)+":"+m_strSelectPath);
	}
	
	@Override
	protected void onStop()
	{
		// The path last set in the popup (or the stored one) is persisted when the screen stops. A
		// tapped track whose popup is cancelled is not saved.
		if ( m_strSelectPath != null )
		{
			MaApplication.saveAlarmSoundPath(m_strSelectPath);
		}
		
		super.onStop();
	}
	
	public void initMusicList()
	{
		// This column order fixes the cursor indexes read below: 1 display name, 2 title, 3
		// duration, 4 artist, 5 file path; the ID at index 0 is not read.
		String[] proj = new String[] 
		{ 
			MediaStore.Audio.Media._ID,
	        MediaStore.Audio.Media.DISPLAY_NAME,
	        MediaStore.Audio.Media.TITLE,
	        MediaStore.Audio.Media.DURATION,
	        MediaStore.Audio.Media.ARTIST,
	        MediaStore.Audio.Media.DATA
	    };
		
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
		while ( cursor.moveToNext() )
		{
			Music music=new Music();
		    music.setFilename(cursor.getString(1));
		    music.setTitle(cursor.getString(2));
		    music.setDuration(cursor.getInt(3));
		    music.setArtist(cursor.getString(4));
		    music.setData(cursor.getString(5));
		    
		    m_listMusic.add(music);
		    
		    Map<String, Object> map = new HashMap<String, Object>();
		    map.put("name", cursor.getString(1));
			map.put("artist", cursor.getString(4));
			m_listMap.add(map);
		}
		cursor.close();
		
		SimpleAdapter adapter = new SimpleAdapter(this, m_listMap, R.layout.item_music, new String[]{"name", "artist"}, new int[]{R.id.tv_name, R.id.tv_artist});
		m_listView.setAdapter(adapter);
		// The pressed-row selector is a solid colour drawable from the body_bg resource.
		m_listView.setSelector(new ColorDrawable(getResources().getColor(R.color.body_bg)));
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// The tapped path is held until the popup's set option makes it the selection.
				m_strTappedPath = m_listMusic.get(arg2).getData();
				
				// A second tap while the popup is open closes it, but the tapped path has already
				// been overwritten.
				if ( m_layoutPopup.isShow() )
				{
					m_layoutPopup.dismiss();
				}
				else
				{
					m_layoutPopup.show();
				}
			}
		});
	}
	
	/**
	 * Formats milliseconds as minutes:seconds, with each part padded to two digits. Minutes are
	 * not capped, so one hour gives 60, and leftover milliseconds are dropped. Example: 125000 ms
	 * gives 2 minutes, and 125000 % 60000 = 5000 gives 5 seconds, so the result is "02:05".
	 */
	public static String makeTimeString(long milSecs)
	{
		StringBuffer sb = new StringBuffer();
		
		long min = milSecs / (60 * 1000);
		sb.append(min < 10 ? "0" + min : min).append(":");
		
		long sec = (milSecs % (60 * 1000)) / 1000;
		sb.append(sec < 10 ? "0" + sec : sec);
		
		return sb.toString();
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{		
		@Override
		public void onClick(View v)
		{
			// Back finishes the screen, which leads to onStop and its save. A mask tap only closes
			// an open popup.
			switch ( v.getId() )
			{
				case R.id.btn_back:
					finish();
					break;
				case R.id.view_mask:
					if ( m_layoutPopup.isShow() )
					{
						m_layoutPopup.dismiss();
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Fills the popup with three fixed rows whose positions 0, 1 and 2 hold the set, default and
	 * cancel strings. The item listener's switch relies on these positions, so reordering the rows
	 * changes what each one does.
	 */
	private void InitPopupView()
	{
		m_popupListView = m_layoutPopup.getListView();
		
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", getString(R.string.alarm_sound_setting));
		list.add(map);
		
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("name", getString(R.string.alarm_sound_default));
		list.add(map1);
		
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("name", getString(R.string.all_cancel));
		list.add(map2);
		
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.item_simple_text, new String[]{"name"}, new int[]{R.id.tv_name});

		m_popupListView.setAdapter(adapter);
		m_popupListView.setOnItemClickListener(m_itemListener);
		// Mask visibility follows the popup's show and dismiss callbacks, so the mask is visible
		// only while the popup is open.
		m_layoutPopup.setOnStatusListener(new PopupListView.onStatusListener()
		{
			@Override
			public void onShow()
			{
				m_viewMask.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onDismiss()
			{
				m_viewMask.setVisibility(View.GONE);
			}
		});
	}
	
	AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The popup is closed for every row before that row is handled.
			m_layoutPopup.dismiss();
			
			if ( parent.getId() == R.id.lv_list )
			{
				switch ( position )
				{
					// Row 0 adopts the last tapped path as the selection, which is saved only when
					// the screen stops.
					case 0:
						m_strSelectPath = m_strTappedPath;
						m_tvSelectedMusic.setText(getString(R.string.alarm_sound_name)+":"+m_strSelectPath);
						break;
						
					// Row 1 resets the selection to an empty path and saves it immediately instead
					// of waiting for onStop.
					case 1:
						m_strSelectPath = "";
						m_tvSelectedMusic.setText(getString(R.string.alarm_sound_name)+":"+m_strSelectPath);
						if ( m_strSelectPath != null )
						{
							MaApplication.saveAlarmSoundPath(m_strSelectPath);
						}
						break;
						
					case 2:
						break;
						
					default:
						break;
				}
			}
		}
	};
	
	/**
	 * Holds one media store row. The path from the DATA column is kept in location and read and
	 * written through getData and setData.
	 */
	public class Music
	{
		private String filename;
		
		private String Title;
		
		private int duration;
		
		private String artist;
		
		private String location;
		
		public String getFilename()
		{
			return filename;
		}
		
		public void setFilename(String filename)
		{
			this.filename = filename;
		}
		
		public String getTitle()
		{
			return Title;
		}
		
		public void setTitle(String title)
		{
			this.Title = title;
		}
		
		public int getDuration()
		{
			return duration;
		}
		
		public void setDuration(int duration)
		{
			this.duration = duration;
		}
		
		public String getArtist()
		{
			return artist;
		}
		
		public void setArtist(String artist)
		{
			this.artist = artist;
		}
		
		public String getData()
		{
			return location;
		}
		
		public void setData(String location)
		{
			this.location = location;
		}
	}
}
