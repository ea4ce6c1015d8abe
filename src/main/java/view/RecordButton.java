package view;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;

/**
 * Hold to talk: pressing records AMR into the last path given to setSavePath; letting go stops and
 * hands the path to the listener. A recording that couldn't start is not reported.
 */
public class RecordButton extends Button {

	private String savePath;
	private OnFinishedRecordListener listener;
	private MediaRecorder recorder;

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSavePath(String path) {
		savePath = path;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			startRecording();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (stopRecording() && event.getAction() == MotionEvent.ACTION_UP && listener != null) {
				listener.onFinishedRecord(savePath);
			}
			return true;
		default:
			return true;
		}
	}

	private void startRecording() {
		if (savePath == null) return;
		new File(savePath).getParentFile().mkdirs();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(savePath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Log.e("RecordButton", "can't record to " + savePath, e);
			recorder.release();
			recorder = null;
		}
	}

	private boolean stopRecording() {
		if (recorder == null) return false;
		boolean recorded = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			recorded = false;
		}
		recorder.release();
		recorder = null;
		return recorded;
	}

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath);
	}
}
