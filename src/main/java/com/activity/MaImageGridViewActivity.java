/*
 * Shows the entries of one picture folder in a grid and lets the user either open one in a
 * full-screen pager or switch to a selection mode where items are marked and then deleted from
 * storage. onCreate lists the folder, fills the ImageAdapter and builds a popup menu; the adapter
 * keeps one StructGallery per path, whose selected flag drives each cell's look. The activity's
 * two flags, m_bIsEnableFlag and m_bIsSelectAll, decide what a grid tap does and what the popup
 * entries show and do. The pager is started for a result, and the path list it returns replaces
 * the grid's contents. Deletion removes the files first and then removes the matching adapter
 * entries.
 */
package com.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.custom.CustomDialog;
import com.tech.util.LogUtil;
import com.util.ButtonUtil;
import com.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Activity holding the grid, the edit popup and the selection state; the title buttons and all
 * three popup entries share m_onClickListener, which tells them apart by view id.
 */
public class MaImageGridViewActivity extends MaBaseActivity {
	private GridView m_gvPitures;
	private ImageAdapter m_adapter;

	private TextView m_tvSelectItem;
	private TextView m_tvSelectAll;
	private LinearLayout m_layoutSelectAll;
	private LinearLayout m_layoutItemDelete;

	private Button m_btnCtrl;
	private PopupWindow m_popupCtrl;

	/**
	 * Set once "select all" has marked every item; cleared again by that entry, by leaving
	 * selection mode, or after a confirmed delete.
	 */
	private boolean m_bIsSelectAll;

	/**
	 * Holds the list the pager returns in onActivityResult, which is then fed back into the
	 * adapter.
	 */
	private ArrayList<String> m_filePaths;

