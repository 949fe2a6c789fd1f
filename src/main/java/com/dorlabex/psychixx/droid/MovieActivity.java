/*
 * Plays the bundled video asset "mov.mp4" on a SurfaceView that is sized to the video's 640x360
 * shape. Playback starts once the surface exists, and the activity finishes when playback ends,
 * when setup throws one of the caught errors, or when the user confirms the skip dialog. Media
 * volume is muted at start through setMute, which keeps muteCount at 0 or 1 so the saved volume is
 * never overwritten, and onPause restores that volume. Tapping the video toggles the skip and
 * sound buttons, and a background timer posts back to the UI thread to hide them after 4 seconds.
 * A wake lock and the keep-screen-on flag are held from onResume until onPause.
 */
package com.dorlabex.psychixx.droid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorlabex.psychixx.droid.misc.DisplayManager;
import com.dorlabex.psychixx.droid.misc.Log;
import com.dorlabex.psychixx.droid.misc.MiscUtil;
import com.dorlabex.psychixx.droid.trackings.TrackingUtil;

import java.io.IOException;

public class MovieActivity extends Activity implements
		MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {

	private static final String TAG = MovieActivity.class.getSimpleName();

	private static final double MOVIE_WIDTH = 640;
	
	private static final double MOVIE_HEIGHT = 360;

	/**
	 * Ratio 640/360, about 1.778. adjustSurfaceViewSize compares the display's ratio against it to
	 * choose which side fills the screen.
	 */
	private static final double MOVIE_AR = MOVIE_WIDTH/MOVIE_HEIGHT;

	/**
	 * Created in surfaceCreated, and released and set to null in surfaceDestroyed, so it is null
	 * whenever no surface exists.
	 */
	private MediaPlayer mp;

	private SurfaceHolder holder;

	private PowerManager.WakeLock lock;

	/**
	 * Only setMute changes this. A value of 1 means this activity has forced the music stream to
	 * muteVol and holds the previous volume in userVol.
	 */
	private int muteCount = 0;

	private static final int initVol = 5;

	private static final int muteVol = 0;

	// ミュート前の音量 (ミュート解除と画面を離れるときに戻す)
	private int userVol = initVol;

	/**
	 * The user's mute choice. onPause unmutes the audio without clearing it, so onResume can apply
	 * it again.
	 */
	private boolean isMute = false;
	
	// ボタンを自動で非表示にするスレッド
	private Thread m_Thread = null;
	
	// ボタンを消すか否かの判断時間
	private final static long m_theTime = 4000;
	
	// スレッドの処理をUIスレッド上にて実行可能とする
	Handler m_uiHandler = new Handler();
	
	// ミュートフラグの設定処理
	private void setMute(boolean f_Mute) {
		// A value of 1 means the volume must change. It is only set on a 0-to-1 or 1-to-0 move of
		// muteCount.
		int change;

		// Repeated calls with the same flag do nothing. For example, at volume 7, setMute(true)
		// saves 7, sets 0 and makes the count 1; a second setMute(true) from onResume leaves the
		// saved 7 alone; setMute(false) then restores 7.
		if (f_Mute) {
			// ミュートボタンクリック時の動作。
			// 初回を想定る。
			if (muteCount == 0) {
				// 初回想定なので、カウントアップ
				muteCount++;
				// ミュート
				change = 1;
			} else {
				// ランオフとなるため何もしない。
				change = 0;
			}
		} else {
			// 音有りボタンクリック時の動作
			// 一回ミュートボタンがクリックされているものとする
			if (muteCount == 1) {
				// ミュートからの復帰
				muteCount--;
				// 音有りへ
				change = 1;
			} else {
				// ランオフとなるため何もしない。
				change = 0;
			}
		}

		if (change == 1) {
			AudioManager audioManager = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);
			if (f_Mute) {
				// The current volume must be read before it is set to muteVol, or the value
				// restored later would be 0.
				userVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, muteVol, 0);
			} else {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						userVol, 0);
			}
		}
	}
	
	// 動画ボタン非表示用スレッドの開始の処理
	public void startButtonOffThread(){
		// スレッドが存在する場合は強制終了
		if (m_Thread != null) {
			// Interrupting a timer that is still sleeping makes it exit through the
			// InterruptedException branch without hiding anything, so only the newest timer
			// measures the 4 seconds.
			m_Thread.interrupt();
		}

		// 以下の処理を実行する.スレッドを宣言
		m_Thread = new Thread() {
			@Override
			public void run() {
				// Any exception other than an interrupt still hides the buttons, so they are not
				// left on screen.
				try{
					// スレッドを[m_theTime]ミリ秒後実行
					Thread.sleep(m_theTime);
					
					// スレッド開始ボタンオフ処理
					buttonOff();
				}catch(InterruptedException e){
					// 何もしない
				}catch(Exception e){
					// スレッド開始ボタンオフ処理
					buttonOff();
				}
			}

			// Views may only be touched on the UI thread, so the work is posted to m_uiHandler,
			// which belongs to the thread that built the activity.
			private void buttonOff(){
				// UIスレッドに処理をゆだねる
				m_uiHandler.post(new Runnable(){
					// switchDispBtn toggles visibility, so this check keeps the timer from showing
					// buttons again after the user has already hidden them.
					@Override
					public void run() {
						// ボタンオン時のみ処理
						if(isBtnOn()){
							// ボタン消去処理
							switchDispBtn();
						}
					}
				});
			}

		};
		// スレッドを起動させる
		m_Thread.start();
	}
	
	// Movie起動時の初期化処理。
	public void initMoview(Context context) {
		// 初回フラグ（ミュートから）
		isMute=true;
		//　ミュートの設定
		setMute(isMute);
		// ビデオ画面の非表示スレッド起動
		startButtonOffThread();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The callback is registered here, before any surface exists, so playback waits for
		// surfaceCreated.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie);
		getWindow().setFormat(PixelFormat.TRANSPARENT);

		// SurfaceViewを縦横均等倍率で中央寄せ(CENTER_INSIDE)する。
		SurfaceView sv = (SurfaceView) findViewById(R.id.surface);

		this.holder = sv.getHolder();
		// The push-buffer type lets MediaPlayer draw into this surface on older platform versions.
		this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.holder.addCallback(this);

		adjustSurfaceViewSize(sv);

		TrackingUtil.inst().onCreate(savedInstanceState, this);
	}

	@Override
	protected void onResume() {
		// The tracking hook runs before super.onResume, and acquireLock runs after it.
		TrackingUtil.inst().onResume(this);
		super.onResume();
		acquireLock();
		// ミュート中なら再びミュート
		setMute(isMute);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// setMute(false) restores userVol but leaves isMute set, so onResume mutes again if the
		// user had chosen mute.
		releaseLock();
		// 画面を離れるときはミュート前の音量に戻す
		setMute(false);
	}


	@Override
	protected void onStart() {
		super.onStart();
		TrackingUtil.inst().onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TrackingUtil.inst().onStop(this);
	}

