/*
 * Shows every task held by the shared download manager in a list, newest first, and lets the user
 * pause, resume, install, open or delete each one. bindView fetches the task list from the
 * manager, registers this fragment for the executor's all-tasks-ended callback and builds the
 * adapter. Each row bind attaches a fresh TaskListener that carries its view holder, so progress,
 * finish and error events refresh that row and the notification. The isManager flag, flipped by
 * the header button, switches every row's action button into delete mode. onDestroy unregisters
 * the callback and detaches the TaskListeners.
 */
package com.quavizo.btgame.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;
import com.lzy.okserver.listener.DownloadListener;
import com.lzy.okserver.task.ExecutorWithListener;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.cache.CacheManager;
import com.quavizo.btgame.notification.DownloadNotifier;
import com.quavizo.btgame.utils.ApkInstallUtil;
import com.quavizo.btgame.utils.LayoutInflaterUtil;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.utils.image.ImageLoader;
import com.quavizo.btgame.utils.display.DensityUtils;
import com.quavizo.btgame.utils.common.FileDirUtil;
import com.quavizo.btgame.utils.display.ScreenUtil;
import com.quavizo.btgame.model.DownloadObservable;
import com.quavizo.btgame.model.download.DownloadTaskBean;
import com.quavizo.btgame.widget.CenterDialog;

import java.io.File;
import java.util.List;

public class DownloadManagerFragment extends BaseFragment implements ExecutorWithListener.OnAllTaskEndListener{
	@BindView(R.id.recyclerView)
	RecyclerView downloadRecyclerView;
	@BindView(R.id.iv_no_data)
	ImageView iv_no_data;
	@BindView(R.id.layout_no_data)
	View layoutNoData;

	@BindView(R.id.tv_manager)
	TextView tvManager;

	DownloadAdapter downloadAdapter;
	private DownloadManager downloadManager;

	/**
	 * Read once in bindView. The adapter reads it in reverse order, and removeItem removes entries
	 * from this same reference.
	 */
	private List<DownloadInfo> allTask;
	private CenterDialog deleteDialog;

	/**
	 * True while in delete mode; every row reads it in both updateViews and onClick.
	 */
	private boolean isManager = false;

	/**
	 * Set at the very end of onDestroy; bindGameBean checks it, so finish callbacks that arrive
	 * afterwards no longer touch a row's icon or name.
	 */
	private boolean isDestroy = false;


	@Override
	protected String getBaseFragmentTag() {
		return "下载管理";
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	public void bindView(Bundle savedInstanceState) {
		setImmersiveStatusBar(true);
		initActionBackBarAndTitle("我的下载");
		downloadManager = DownloadService.getDownloadManager();
		allTask = downloadManager.getAllTask();
		//添加全部下载监听
		downloadManager.getThreadPool().getExecutor().addOnAllTaskEndListener(this);

		initList();

		DownloadObservable.getInstance().notifyDownloadState(2);
	}

	private void initList() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this._mActivity);
		downloadRecyclerView.setLayoutManager(layoutManager);

		downloadAdapter = new DownloadAdapter(_mActivity);
		downloadRecyclerView.setAdapter(downloadAdapter);