	// selected flag
	private boolean m_bIsEnableFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("onCreate()");
		setContentView(R.layout.activity_ma_image_gridview);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.video_pictures);

		m_gvPitures = (GridView) findViewById(R.id.gv_picture);
		// ColorDrawable(0) is fully transparent, so tapping a cell shows no highlight and the gray
		// tint set by the adapter is the only selection cue.
		m_gvPitures.setSelector(new ColorDrawable(0));

		m_adapter = new ImageAdapter(this);
		// The folder is listed only here; afterwards the adapter's contents change only through
		// the pager's result or a delete.
		m_adapter.addAll(getGalleryPhotos());
		m_gvPitures.setAdapter(m_adapter);
		m_gvPitures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// m_bIsEnableFlag false is browsing mode: the tap opens the pager at this
				// position. When true, selection mode is on and the tap only flips this item's
				// flag and tint.
				if (m_bIsEnableFlag == false) {
					Intent intent = new Intent(MaImageGridViewActivity.this, MaImagePageViewActivity.class);
					intent.putExtra("IMAGE_POSITION", position);
					// The pager gets the paths in grid order, so IMAGE_POSITION indexes the same
					// item in that list.
					intent.putStringArrayListExtra("IMAGE_PATH", m_adapter.getAllFilePathData());
					// 利用startActivityForResult来启动Activity
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				} else {
					m_adapter.changeSelection(view, position);
				}
			}
		});

		ButtonUtil.setButtonListener(this, R.id.btn_back, m_onClickListener);
		// The right title button is kept because the popup is anchored below it.
		m_btnCtrl = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		m_btnCtrl.setText(R.string.all_edit);
		m_btnCtrl.setVisibility(View.VISIBLE);

		m_filePaths = new ArrayList<String>();
		// universal imageloader init
		initImageLoader(getApplicationContext());
		// init popupWindow
		InitPopupCtrlWindow();
	}

	// 重写到父类Activity中来接收子类传回来的参数，然后更新数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 是否删除张照片
		if (resultCode == RESULT_OK) {
			// 获取删除后的文件路径集合
			m_filePaths = data.getExtras().getStringArrayList("IMAGE_PATH");
			// addAll clears the adapter and rebuilds it with every flag false, so any marks made
			// before opening the pager are dropped; nothing changes unless the pager returns
			// RESULT_OK.
			m_adapter.addAll(m_filePaths);
		}
	}

	/**
	 * 控制编辑菜单
	 */
	private void InitPopupCtrlWindow() {
		// init edit menu layout
		View viewCtrl = getLayoutInflater().inflate(R.layout.popup_gridview_image_ctrl, null);
		// All three entries report to m_onClickListener, which switches on these ids.
		ViewUtil.setViewListener(viewCtrl, R.id.layout_select_item, m_onClickListener);
		ViewUtil.setViewListener(viewCtrl, R.id.layout_select_all, m_onClickListener);
		ViewUtil.setViewListener(viewCtrl, R.id.layout_delete, m_onClickListener);
		m_tvSelectAll = (TextView) viewCtrl.findViewById(R.id.tv_all);
		m_tvSelectItem = (TextView) viewCtrl.findViewById(R.id.tv_select_item);
		m_layoutItemDelete = (LinearLayout) viewCtrl.findViewById(R.id.layout_delete);
		m_layoutSelectAll = (LinearLayout) viewCtrl.findViewById(R.id.layout_select_all);

		m_popupCtrl = new PopupWindow(viewCtrl);
		m_popupCtrl.setFocusable(true);
		// 计算布局宽度
		m_popupCtrl.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// After measuring with UNSPECIFIED specs, the menu layout's measured width is its natural
		// width, and it becomes the popup width set below.
		LinearLayout layoutRight = (LinearLayout) viewCtrl.findViewById(R.id.layout_menu);
		int width = layoutRight.getMeasuredWidth();// 布局宽度

		m_popupCtrl.setWidth(width);// 程序员自定义布局宽度
		// popup height wraps its content
		m_popupCtrl.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 高度
		// setFocusable(true)之后，让视图获取焦点，此时点击视图之外的范围，会自动消失，如果没有此句，点击视图之外的范围，不会消失
		m_popupCtrl.setOutsideTouchable(true);
		// 必须设置背景，否则点击空白区域，popup也不会自动消失
		m_popupCtrl.setBackgroundDrawable(new BitmapDrawable());

	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// return to page
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_right:
				// Opens the edit menu directly below the right title button with no offset.
				m_popupCtrl.showAsDropDown(m_btnCtrl, 0, 0);
				break;
			// Toggles selection mode. Leaving it unmarks every item, resets the label, clears
			// m_bIsSelectAll and shows the "select all" entry again; entering it only changes the
			// label. Either way the delete entry becomes visible.
			case R.id.layout_select_item:
				m_popupCtrl.dismiss();
				if (m_bIsEnableFlag) {
					m_tvSelectItem.setText(getString(R.string.image_gridview_select_item));
					m_adapter.selectAll(m_gvPitures, false);
					m_bIsSelectAll = false;
					m_layoutSelectAll.setVisibility(View.VISIBLE);
				} else {
					m_tvSelectItem.setText(getString(R.string.image_gridview_deselect_item));
				}
				m_bIsEnableFlag = !m_bIsEnableFlag;
				m_layoutItemDelete.setVisibility(View.VISIBLE);
				break;
			case R.id.layout_select_all:
				m_popupCtrl.dismiss();
				m_layoutItemDelete.setVisibility(View.VISIBLE);
				// When every item is marked, this unmarks all and leaves selection mode. Otherwise
				// it marks every item, turns selection mode on and hides itself until selection
				// mode is left or a delete finishes.
				if (m_bIsSelectAll) {
					m_tvSelectItem.setText(getString(R.string.image_gridview_select_item));
					m_tvSelectAll.setText(getString(R.string.image_gridview_select_all));
					m_adapter.selectAll(m_gvPitures, false);
					m_bIsEnableFlag = false;
				} else {
					m_layoutSelectAll.setVisibility(View.GONE);
					m_tvSelectItem.setText(getString(R.string.image_gridview_deselect_item));
					m_adapter.selectAll(m_gvPitures, true);
					m_bIsEnableFlag = true;
				}
				m_bIsSelectAll = !m_bIsSelectAll;
				break;
			case R.id.layout_delete:
				m_popupCtrl.dismiss();
				// The confirmation dialog does the deleting; cancelling it leaves the files and
				// the marks as they are.
				showDeleteDialog();
				break;
			}
		}
	};

	// universal imageloader init
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);

		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
		config.tasksProcessingOrder(QueueProcessingType.LIFO);

		ImageLoader.getInstance().init(config.build());
	}

	// one item struct
	static class ViewHolder {
		/**
		 * Views of one grid cell, stored as the cell's tag in getView and read back by selectAll
		 * and changeSelection to restyle a cell without rebinding it.
		 */
		ImageView imageView;
		ProgressBar progressBar;
		ImageView imageViewSelected;
	}

	// get photo from sdcard
	private ArrayList<String> getGalleryPhotos() {
		ArrayList<String> galleryList = new ArrayList<String>();
		try {
			// listFiles returns null when the folder is missing or is not a directory, which gives
			// an empty grid. Every entry is added, subdirectories included; any exception leaves
			// whatever was gathered so far.
			File[] arrayFile = new File(MaApplication.getPicPath()).listFiles();
			if (arrayFile != null) {
				for (int i = 0; i < arrayFile.length; i++) {
					galleryList.add(arrayFile[i].getPath());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// listFiles guarantees no order, so the grid shows the file system's listing order
		// reversed.
		Collections.reverse(galleryList);
		return galleryList;
	}

	/**
	 * One grid item; isSeleted is the stored selection flag that getView restores on every bind.
	 */
	class StructGallery {
		public String filePath;
		public boolean isSeleted = false;
	}

	// base adapter
	private class ImageAdapter extends BaseAdapter {
		/**
		 * Index in this list equals grid position, for getView, changeSelection and the pager's
		 * IMAGE_POSITION.
		 */
		private ArrayList<StructGallery> m_listGallery = new ArrayList<StructGallery>();
		private DisplayImageOptions m_options;
		private LayoutInflater m_inflater;

		ImageAdapter(Context context) {
			m_inflater = LayoutInflater.from(context);
			// Shows the same placeholder while loading, for an empty URI and on failure. It caches
			// in memory and on disk, applies EXIF orientation and decodes as RGB_565, which uses 2
			// bytes per pixel instead of the 4 of ARGB_8888.
			m_options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_default)
					.showImageForEmptyUri(R.drawable.image_default).showImageOnFail(R.drawable.image_default)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		/**
		 * get all file name
		 * 
		 * @return file path array
		 */
		public ArrayList<String> getAllFilePathData() {
			ArrayList<String> listPaths = new ArrayList<String>();
			for (int i = 0; i < m_listGallery.size(); i++) {
				listPaths.add(m_listGallery.get(i).filePath);
			}
			return listPaths;
		}

		@Override
		public int getCount() {
			return m_listGallery.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are reached through m_listGallery directly, never through this method.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = m_inflater.inflate(R.layout.item_grid_image, parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
				holder.imageViewSelected = (ImageView) convertView.findViewById(R.id.iv_selected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Convert views are recycled, so the selection mark and gray tint must be set on every
			// bind from the stored flag, never left from the previous row.
			if (m_listGallery.get(position).isSeleted) {
				holder.imageViewSelected.setVisibility(View.VISIBLE);
				holder.imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			} else {
				holder.imageViewSelected.setVisibility(View.GONE);
				holder.imageView.setColorFilter(null);
			}

			ImageLoader.getInstance().displayImage("file://" + m_listGallery.get(position).filePath, holder.imageView,
					m_options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							holder.progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							holder.progressBar.setVisibility(View.GONE);
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri, View view, int current, int total) {
							// Progress is scaled to 0 to 100; 512 of 2048 bytes gives round(25.0)
							// = 25.
							holder.progressBar.setProgress(Math.round(100.0f * current / total));
						}
					});
			return convertView;
		}

		/**
		 * add file paths
		 * 
		 * @param filePaths
		 *            : file paths
		 */
		public void addAll(ArrayList<String> filePaths) {
			// Every path, duplicates included, becomes a new unselected entry; the old list is
			// then replaced wholesale and the grid is redrawn.
			ArrayList<StructGallery> temp = new ArrayList<StructGallery>();
			for (int i = 0; i < filePaths.size(); i++) {
				StructGallery structGallery = new StructGallery();
				structGallery.filePath = filePaths.get(i);
				structGallery.isSeleted = false;
				temp.add(structGallery);
			}
			try {
				m_listGallery.clear();
				m_listGallery.addAll(temp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			notifyDataSetChanged();
		}

		/**
		 * select all item;
		 * 
		 */
		public void selectAll(AdapterView<?> parent, boolean bIsSelectAll) {
			// Each flag is set first, then the child view at the same index is restyled if one
			// exists and carries a holder; the other cells take their look from the flags when
			// notifyDataSetChanged rebinds them.
			for (int i = 0; i < m_listGallery.size(); i++) {
				m_listGallery.get(i).isSeleted = bIsSelectAll;
				// SET ITEM SELECTED STATUS
				if (m_listGallery.get(i).isSeleted) {
					if (parent.getChildAt(i) != null && (parent.getChildAt(i).getTag() != null)) {
						ViewHolder tag = (ViewHolder) parent.getChildAt(i).getTag();
						tag.imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
					}
				} else {
					if (parent.getChildAt(i) != null && (parent.getChildAt(i).getTag() != null)) {
						ViewHolder tag = (ViewHolder) parent.getChildAt(i).getTag();
						tag.imageView.setColorFilter(null);
					}
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * change on item selection status
		 * 
		 * @param view
		 * @param position
		 */
		public void changeSelection(View view, int position) {
			// Only the tapped cell's tint and check mark are changed here, with no
			// notifyDataSetChanged, so the rest of the grid is not rebound.
			if (m_listGallery.get(position).isSeleted) {
				m_listGallery.get(position).isSeleted = false;
				ViewHolder tag = (ViewHolder) view.getTag();
				tag.imageView.setColorFilter(null);
			} else {
				m_listGallery.get(position).isSeleted = true;
				ViewHolder tag = (ViewHolder) view.getTag();
				tag.imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			}

			if (m_listGallery.get(position).isSeleted) {
				((ViewHolder) view.getTag()).imageViewSelected.setVisibility(View.VISIBLE);
			} else {
				((ViewHolder) view.getTag()).imageViewSelected.setVisibility(View.GONE);
			}
		}

		/**
		 * get selected item
		 * 
		 * @return selected file path
		 */
		public ArrayList<String> getSelectedFilePath() {
			// Marked paths in grid order, or an empty list when nothing is marked.
			ArrayList<String> temp = new ArrayList<String>();
			for (int i = 0; i < m_listGallery.size(); i++) {
				if (m_listGallery.get(i).isSeleted) {
					temp.add(m_listGallery.get(i).filePath);
				}
			}
			return temp;
		}

		/**
		 * delete the selected item
		 * 
		 * @param selectedPath
		 */
		public void deleteSelectedItem(ArrayList<String> selectedPath) {
			// Each selected path is compared against the whole list, so all entries with that path
			// go. For example, 2 selected paths in a 30-item grid take at most 60 comparisons.
			for (int i = 0; i < selectedPath.size(); i++) {
				for (int j = 0; j < m_listGallery.size(); j++) {
					// Only the entry with exactly the selected path is removed; j steps back so the
					// entry moved into its place is checked too.
					if (m_listGallery.get(j).filePath.equals(selectedPath.get(i))) {
						m_listGallery.remove(j--);
					}
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * showDeleteDialog
	 */
	private void showDeleteDialog() {
		// Builds the confirmation dialog. The positive button leaves selection mode and deletes
		// the marked items; the negative button only closes it.
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle(R.string.all_tips);
		customBuilder.setMessage(getString(R.string.image_gridview_delete));
		customBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// Only the activity's flags and labels are reset here. The adapter's item flags
				// stay set, so getSelectedFilePath below still sees the marks.
				m_bIsEnableFlag = false;
				m_bIsSelectAll = false;
				m_layoutItemDelete.setVisibility(View.GONE);
				m_layoutSelectAll.setVisibility(View.VISIBLE);
				m_tvSelectItem.setText(getString(R.string.image_gridview_select_item));

				// get selected file path
				ArrayList<String> selectedPath = new ArrayList<String>();
				selectedPath = m_adapter.getSelectedFilePath();
				// The files are deleted first. Afterwards the grid entries are removed by path
				// whatever deleteFoder returns.
				for (int i = 0; i < selectedPath.size(); i++) {
					// delete file from sdcard
					deleteFoder(new File(selectedPath.get(i)));
				}
				m_adapter.deleteSelectedItem(selectedPath);
			}
		});

		customBuilder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		customBuilder.create().show();
	}

	/**
	 * 删除文件夹
	 * 
	 * @param fileOrFolder
	 *            文件／文件夹
	 */
	public static boolean deleteFoder(File fileOrFolder) {
		// A path that no longer exists counts as success, so returns true; a plain file returns
		// true only if delete() succeeded.
		boolean flag = false;
		if (fileOrFolder.exists()) {
			if (fileOrFolder.isFile()) {
				flag = fileOrFolder.delete();
			} else if (fileOrFolder.isDirectory()) {
				// Each entry of a directory is passed back to this method, which deletes files and
				// descends into subdirectories.
				File files[] = fileOrFolder.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						deleteFoder(files[i]);
					}
				}
				flag = true;
			}

			if (flag) {
				return true;
			}
		} else {
			return true;
		}

		return false;
	}
}
