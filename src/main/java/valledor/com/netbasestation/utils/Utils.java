/*
 * Lazily creates one shared instance holding a Handler and a reusable Toast, and its static
 * helpers route runnables and toast text through that instance. init must supply the Context the
 * toast is built with.
 */
package valledor.com.netbasestation.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class Utils {
    static private Utils _inst=null;
    private Context _context =null;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs it, which is the
     * thread that first calls Inst(), so every posted runnable runs there.
     */
    private Handler _handler =new Handler();
    private Toast _toast = null;

    private Utils(){

    }

    static public Utils Inst(){
        if (_inst==null){
            _inst = new Utils();
        }
        return _inst;
    }

    public void init(Context context){
        this._context=context;
    }

    private void _Post(Runnable runnable){
        _handler.post(runnable);
    }
    private void _postDelayed(Runnable runnable, long delayMillis){
        _handler.postDelayed(runnable,delayMillis);
    }
    private void _removeCallbacks(Runnable runnable){
        _handler.removeCallbacks(runnable);
    }
    private void _showToast(final String text){
        _Post(new Runnable() {
            @Override
            public void run() {
                // One Toast is reused: later calls only replace its text, so a new message
                // overwrites the one on screen instead of stacking another toast.
                if (_toast==null)
                {
                    _toast= Toast.makeText(Utils.this._context,text,Toast.LENGTH_SHORT);
                }
                else {

                    _toast.setText(text);
                }
                _toast.show();
            }
        });
    }

    static public void showToast(String text){
        Inst()._showToast(text);
    }
    static public void post(Runnable runnable){
        Inst()._Post(runnable);
    }
    static public void postDelayed(Runnable runnable, long delayMillis){
        Inst()._postDelayed(runnable,delayMillis);
    }
    static public void removeCallbacks(Runnable runnable){
        Inst()._removeCallbacks(runnable);
    }

    /**
     * Keeps the text before the first '*' and splits it on commas, e.g. "12,34,56*7A" gives
     * ["12","34","56"]; without a '*' the whole input is dropped and the result holds one empty
     * element.
     */
    static public String[] dataToArray(String data) {
        StringBuilder stringBuilder = new StringBuilder(data);
        int end = stringBuilder.indexOf("*");
        String sub = "";
        if (end != -1) {
            sub = stringBuilder.delete(end, stringBuilder.length()).toString();
        }
        return sub.split(",");
    }
}
