/*
 * Wraps a native video-player handle from NetCore in an OpenGL surface view. The constructor opens
 * the handle and registers this view for native callbacks, and every playback, recording, audio,
 * PTZ and download method forwards to that handle only while it is nonzero. Native events come
 * back through VPCallBack, which turns their codes into listener events and redraws. Frames are
 * drawn only on request, and SceneRenderer hands each GL lifecycle step to native code. Start
 * failures are posted to m_handler so their toasts show on the thread that built the view, and
 * finalClose releases the handle, after which the guarded methods do nothing.
 */
package com.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.seldeto.api.NetCore;
import com.seldeto.manage.NetManageAll;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.RecordFileManage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoSurface extends GLSurfaceView
{
	private final String TAG = "SmartPanel_" + this.getClass().getSimpleName();
	
	private VideoListener   m_videoListener;
	/**
	 * Becomes true on the first code-1 callback so that event 25 goes to the listener only once
	 * for the life of this view; the shown code never clears it.
	 */
	private boolean			m_IsPrePlayed;
	private Context         m_Context;
	private SceneRenderer   m_Renderer;
	/**
	 * Zero means not opened or already closed; each method checks it before calling native code.
	 */
	private long 			m_hVideoPlayer;
	private Toast 			m_toast;
	
	public VideoSurface(Context context)
	{
		super(context);
		m_videoListener = null;
		m_IsPrePlayed = false;
		
		m_Context = context;
        // The argument 4 is passed unchanged; if this returns zero, every guarded method below
        // becomes a no-op.
        m_hVideoPlayer = NetCore.VPOpenHandle(4);
        
		NetCore.VPSetNetManageAll(m_hVideoPlayer, NetManageAll.getSingleton().getManageAll());
		// Lets native code call back into VPCallBack on this instance.
		NetCore.VPSetCallBack(m_hVideoPlayer, this);
        setEGLContextClientVersion(2);
    	// Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
    	// stencil, matching the translucent holder format set below.
    	setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		m_Renderer = new SceneRenderer();
		setRenderer(m_Renderer);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
		// Nothing is drawn until requestRender runs, either through refresh or on a code-1
		// callback.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	/**
	 * deviceType is not read; apart from the log line, the setup matches the one-argument
	 * constructor.
	 */
	public VideoSurface(Context context, int deviceType)
	{
		super(context);
		m_videoListener = null;
		m_IsPrePlayed = false;
		
		m_Context = context;
		Log.i(TAG, "Normal mode");
		
		m_hVideoPlayer = NetCore.VPOpenHandle(4);
        
		NetCore.VPSetNetManageAll(m_hVideoPlayer, NetManageAll.getSingleton().getManageAll());
		NetCore.VPSetCallBack(m_hVideoPlayer, this);
        setEGLContextClientVersion(2);
    	setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		m_Renderer = new SceneRenderer();
		setRenderer(m_Renderer);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	public void setVideoListener(VideoListener videoListener)
	{
		m_videoListener = videoListener;
	}
	
	public void setNetInfo(StructNetInfo stNetInfo)
	{
		try 
		{
			// The info is serialized even when the handle is zero; an IOException is only printed,
			// and nothing is sent.
			ByteArrayOutputStream outputStream = stNetInfo.getByteArrayOutputStream();
			if (m_hVideoPlayer != 0)
			{
				NetCore.VPSetNetInfo(m_hVideoPlayer, outputStream.toByteArray(), outputStream.size());
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public boolean isPlay()
	{
		if(m_hVideoPlayer == 0)
		{
			return false;
		}
		
		return NetCore.VPIsPlay(m_hVideoPlayer);
	}
	
	public boolean isAudio()
	{
		if (m_hVideoPlayer == 0)
		{
			return false;
		}
		
		return NetCore.VPIsAudio(m_hVideoPlayer);
	}
	
	public void continueSubVideo(int index)
	{
		// Resumes and then restarts live play only when nothing is playing, so calling it twice
		// has no extra effect.
		if(!isPlay())
		{
			continuePlay();
			startPlayReal(index);
		}
		return;
	}
	
	public void pauseSubVideo(int index)
	{
		if(isPlay())
		{
			pausePlay();
			stopPlayReal(index);
		}
		return;
	}
	
	public void startPlayLocalFile(String szFileName)
	{
		// Stops any running local playback first so only one file plays; a missing file is skipped
		// without any message.
		stopPlayLocalFile();
		
		File f = new File(szFileName);
		if(m_hVideoPlayer != 0 && f.exists())
		{
			int nRet = NetCore.VPStartPlayLocalFile(m_hVideoPlayer, szFileName);

			if(nRet != 0)
			{
				Message msg = new Message();
				// arg1 = 1 selects the connect-failure toast in m_handler.
				msg.arg1 = 1;
				m_handler.sendMessage(msg);
			}
		}
	}
	
	public void stopPlayLocalFile()
	{
		if (m_hVideoPlayer != 0)
		{
			NetCore.VPStopPlayLocalFile(m_hVideoPlayer);
		}
	}
	
	public void pausePlay()
	{
		if(m_hVideoPlayer != 0)
		{
			NetCore.VPPausePlay(m_hVideoPlayer);
		}
		
		return;
	}
	
	public void pausePlayback()
	{
		if(m_hVideoPlayer != 0)
		{
			NetCore.VPReqXmlPausePlayback(m_hVideoPlayer);
		}
		
		return;
	}
	
	public void continuePlay()
	{
		if(m_hVideoPlayer != 0)
		{
			NetCore.VPContinuePlay(m_hVideoPlayer);
		}
		
		return;
	}
    
	public boolean isPause()
	{
		if(m_hVideoPlayer == 0)
		{
			return false;
		}
		
		return NetCore.VPIsPause(m_hVideoPlayer);
	}
	
	public boolean isRecord()
	{
		if(m_hVideoPlayer == 0)
		{
			return false;
		}
		
		return NetCore.VPIsRecord(m_hVideoPlayer);
	}
	
	public void startDownLoadVideoFile(int recordIndex)
    {
		if (m_hVideoPlayer != 0)
        {
			// The target name puts the index before the suffix, e.g. index 3 gives the video path
			// followed by "3Replay.h264".
			int ret = NetCore.VPStartDownLoadVideoFile(m_hVideoPlayer, recordIndex, MaApplication.getLocalVideoPath() + recordIndex + "Replay.h264");
			if(ret != 0)
			{
				// arg1 keeps its default of 0, so m_handler shows the download-failure toast.
				Message msg = new Message();
				m_handler.sendMessage(msg);
			}
        }	
    }
	public void startDownLoadCloudVideoFile(int start)
	{
		if(m_hVideoPlayer != 0)
		{
			// Every cloud download writes to the same "Replay.h264" name, so a later download
			// reuses the earlier file name.
			NetCore.VPStartDownLoadCloudVideoFile(m_hVideoPlayer,  start, MaApplication.getLocalVideoPath() + "Replay.h264");
		}
	}
    public void stopDownLoadVideoFile()
    {
    	if (m_hVideoPlayer != 0)
        {
            NetCore.VPStopDownLoadVideoFile(m_hVideoPlayer);
        }	
    }
    
	/**
	 * Returns the native result when playing and the memory check passes; returns 0 when not
	 * playing or when the memory check fails.
	 */
	public int startRecordVideo() 
	{
		if (isPlay()) 
		{
			if(RecordFileManage.checkRecordMemory())
			{
				String fileName = MaApplication.getLocalVideoPath();
				int nRet = NetCore.VPStartRecordVideo(m_hVideoPlayer, fileName);
				if (nRet == 0) 
				{
					ToastUtil.showToastTips(R.string.video_take_video_success);
				}
				return nRet;				
			}
		} 
		else 
		{
			ToastUtil.showToastTips(R.string.video_open_please);
		}
		
		return 0;
	}
	
	public void stopRecordVideo()
	{	
		if(m_hVideoPlayer != 0)
		{
            NetCore.VPStopRecordVideo(m_hVideoPlayer);
		}
        
	    ToastUtil.showToastTips(R.string.video_take_video_finish);

		return;
	}
	
	/**
	 * Same capture as shotScreen but with no toasts, for callers that report the result
	 * themselves.
	 */
	public boolean shotScreenEx()
    {		
		if (!isPlay()) 
		{
			return false;
		}

		if(m_hVideoPlayer != 0)
		{
			if (NetCore.VPShotScreen(m_hVideoPlayer, MaApplication.getPicPath()) == 0)
            {
                return true;
			}
		}
		return false;
		
    }
	
	public boolean shotScreen()
    {	
		if (!isPlay()) 
		{
			ToastUtil.showToastTips(R.string.video_open_please);
		    
		    return false;
		}

		if(m_hVideoPlayer != 0)
		{
			if (NetCore.VPShotScreen(m_hVideoPlayer, MaApplication.getPicPath()) == 0)
            {
				ToastUtil.showToastTips(R.string.video_shot_screen_success);
                return true;
			}
		}
		
		ToastUtil.showToastTips(R.string.video_shot_screen_fail);
		return false;
    }
	
	public void refresh()
	{
		requestRender();
	}
    /**
     * Created during construction, so the no-argument Handler binds to the looper of the thread
     * that builds the view.
     */
    private Handler m_handler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg)
        {
            // arg1 == 1: playback failed to connect; otherwise a download failed
            if(msg.arg1 == 1)
            {
            	 ToastUtil.showToastTips(R.string.real_connect_fail);
            }
            else
            {
                ToastUtil.showToastTips(R.string.real_download_fail); 
            }
        }
    };
	/**
	 * Invoked from native code. Codes map to listener events: 0 gives 2 only while playing, 1
	 * gives 1 then 27 with the error, 3 gives 15, 4 gives 16, 6 gives 17 and 7 gives 18, and 2, 5
	 * and others are ignored. The listener is used without a null check, so setVideoListener must
	 * be called before playback starts.
	 */
	public void VPCallBack(int nCode, int nErrCode)
	{
		switch (nCode)
		{
		case 0:
			if(isPlay())
			{
				m_videoListener.onVideoCallBack(2, 0);
			}
			break;
		case 1:
			m_videoListener.onVideoCallBack(1, 0);
			
			m_videoListener.onVideoCallBack(27, nErrCode);
			
			// Needed because the render mode only draws when asked; without it the new frame would
			// not appear.
			requestRender();
			
			if (!m_IsPrePlayed)
			{
				m_videoListener.onVideoCallBack(25, 0);
				
				m_IsPrePlayed = true;
			}
			
			break;
		case 2:
			break;
		case 3:
			m_videoListener.onVideoCallBack(15, nErrCode);
			break;
		case 4:
			m_videoListener.onVideoCallBack(16, nErrCode);
			break;
		case 5:
			
			break;
		case 6:
			m_videoListener.onVideoCallBack(17, nErrCode);
			break;
		case 7:
			m_videoListener.onVideoCallBack(18, 0);
			break;
		default:
			break;
		}
	}
	
	public void startPlayReal(int chNum)
	{
		if(m_hVideoPlayer == 0)
		{
			return;
		}
		// A zero manager means no network core is available, so playing is not attempted.
		if (NetManageAll.getSingleton().getManageAll() == 0)
		{
			return;
		}

		int nRet = NetCore.VPStartPlayReal(m_hVideoPlayer);
		
		if(nRet != 0)
		{
		    Message msg = new Message();
		    msg.arg1 = 1;
		    m_handler.sendMessage(msg);
		    
			// On failure the listener hears event 1 and then event 4, the same order
			// startRealPreRecordPlay uses.
			if(m_videoListener != null)
			{
				m_videoListener.onVideoCallBack(1, 0);
				
				m_videoListener.onVideoCallBack(4, 0);
			}
		}

	}
	
	/**
	 * Follows startPlayReal step by step but starts the pre-record stream instead.
	 */
	public void startRealPreRecordPlay(int chNum)
	{
		if(m_hVideoPlayer == 0)
		{
			return;
		}
		if (NetManageAll.getSingleton().getManageAll() == 0)
		{
			return;
		}
		
		int nRet = NetCore.VPStartPlayRealPre(m_hVideoPlayer);
		
		if(nRet != 0)
		{
		    Message msg = new Message();
		    msg.arg1 = 1;
		    m_handler.sendMessage(msg);
			if(m_videoListener != null)
			{
				m_videoListener.onVideoCallBack(1, 0);
				
				m_videoListener.onVideoCallBack(4, 0);
			}
		}
	}
	
	public void stopPlayReal(int index)
	{
		Log.d(TAG, "stopSubVideo()");
		// Only stops while playing; when the manager is zero it returns without stopping.
		if (isPlay())
        {
			if (NetManageAll.getSingleton().getManageAll()  == 0)
			{
				return;
			}
            NetCore.VPStopPlayReal(m_hVideoPlayer);
        }
		
	}
	
	public void finalClose()
	{
		if(m_hVideoPlayer != 0)
		{
            int ret = NetCore.VPCloseHandle(m_hVideoPlayer);
			if (ret == 0)
			{
				// The handle is cleared only when the close succeeds; on failure it is kept so a
				// later call can try again.
				m_hVideoPlayer = 0;
			}
		}
	}
    
	/**
	 * Returns true only when it turns audio on; if audio is already on, it returns false with no
	 * toast.
	 */
	public boolean openAudio(int chNum)
	{
		Log.d(TAG, "openAudio()");
		if(isPlay())
		{
			if( isAudio() )
			{
			}
			else
			{
				NetCore.VPStartAudio(m_hVideoPlayer);
				ToastUtil.showToastTips(R.string.video_open_audio_success);
				
				return true;
			}
		}
		else
		{
			ToastUtil.showToastTips(R.string.video_open_please);
		}
		
		return false;
	}
    
	/**
	 * Returns true only when it turns audio off; playing with audio already off gives false and no
	 * toast.
	 */
	public boolean closeAudio(int chNum)
	{
		Log.d(TAG, "closeAudio()");
		if(isPlay())
		{
			if( isAudio() )
			{
				NetCore.VPStopAudio(m_hVideoPlayer);
				ToastUtil.showToastTips(R.string.video_close_audio_success);
				
				return true;
			}
		}
		else
		{
			ToastUtil.showToastTips(R.string.video_open_please);
		}
		
		return false;
	}
	
	public void setPtz( int ptzCmd	)
	{
		if (m_hVideoPlayer != 0)
		{
			NetCore.VPSetPtz(m_hVideoPlayer, ptzCmd);
		}
	}
    
	public void setPtzEx( int ptzCmd, int speed	)
	{
		if (m_hVideoPlayer != 0)
		{
			NetCore.VPSetPtzEx(m_hVideoPlayer, ptzCmd, speed);
		}
	}
    
	/**
	 * Reads the fast or normal mode that setFast and setNormal switch between.
	 */
	public boolean isFast()
	{
		if (m_hVideoPlayer == 0)
		{
			return false;
		}
		
		return NetCore.VPIsFastMode(m_hVideoPlayer);
	}
    
	public void setFast()
	{
		if (m_hVideoPlayer != 0)
		{
			NetCore.VPSetFastMode(m_hVideoPlayer);
		}
	}
	
	public void setNormal()
	{
		if (m_hVideoPlayer != 0)
		{
			NetCore.VPSetNormalMode(m_hVideoPlayer);
		}
	}
	
	public void startPlayback(String recordFile,int position)
	{		
		// The XML request is built before the handle check, so it is built even on a closed
		// player.
		byte[] data = XmlDevice.playbackOpen(recordFile, position);
		if(m_hVideoPlayer != 0)
			NetCore.VPReqXmlStartPlayback(m_hVideoPlayer, data, data.length);
	}
	
	public void stopPlayback()
	{		
		byte[] data = XmlDevice.playbackClose();
		if(m_hVideoPlayer != 0)
			NetCore.VPReqXmlStopPlayback(m_hVideoPlayer, data, data.length);
	}
	
	public void setWaitReplayTime(HashMap<String, String> params)
	{		
	    // Sends the PlaybackTime parameters through the start-playback request; any exception is
	    // printed and the method returns normally.
	    byte[] data = XmlDevice.setSimpleParaNoPrefix("Client", "PlaybackTime", params, R.array.PlaybackTimeLabel);
	    try 
	    {
	    	if(m_hVideoPlayer != 0)
	    		NetCore.VPReqXmlStartPlayback(m_hVideoPlayer, data, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopTimeBarReplay(HashMap<String, String> params)
	{		
	    // Same PlaybackTime request as setWaitReplayTime, but sent through the stop-playback call.
	    byte[] data = XmlDevice.setSimpleParaNoPrefix("Client", "PlaybackTime", params, R.array.PlaybackTimeLabel);
	    try 
	    {
	    	if(m_hVideoPlayer != 0)
	    		NetCore.VPReqXmlStopPlayback(m_hVideoPlayer, data, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the GL thread; each callback checks the handle again because finalClose may clear it
	 * between frames.
	 */
	private class SceneRenderer implements Renderer
	{

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			if(m_hVideoPlayer != 0)
			{
				NetCore.VPOnNdkSurfaceCreated(m_hVideoPlayer);
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			if(m_hVideoPlayer != 0)
			{
				NetCore.VPOnNdkSurfaceChanged(m_hVideoPlayer,  width, height);
			}
		}

		@Override
		public void onDrawFrame(GL10 gl)
		{
			if(m_hVideoPlayer != 0)
			{
				NetCore.VPOnNdkDrawFrame(m_hVideoPlayer);
			}
		}
		
	}
}