		// Must run after the adapter is created, because it reads the adapter's item count.
		setEmptyImage();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Mirrors the registration in bindView, so the executor stops calling onAllTaskEnd on this
		// fragment.
		downloadManager.getThreadPool().getExecutor().removeOnAllTaskEndListener(this);
		if (allTask != null) {
			for (DownloadInfo info : allTask) {
				// Only this fragment's own listener type is cleared, so any other listener set on
				// a task stays in place; clearing drops the listener's reference to its row
				// holder.
				if (info.getListener() instanceof TaskListener) {
					info.setListener(null);
				}
			}
		}
		isDestroy = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (downloadAdapter != null) {
			// Rebinding re-reads each task's state, so a finished row re-checks whether its
			// package is now installed and can switch from install to open after returning from
			// the installer.
			downloadAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public int getContentLayout() {
		return R.layout.fragment_download_manager;
	}

	@Override
	public void onAllTaskEnd() {
		// One task not in FINISH is enough to pick the partial message; with an empty list the
		// flag stays true and the all-done toast shows.
		boolean allFinish = true;
		for (DownloadInfo info : allTask) {
			if (info.getState() != DownloadManager.FINISH) {
				allFinish = false;
				break;
			}
		}

		if (allFinish) {
			Toast.makeText(_mActivity, "所有下载任务完成", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(_mActivity, "所有下载线程结束，部分下载未完成", Toast.LENGTH_SHORT).show();
		}
	}

	@OnClick(R.id.tv_manager)
	public void manager(){

		// Every row is rebound because updateViews paints the delete look over the button last
		// whenever isManager is true.
		isManager = !isManager;
		tvManager.setText(isManager ? "取消" : "管理");
		downloadAdapter.notifyDataSetChanged();
	}

	//设置空白
	private void setEmptyImage() {
		// Called at setup and again after each delete, so the placeholder appears once the last
		// task is removed.
		if(downloadAdapter.getItemCount()==0){
			layoutNoData.setVisibility(View.VISIBLE);
			iv_no_data.setImageResource(R.mipmap.ic_no_download);
		}else {
			layoutNoData.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps positions in reverse: with three tasks, position 0 shows allTask index 2 and position 2
	 * shows index 0.
	 */
	class DownloadAdapter extends RecyclerView.Adapter {
		Context context;
		public DownloadAdapter(Context context) {
			this.context = context;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflaterUtil.from(_mActivity).inflate(R.layout.item_download_manager, null);
			return new DownloadViewHolder(view);
		}
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			DownloadViewHolder viewHolder = (DownloadViewHolder)holder;
			// newest task first
			DownloadInfo info = allTask.get(getItemCount() - 1 - position);
			// The game bean is bound before bindInfo because updateViews, run inside bindInfo,
			// reads gameBean's package name for finished tasks.
			viewHolder.bindGameBean(CacheManager.getInstance().getDownloadTask(info.getTaskKey()));
			viewHolder.bindInfo(info);

			// A new listener replaces whatever was on the task; the holder stored as its user tag
			// is how callbacks reach the row, and a recycled holder may later show another task.
			TaskListener taskListener = new TaskListener();
			taskListener.setUserTag(holder);
			info.setListener(taskListener);
		}

		@Override
		public int getItemCount() {
			return allTask== null? 0 : allTask.size();
		}

		public void removeItem(DownloadInfo info) {
			allTask.remove(info);
			notifyDataSetChanged();
		}
	}

	/**
	 * Reacts to download events for one task; the row it updates is the holder kept in the user
	 * tag.
	 */
	private class TaskListener extends DownloadListener {
		@Override
		public void onProgress(DownloadInfo downloadInfo) {
			if(getUserTag() != null){
				DownloadViewHolder holder = (DownloadViewHolder) getUserTag();
				// The holder may have been rebound to a different task since this listener was
				// attached, so the row refreshes only when the task keys match; the notification
				// updates either way.
				if (isHolderFor(holder, downloadInfo)) {
					holder.updateViews();
				}

				DownloadTaskBean bean = CacheManager.getInstance().getDownloadTask(downloadInfo.getTaskKey());
				if(bean != null){
					DownloadNotifier.getInstance().showProgress(_mActivity, bean.getGameId(), bean.getGameName(), downloadInfo);
				}
			}
		}

		@Override
		public void onFinish(DownloadInfo downloadInfo) {
			if(getUserTag() != null) {
				DownloadViewHolder holder = (DownloadViewHolder) getUserTag();
				if (isHolderFor(holder, downloadInfo)) {
					holder.bindGameBean(CacheManager.getInstance().getDownloadTask(downloadInfo.getTaskKey()));
				}
				// The install is launched whenever a holder tag exists, even if that holder now
				// shows another task.
				ApkInstallUtil.install(_mActivity, new File(downloadInfo.getTargetPath()));
			}
		}

		private boolean isHolderFor(DownloadViewHolder holder, DownloadInfo downloadInfo) {
			return holder.info != null && TextUtils.equals(holder.info.getTaskKey(), downloadInfo.getTaskKey());
		}


		@Override
		public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
			// The error message may be null, and then only the notification is cleared.
			if(errorMsg != null){
				Toast.makeText(_mActivity,errorMsg,Toast.LENGTH_SHORT).show();
			}
			DownloadTaskBean bean = CacheManager.getInstance().getDownloadTask(downloadInfo.getTaskKey());
			if(bean != null){
				// Cancels the progress notification, which is keyed by game id just as in
				// onProgress.
				DownloadNotifier.getInstance().cancel(bean.getGameId());
			}
		}
	}

	/**
	 * One list row: it keeps the bound task and its game bean, paints status and button from the
	 * task state, and runs the button's action.
	 */
	class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		private DownloadTaskBean gameBean;

		private LinearLayout itemLayout;
		private ImageView iconView;
		private TextView nameView;
		private TextView progressView;
		private ProgressBar progressBar;
		private TextView sizeView;
		private TextView speedView;
		private TextView actionButton;

		/**
		 * Package-private so the listener's isHolderFor can compare task keys.
		 */
		DownloadInfo info;

		public DownloadViewHolder(View itemView) {
			super(itemView);
			itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_download);
			iconView = (ImageView) itemView.findViewById(R.id.icon);
			nameView = (TextView) itemView.findViewById(R.id.name);
			progressView = (TextView) itemView.findViewById(R.id.tvProgress);
			progressBar = (ProgressBar) itemView.findViewById(R.id.pbProgress);
			sizeView = (TextView) itemView.findViewById(R.id.downloadSize);
			speedView = (TextView) itemView.findViewById(R.id.netSpeed);
			actionButton = (TextView) itemView.findViewById(R.id.tv_download);
			actionButton.setOnClickListener(this);
		}

		public void bindInfo(DownloadInfo info) {
			this.info = info;
			updateViews();
		}

		public void updateViews() {
			String currentSize = Formatter.formatFileSize(_mActivity, info.getDownloadLength());
			String totalSize = Formatter.formatFileSize(_mActivity, info.getTotalLength());
			sizeView.setText(currentSize + "/" + totalSize);

			// Each state branch sets the status text and the button label that onClick acts on for
			// that same state.
			if (info.getState() == DownloadManager.NONE) {
				speedView.setText("停止");
				actionButton.setText("继续");
				actionButton.setBackgroundResource(R.drawable.ic_main_circles);
				actionButton.setTextColor(_mActivity.getResources().getColor(R.color.colorPrimary));
			} else if (info.getState() == DownloadManager.PAUSE) {
				speedView.setText("暂停中");
				actionButton.setText("继续");
				actionButton.setBackgroundResource(R.drawable.ic_main_circles);
				actionButton.setTextColor(_mActivity.getResources().getColor(R.color.colorPrimary));
			} else if (info.getState() == DownloadManager.ERROR) {
				speedView.setText("下载中断");
				actionButton.setText("中断");
				actionButton.setBackgroundResource(R.drawable.ic_main_circles);
				actionButton.setTextColor(_mActivity.getResources().getColor(R.color.colorPrimary));
			}else if(info.getState() == DownloadManager.WAITING){
				speedView.setText("等待中");
				actionButton.setText("等待");
				actionButton.setBackgroundResource(R.drawable.ic_main_circles);
				actionButton.setTextColor(_mActivity.getResources().getColor(R.color.colorPrimary));
			} else if (info.getState() == DownloadManager.FINISH) {
				String packageName = null;
				if(gameBean != null){
					packageName = gameBean.getPackageName();
				}
				// FINISH has three outcomes: the package is installed, so the button opens it; the
				// file is still on disk, so it installs; or the file is gone, so it downloads
				// again.
				if(!TextUtils.isEmpty(packageName) && ApkInstallUtil.isInstalled(_mActivity,packageName)){
					actionButton.setText("打开");
					speedView.setText("下载完成");
					actionButton.setBackgroundResource(R.drawable.shape_round_gradient);
					actionButton.setTextColor(_mActivity.getResources().getColor(R.color.white));
				}else {
					File file = new File(info.getTargetPath());
					if(file.exists()){
						actionButton.setText("安装");
						speedView.setText("下载完成");
					}else {
						actionButton.setText("下载");
						speedView.setText("文件已删除");
					}
					actionButton.setBackgroundResource(R.drawable.shape_round_gradient);
					actionButton.setTextColor(_mActivity.getResources().getColor(R.color.white));
				}
			} else if (info.getState() == DownloadManager.DOWNLOADING) {
				String speed = Formatter.formatFileSize(_mActivity, info.getNetworkSpeed());
				speedView.setText(speed + "/s");
				actionButton.setText("暂停");
				actionButton.setBackgroundResource(R.drawable.ic_main_circles);
				actionButton.setTextColor(_mActivity.getResources().getColor(R.color.colorPrimary));
			}
			float progress = info.getProgress();
			// Gives a percentage with two decimals: progress 0.12345 gives round(1234.5) = 1235,
			// then 1235 / 100 = 12.35, shown as "12.35%".
			String progressStr = Math.round(progress * 10000) * 1.0f / 100 + "%";
			progressView.setText(progressStr);
			// The bar uses raw byte counts as its max and progress rather than the percentage.
			progressBar.setMax((int) info.getTotalLength());
			progressBar.setProgress((int) info.getDownloadLength());

			// Applied last, so it overrides whatever label and look the state branch set.
			if(isManager){
				actionButton.setText("删除");
				actionButton.setBackgroundResource(R.mipmap.ic_red_stroke);
				actionButton.setTextColor(_mActivity.getResources().getColor(R.color.color_red));
			}
		}

		public void bindGameBean(DownloadTaskBean bean) {
			// A null bean keeps the previous icon and name; after destroy nothing is touched.
			if(bean != null && !isDestroy){
				this.gameBean = bean;
				ImageLoader.getInstance().load(bean.getGameIcon(), iconView);
				StringBuilder name = new StringBuilder();
				name.append(bean.getGameName());
				if(!TextUtils.isEmpty(bean.getPlatName())){
					// The platform name, when present, is appended in full-width parentheses, for
					// example "Game（Plat）".
					name.append("（").append(bean.getPlatName()).append("）");
				}
				nameView.setText(name);
			}
		}

		public DownloadTaskBean getGameBean() {
			return gameBean;
		}

		@Override
		public void onClick(View v) {
			if(v.getId() == actionButton.getId()){
				// In delete mode the click only opens the confirm dialog; the task state is not
				// changed and updateViews is not called.
				if(isManager){
					//删除
					showDeleteDialog(info.getUrl(),info.getTargetPath());
				}else {
					switch (info.getState()) {
						case DownloadManager.NONE:
						case DownloadManager.PAUSE:
						case DownloadManager.ERROR:
							// The resume is passed to checkWiFiType as a callback instead of
							// running directly.
							checkWiFiType(this::addDownloadTask);
							break;
						case DownloadManager.FINISH:
							String packageName = null;
							if(gameBean != null){
								packageName = gameBean.getPackageName();
							}
							if(!TextUtils.isEmpty(packageName) && ApkInstallUtil.isInstalled(_mActivity,packageName)){
								ApkInstallUtil.openApp(_mActivity,packageName);
							}else {
								File file = new File(info.getTargetPath());
								if(file.exists()){
									ApkInstallUtil.install(_mActivity,file);
									// The game bean is rebound after the installer is launched,
									// refreshing the icon and name from the cache.
									bindGameBean(CacheManager.getInstance().getDownloadTask(this.info.getTaskKey()));
								}else {
									// The file is missing, so the task is restarted rather than
									// added again.
									checkWiFiType(this::restartDownloadTask);
								}
							}
							break;
						case DownloadManager.DOWNLOADING:
							downloadManager.pauseTask(info.getUrl());
							break;
					}
					// Repaints right after the action; the state may not have changed yet, and
					// later listener callbacks refresh the row again.
					updateViews();
				}
			}
		}
		final void addDownloadTask() {
			// Re-adds the task with its own request and current listener, so the row's
			// TaskListener stays attached.
			downloadManager.addTask(info.getUrl(), info.getRequest(), info.getListener());
		}

		final void restartDownloadTask() {
			downloadManager.restartTask(info.getUrl());
		}
	}