// ディスプレイやCPUなどをロックしてスリープを抑制
	private void acquireLock() {
		// Releasing first means a repeated acquire does not leave an earlier lock held.
		releaseLock();
		PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
		lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
		lock.acquire();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	// スリープ抑制を解除
	private void releaseLock() {
		// The null check lets this run safely from both acquireLock and onPause. The flag is
		// cleared only when a lock was held.
		if (lock != null) {
			lock.release();
			lock = null;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
}

	// 画面のサイズに応じて、表示領域を動画アスペクト比内に設定する (CENTER)
	private void adjustSurfaceViewSize(SurfaceView sv) {
		// ディスプレイサイズの利用
		DisplayManager.refleshSingleton();
		DisplayManager disp = DisplayManager.getInstance();
		// サイズ取得の判断
		if (disp.getLongerSide() > 0 && disp.getShorterSide() > 0) {
			Log.v(TAG,
					"Longer = " + DisplayManager.getInstance().getLongerSide());
			ViewGroup.LayoutParams lp = sv.getLayoutParams();
			// アスペクト比を動画内へ収めるような設定
			if ((double) disp.getLongerSide() / disp.getShorterSide() < MOVIE_AR) {
				lp.width = disp.getLongerSide();
				lp.height = (int) (lp.width / MOVIE_AR);
			} else {
				lp.height = disp.getShorterSide();
				lp.width = (int) (lp.height * MOVIE_AR);
			}
			sv.setLayoutParams(lp);
		}
	}
	
	/********************************************************************/
	/* SurfaceHolderCallbackの実装 */
	/********************************************************************/

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mp = new MediaPlayer();
			// openFd needs the asset to be stored uncompressed in the package. If it is
			// compressed, the call throws IOException, which finishes the activity.
			AssetFileDescriptor afd = getAssets().openFd("mov.mp4");
			try {
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
						afd.getLength());
			} finally {
				// The descriptor is closed whether or not setDataSource succeeds.
				afd.close();
			}
			mp.setDisplay(holder);
			mp.setOnCompletionListener(this);
			// prepare is synchronous, so this callback blocks the UI thread until the player is
			// ready.
			mp.prepare();
			mp.start();
			// 各種初期表示処理
			initMoview(this);
			// Returning here skips the finish() that follows the catch blocks.
			return;
		} catch (IllegalArgumentException e) {
			Log.v(TAG, "", e);
		} catch (IllegalStateException e) {
			Log.v(TAG, "", e);
		} catch (IOException e) {
			Log.v(TAG, "", e);
		}

		finish();
	}

	@Override
	public void surfaceChanged(SurfaceHolder sufaceholder, int f, int i, int j) {
		// 特に何もしない
		return;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// If the surface is created again, surfaceCreated builds a new player, and playback starts
		// over from the beginning.
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A Back key-down opens the confirmation dialog instead of leaving. Every other event goes
		// to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 「戻る」ボタンのシチュエーション時はダイアログ表示
			showMovieSkipDialog();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	// 動画再生画面からの離脱確認ダイアログ表示メソッド
	public void showMovieSkipDialog() {
		// ダイアログの定義
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// ダイアログのメッセージ
		dialog.setMessage(MiscUtil._S(R.string.msg_movie_skip_dialog));
		// ＯＫボタンの設定
		dialog.setPositiveButton(
				MiscUtil._S(R.string.btn_ui_dialog_ok_left),
				new DialogInterface.OnClickListener() {
					// No listener is set for cancel, so cancel only closes the dialog and playback
					// goes on.
					public void onClick(DialogInterface dialog, int which) {
						// アクテビティを終了
						finish();
					}
				});
		// キャンセルボタンの設定
		dialog.setNegativeButton(
				MiscUtil._S(R.string.btn_ui_dialog_cancel_right),
				null);
		dialog.create();
		dialog.show();
	}
	
	// ボタンの設置判断（外部参考用）
	final boolean isBtnOn(){
		ImageView btnSkip = (ImageView) findViewById(R.id.btn_skip);
		ImageView btnSound = (ImageView) findViewById(R.id.btn_sound);

		// True if either button is visible.
		return ((btnSkip.getVisibility() == View.VISIBLE)
				|| (btnSound.getVisibility() == View.VISIBLE));
	}
	
	// ボタンの状態切り替えメソッド（外部参考用）
	final void switchDispBtn(){
		ImageView btnSkip = (ImageView) findViewById(R.id.btn_skip);
		ImageView btnSound = (ImageView) findViewById(R.id.btn_sound);
		
		// Skipボタン・サウンドボタンの両方の表示切り替え
		// 通常時はGoneのシチュエーション
		if(btnSkip.getVisibility() == View.GONE ){
			// 動画上ボタン押下時にButtonを表示
			btnSkip.setVisibility(View.VISIBLE);
			btnSound.setVisibility(View.VISIBLE);
			
			// ミュート選択に応じた画像構成の実現
			if (isMute) {
				// ミュートボタン押下時の設定
				btnSound.setImageResource(R.drawable.btn_movie_unmute);
			} else {
				// ミュート解除ボタン押下時の設定
				btnSound.setImageResource(R.drawable.btn_movie_mute);
			}
			
			// ボタン非表示スレッドの開始
			startButtonOffThread();
		}else{
			// 表示時はGone状態にする
			btnSkip.setVisibility(View.GONE);
			btnSound.setVisibility(View.GONE);
		}
	}

	// 動画サーフェイスをクリック時の動作(id => surface)
	public void onClickSurface(View view) {
		// ボタンの状態切り替えを起動
		switchDispBtn();
	}
	
	// Skipボタンクリック時の動作(ImageView:id => btn_skip)
	public void onClickSkipBtn(View view) {
		// 戻るボタン押下時と同様のダイアログ表示
		showMovieSkipDialog();
		// ボタンの状態切り替え
		switchDispBtn();
	}

	// サウンドボタンをクリック時の動作(ImageView:id => btn_sound)
	public void onClickSoundBtn(View view) {
		// ミュート状態を反転
		isMute = (!isMute);
		// ミュートフラグの設定
		setMute(isMute);
		
		// ボタンの状態切り替えを起動
		switchDispBtn();
	}

}
