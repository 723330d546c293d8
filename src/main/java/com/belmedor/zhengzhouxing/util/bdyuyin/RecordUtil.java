/*
 * Drives Android's SpeechRecognizer for voice input into a text box. bindEditText stores the
 * target field and the microphone button, creates the recognizer on first use, marks the button
 * selected and starts listening. onResults and onError clear the selection, and results fill the
 * field. One instance is kept per context, and cancel releases the recognizer so the next bind
 * creates a new one.
 */
package com.belmedor.zhengzhouxing.util.bdyuyin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * 语音输入：识别结果写入绑定的输入框，识别期间话筒按钮为选中状态
 */
public class RecordUtil implements RecognitionListener {
	/**
	 * Shared instance, replaced whenever getInstance receives a different context object.
	 */
	private static RecordUtil instance;
	private Context context;
	private SpeechRecognizer recognizer;
	private EditText editText;
	private ImageButton button;

	private RecordUtil(Context context) {
		this.context = context;
	}

	public static RecordUtil getInstance(Context context) {
		// Compares by identity: passing another Activity builds a new helper with no recognizer,
		// while the old helper keeps its own recognizer until cancel is called on it.
		if (instance == null || instance.context != context) {
			instance = new RecordUtil(context);
		}
		return instance;
	}

	public void bindEditText(EditText editText, ImageButton button) {
		this.editText = editText;
		this.button = button;
		// Checked on every call. When recognition is unavailable, only a toast is shown and the
		// button stays unselected.
		if (!SpeechRecognizer.isRecognitionAvailable(context)) {
			Toast.makeText(context, "语音识别不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		// Reused across binds, and the listener is set once because it is always this object.
		if (recognizer == null) {
			recognizer = SpeechRecognizer.createSpeechRecognizer(context);
			recognizer.setRecognitionListener(this);
		}
		// Requests free-form dictation in Mandarin Chinese (zh-CN).
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
		// Selected before listening starts; onResults and onError are what clear it.
		button.setSelected(true);
		recognizer.startListening(intent);
	}

	public void cancel() {
		if (recognizer != null) {
			recognizer.cancel();
			// destroy leaves the recognizer unusable, so the field is nulled to force a fresh one
			// on the next bind.
			recognizer.destroy();
			recognizer = null;
		}
	}

	@Override
	public void onResults(Bundle results) {
		// button and editText come from the last bindEditText call, so results from an earlier
		// session land in the field bound most recently.
		button.setSelected(false);
		ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		if (texts != null && texts.size() > 0) {
			// The first entry is the recognizer's most likely text; the cursor is then moved to
			// its end.
			editText.setText(texts.get(0));
			editText.setSelection(editText.getText().length());
		}
	}

	@Override
	public void onError(int error) {
		button.setSelected(false);
		// Every error code, including no match or a timeout, gets the same retry prompt.
		Toast.makeText(context, "没有听清，请再说一遍", Toast.LENGTH_SHORT).show();
	}

	/**
	 * The remaining listener callbacks have nothing to do here and are left empty.
	 */
	@Override
	public void onReadyForSpeech(Bundle params) {
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}
}