	/**
	 * The dialog is built once and reused. The cancel listener is set only at creation because it
	 * captures nothing per call, while the confirm listener is set on every call so it captures
	 * this call's url and path.
	 */
	public void showDeleteDialog(final String url, final String path) {
		if (deleteDialog == null) {
			LayoutInflater inflater = LayoutInflaterUtil.from(_mActivity);
			View v = inflater.inflate(R.layout.layout_dialog_game_delete, null);
			int screenWidth = ScreenUtil.getScreenWidth(_mActivity);
			deleteDialog = new CenterDialog(_mActivity, v, screenWidth - DensityUtils.dp2px(_mActivity, 24f), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			deleteDialog.setCanceledOnTouchOutside(false);

			ButterKnife.findById(deleteDialog, R.id.btn_cancel).setOnClickListener(v1 -> {
				if (deleteDialog != null && deleteDialog.isShowing()) {
					deleteDialog.dismiss();
				}
			});

		}

		ButterKnife.findById(deleteDialog, R.id.btn_confirm).setOnClickListener(v1 -> {
			// Steps run in order: remove the task from the manager, remove its row, refresh the
			// empty view, then delete the local file; a toast shows only when the delete reports
			// success.
			downloadManager.removeTask(url);
			downloadAdapter.removeItem(downloadManager.getDownloadInfo(url));
			setEmptyImage();
			boolean status = FileDirUtil.deleteFile(path);
			if(status){
				ToastUtil.show("本地文件删除成功");
			}
			if (deleteDialog != null && deleteDialog.isShowing()) {
				deleteDialog.dismiss();
			}
		});

		deleteDialog.show();
	}
}
