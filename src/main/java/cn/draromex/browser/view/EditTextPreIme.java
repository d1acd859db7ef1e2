/*
 * A text field that passes the Back key to a registered listener before the input method gets a
 * chance to handle it.
 */
package cn.draromex.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextPreIme extends EditText {
    private KeyBackListener keyBackListener;

    public EditTextPreIme(Context context){
        super(context);
    }
    public EditTextPreIme(Context context,AttributeSet attrs){
        super(context,attrs);
    }
    public EditTextPreIme(Context context,AttributeSet attrs,int defStyle){
        super(context, attrs, defStyle);
    }
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event){
        // Only the ACTION_DOWN of Back is taken, and only when a listener is set. Returning true
        // means the input method never sees that press. The matching ACTION_UP and all other keys
        // follow the normal path.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK && keyBackListener!=null && event.getAction() == KeyEvent.ACTION_DOWN){
            keyBackListener.onKeyBack();
            return true;
        }
        else return super.dispatchKeyEventPreIme(event);
    }
    public interface KeyBackListener{
        void onKeyBack();
    }

    public void setOnKeyBackListener(KeyBackListener keyBackListener){
        this.keyBackListener = keyBackListener;
    }
}
