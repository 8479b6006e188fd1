/*
 * Provides a WebView whose soft keyboard action is always "Next". After the superclass fills
 * outAttrs, it clears the other action values and sets IME_ACTION_NEXT.
 */
package my.fun.cam.thinkure;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

public class CustomWebView extends WebView {

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    	ValtaBexApplication.MyLog("e", "myu", " onCreateInputConnection");
		InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
		if (outAttrs != null) {
			// Action values are small numbers, not flags. Clearing NONE (1), GO (2), SEARCH (3),
			// SEND (4) and DONE (6) zeroes the low three bits, so for example SEARCH 3 becomes 0,
			// and ORing in NEXT then gives 5.
			outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_GO;
			outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_SEARCH;
			outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_SEND;
			outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_DONE;
			outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_NONE;
			outAttrs.imeOptions |= EditorInfo.IME_ACTION_NEXT;
		}
		return inputConnection;
	}	
}
