// Small working replacement for com.ferfalk.simplesearchview (not served here), written from this app's calls.
package com.ferfalk.simplesearchview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * The search bar of the search screen: no match buttons or counter, but a voice button (when a
 * speech recognizer is installed) whose result {@link #onActivityResult_2} turns into a query.
 */
public class SimpleSearchViewExt extends SimpleSearchView {

    private static final int REQUEST_VOICE_SEARCH = 735;

    private final TextView voiceButton;
    private final boolean voiceAvailable;

    public SimpleSearchViewExt(Context context) {
        this(context, null);
    }

    public SimpleSearchViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        prevButton.setVisibility(GONE);
        nextButton.setVisibility(GONE);
        countView.setVisibility(GONE);

        Intent probe = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        voiceAvailable = findActivity() != null
                && !context.getPackageManager().queryIntentActivities(probe, 0).isEmpty();
        voiceButton = addBarButton("\uD83C\uDFA4");
        voiceButton.setContentDescription("Voice search");
        voiceButton.setVisibility(voiceAvailable ? VISIBLE : GONE);
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceSearch();
            }
        });
    }

    @Override
    protected void onTextUpdated(CharSequence text) {
        super.onTextUpdated(text);
        if (voiceButton != null) {
            voiceButton.setVisibility(voiceAvailable && TextUtils.isEmpty(text) ? VISIBLE : GONE);
        }
    }

    private void startVoiceSearch() {
        Activity activity = findActivity();
        if (activity == null) return;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        try {
            activity.startActivityForResult(intent, REQUEST_VOICE_SEARCH);
        } catch (ActivityNotFoundException e) {
            voiceButton.setVisibility(GONE);
        }
    }

    /**
     * Handles the result of the voice search this view started: the first recognised phrase
     * becomes the query and is submitted. Returns false for results that are not its own.
     */
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_VOICE_SEARCH) return false;
        if (resultCode == Activity.RESULT_OK && data != null) {
            List<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches != null && !matches.isEmpty() && !TextUtils.isEmpty(matches.get(0))) {
                editText.setText(matches.get(0));
                editText.setSelection(editText.getText().length());
                submitQuery();
            }
        }
        return true;
    }

    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
