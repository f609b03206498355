/*
 * Plays back locally stored recordings: a list of record files sits under a video view, and
 * tapping a row plays that file. The video view exists only between onResume and onStop, which
 * create and destroy it, so the click handlers depend on the activity being resumed. An optional
 * "PATH" extra names a recording under the local video folder; if the file exists, onCreate sets
 * mIsAutoPlayRecord and the next onResume plays it. The edit popup menu switches the
 * m_isSelectItem and m_isSelectAll flags, which turn list taps into row selection for deletion,
 * and the confirm dialogs reset both flags.
 */
package com.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.adapter.AdapterReplay;
import com.seldeto.manage.NetManageAll;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructFile;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.util.ButtonUtil;
import com.util.FileUtil;
import com.util.RecordFileManage;
import com.util.ViewUtil;
import com.view.LoadingDialog;
import com.view.RealView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaLocalReplayActivity extends MaBaseActivity
{
	private String m_strDid;
	private RealView m_videoView;
	private File mRecordPath;
	private LinearLayout m_layoutVideo;
	private Button m_btnAudio;
	private Button m_btnCtrl;
	/**
	 * While true, a list tap toggles that row's mark instead of starting playback.
	 */
	private boolean m_isSelectItem;// 是否选择了
	private boolean m_isSelectAll;// 是否全选了
	private PopupWindow mPopupEdit;
	private Button m_btnEdit;
	private LinearLayout m_layoutCtrl;
	private LinearLayout m_layoutNav;
	private ListView m_lvVideo;
	private ArrayList<StructFile> m_stRecordFile;
	private AdapterReplay mAdapter;
	/**
	 * Path of the file last started; the video view's tap callback restarts it after a stop.
	 */
	private String m_strFilePath;
	private LoadingDialog m_dialogWait;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.activity_mutil_manage_local_replay);
		
		((TextView) findViewById(R.id.tv_title)).setText(R.string.video_record_video);
		
		m_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);
		m_layoutCtrl = (LinearLayout) findViewById(R.id.layout_ctrl);
		m_layoutNav = (LinearLayout) findViewById(R.id.title_bar);
		m_lvVideo = (ListView) findViewById(R.id.lv_local_video);
		
		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_onClickListener);
		m_btnEdit = (Button) ViewUtil.setViewListenerEx(this, R.id.btn_right, m_onClickListener);
		m_btnEdit.setText(R.string.all_edit);
		m_btnEdit.setVisibility(View.VISIBLE);
		
		ButtonUtil.setButtonListenerEx(this, R.id.btn_shot, m_onClickListener);
		m_btnCtrl = ButtonUtil.setButtonListenerEx(this, R.id.btn_ctrl, m_onClickListener);
		m_btnAudio = ButtonUtil.setButtonListenerEx(this, R.id.btn_audio, m_onClickListener);
		m_dialogWait = new LoadingDialog(this);
		m_stRecordFile = new ArrayList<StructFile>();
		// Item clicks read file paths by position from m_stRecordFile, so this list must keep the
		// same order as the rows the adapter shows.
		m_stRecordFile = RecordFileManage.getStFileLockMark();
		
		mAdapter = new AdapterReplay(this, m_stRecordFile);
		m_lvVideo.setAdapter(mAdapter);
		m_lvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// In normal mode a tap stops any current file and then starts the tapped one; in
				// selection mode it only toggles the row's mark.
				if (m_isSelectItem == false)
				{
					m_videoView.stopPlayLocalFile();
					m_strFilePath = m_stRecordFile.get(position).getFilePath();
					m_videoView.startPlayLocalFile(m_strFilePath);
				}
				else
				{
					mAdapter.changeSelection(view, position);
				}
			}
		});
		
		initPopupMenuWindow();// 初始化菜单
		
		// The extra is a name under the local video folder; playback waits for onResume because
		// m_videoView is not created until then.
		String strDate = getIntent().getStringExtra("PATH");
		if (strDate != null)
		{
			mRecordPath = new File(MaApplication.getLocalVideoPath(), strDate);
			if (mRecordPath.exists())
			{
				mIsAutoPlayRecord = true;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first key-down event triggers teardown, not auto-repeats of a held back key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			finishActivity();
		}
		return false;
	}
	
	public void finishActivity()
	{
		// Playback is stopped and the handler registered with NetManageAll is cleared before the
		// activity finishes.
		m_videoView.stopPlayLocalFile();
		NetManageAll.getSingleton().registerHandler(null);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// A new view is built on every resume because onStop destroys and nulls the previous one;
		// it is put in file-playback mode before being added to the layout.
		m_videoView = new RealView(this, 255);
		m_videoView.setShowBorder(false);
		m_videoView.setPlayFileMode();
		m_videoView.setOnClick(new RealView.ICallBack()
		{
			
			@Override
			public void onClickView(int mask, int param)
			{
				// A tap on the video toggles it: stop if playing, otherwise restart the last
				// chosen file; nothing happens if no file has been chosen yet.
				if (m_videoView.isPlay())
				{
					m_videoView.stopPlayback();
				}
				else
				{
					if (m_strFilePath != null)
					{
						m_videoView.startPlayLocalFile(m_strFilePath);
					}
				}
			}
		});
		m_layoutVideo.addView(m_videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		// The flag is cleared first so later resumes do not replay the "PATH" file.
		if (mIsAutoPlayRecord)
		{
			mIsAutoPlayRecord = false;
			m_videoView.stopPlayLocalFile();
			m_strFilePath = mRecordPath.toString();
			m_videoView.startPlayLocalFile(m_strFilePath);
		}
	}
	
	protected void onStop()
	{
		// Null checks are needed because m_videoView is already null after an earlier onStop;
		// playback is stopped before the view is detached and destroyed.
		if (m_videoView != null)
		{
			m_videoView.stopPlayLocalFile();
		}
		m_layoutVideo.removeAllViews();
		if (m_videoView != null)
		{
			m_videoView.destroy();
		}
		m_videoView = null;
		
		super.onStop();
	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Landscape hides the title bar and the list so the video fills the screen; portrait shows
		// them again.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			LogUtil.d("onConfigurationChanged() orientation_landscape");
			m_layoutNav.setVisibility(View.GONE);
			m_lvVideo.setVisibility(View.GONE);
		}
		else
		{
			LogUtil.d("onConfigurationChanged() orientation_portrait");
			m_layoutNav.setVisibility(View.VISIBLE);
			m_lvVideo.setVisibility(View.VISIBLE);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	private void showDeleteDialog()
	{
		// With no row selected, a toast is shown instead of the dialog.
		if (mAdapter.getSelectedFilePath().size() > 0)
		{
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.all_tips);
			builder.setMessage(getString(R.string.all_del));
			// The negative button carries the confirm label and does the deletion: it resets both
			// selection flags, deletes each selected path on disk, then removes the same paths
			// from the adapter.
			builder.setNegativeButton(R.string.all_sure, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
					m_isSelectItem = false;
					m_isSelectAll = false;
					ArrayList<String> alFileList;
					alFileList = mAdapter.getSelectedFilePath();
					for (int j = 0; j < alFileList.size(); j++)
					{
						FileUtil.deleteFoder(new File(alFileList.get(j)));
					}
					mAdapter.deleteSelectedItem(alFileList);
				}
			});
			builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});
			
			builder.create().show();
		}
		else
		{
			ToastUtil.showToastTips(R.string.select_one_tips);
		}
	}
	
	private void showLockFileDialog(final boolean isLockFile)
	{
		if (mAdapter.getSelectedFilePath().size() > 0)
		{
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.all_tips);
			// The prompt is the lock or unlock string followed by a question mark.
			builder.setMessage(getString(isLockFile ? R.string.all_record_lock : R.string.all_record_unlock) + "?");
			builder.setNegativeButton(R.string.all_sure, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
					m_isSelectItem = false;
					m_isSelectAll = false;
					ArrayList<String> alFileList;
					alFileList = mAdapter.getSelectedFilePath();
					// The lock mark is written through RecordFileManage first, then mirrored in
					// the adapter rows, and finally every row's selection is cleared.
					RecordFileManage.markLockFile(alFileList, isLockFile);
					mAdapter.markLockSelectedItem(alFileList, isLockFile);
					mAdapter.selectAll(m_lvVideo, false);
				}
			});
			builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});
			
			builder.create().show();
		}
		else
		{
			ToastUtil.showToastTips(R.string.select_one_tips);
		}
	}
	
	/**
	 * Set in onCreate when the "PATH" file exists and consumed once in onResume.
	 */
	private boolean mIsAutoPlayRecord;
	
	private void initPopupMenuWindow()
	{
		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.popup_edit_menu, null);
		ListView lv = (ListView) view.findViewById(R.id.popup_edit_area_listview);
		lv.setAdapter(new SimpleAdapter(this, getPopupWindowData(), R.layout.item_right_top_menu, new String[] {
			"text"
		}, new int[] {
			R.id.tv_name
		}));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				mPopupEdit.dismiss();
				// Positions follow the order of strings in getPopupWindowData: 0 select item, 1
				// select all, 2 deselect, 3 delete.
				switch (position)
				{
					case 0:
					{
						// Case 0 toggles selection mode; leaving the mode also clears every mark
						// and the select-all flag.
						if (m_isSelectItem)
						{
							mAdapter.selectAll(m_lvVideo, false);
							m_isSelectAll = false;
						}
						m_isSelectItem = !m_isSelectItem;
					}
						break;
					case 1:
					{
						// Case 1 toggles select-all. Starting from idle, the first tap marks all
						// rows and sets both flags true, and a second tap clears the rows and sets
						// both flags false.
						if (m_isSelectAll)
						{
							mAdapter.selectAll(m_lvVideo, false);
							m_isSelectItem = false;
						}
						else
						{
							mAdapter.selectAll(m_lvVideo, true);
							m_isSelectItem = true;
						}
						m_isSelectAll = !m_isSelectAll;
					}
						break;
					case 2:
					{
						// cancel
						mAdapter.selectAll(m_lvVideo, false);
						m_isSelectAll = false;
						m_isSelectItem = false;
					}	
						break;
					case 3:
					{
						// delete
						m_videoView.stopPlayLocalFile();
						showDeleteDialog();
					}
						break;
						
				}
			}
		});
		
		// 创建PopupWindow对象
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The popup is a third of the screen width (1080 px wide gives 360 px), and its height
		// wraps the content.
		int screenWidth = dm.widthPixels / 3;
		mPopupEdit = new PopupWindow(view, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupEdit.setFocusable(true);
		// The content is measured up front so its size is known before the popup is first shown.
		mPopupEdit.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		mPopupEdit.update();
		mPopupEdit.setOutsideTouchable(true);
		// A background drawable together with outside-touchable lets taps outside the popup
		// dismiss it.
		mPopupEdit.setBackgroundDrawable(new BitmapDrawable());
	}
	
	private List<Map<String, String>> getPopupWindowData()
	{
		String[] chooseString = new String[] {
				getString(R.string.image_gridview_select_item),
				getString(R.string.image_gridview_select_all), getString(R.string.image_gridview_deselect_item),
				getString(R.string.all_del)
				};

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		HashMap<String, String> newTempmap;

		// 根据chooseString[]向list中添加数据
		for (int i = 0; i < chooseString.length; i++)
		{
			newTempmap = new HashMap<String, String>();
			// The key "text" must match the from-array given to SimpleAdapter, which binds it to
			// R.id.tv_name.
			newTempmap.put("text", chooseString[i]);
			list.add(newTempmap);
		}
		return list;
	}
	public final View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
					finishActivity();
					break;
				case R.id.btn_right:
					ViewUtil.showRightTopMenu(MaLocalReplayActivity.this, mPopupEdit, m_btnEdit);
					
					break;
				
				case R.id.btn_shot:
					// The screenshot is skipped when no video view exists.
					if(m_videoView!=null)
					m_videoView.shotScreen();
					break;
				case R.id.btn_ctrl:
					// While playing, each tap switches between fast and normal speed and swaps the
					// button icon; when not playing, the button is reset to normal speed.
					if (m_videoView.isPlay())
					{
						if (m_videoView.isFast())
						{
							m_btnCtrl.setBackgroundResource(R.drawable.replay_fast);
							m_videoView.setNormal();
						}
						else
						{
							m_btnCtrl.setBackgroundResource(R.drawable.replay_play);
							m_videoView.setFast();
						}
					}
					else
					{
						m_btnCtrl.setBackgroundResource(R.drawable.replay_fast);
						m_videoView.setNormal();
						LogUtil.e("please play");
					}
					break;
				case R.id.btn_audio:
					if (m_videoView.isPlay())
					{
						// Called only while playing; its return value is not used here.
						m_videoView.isAudio();
					}
					else
					{
						LogUtil.e("please play");
					}
					break;
				default:
					break;
			}
			
		}
	};
	boolean m_isPlay;
	
}
