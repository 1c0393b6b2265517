package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.functions.Function0;

public final class TapCounterListener implements View.OnTouchListener {

    public final Function0<?> onTrigger;
    public final Handler handler;
    public int tapCount;

    public TapCounterListener(Function0<?> onTrigger) {
        super();
        this.onTrigger = onTrigger;
        // The handler is bound to the main looper, so the delayed action always runs on the main
        // thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    // Counts touch-downs and invokes the trigger from the tenth one on.
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if(event != null){
             if(event.getAction() == MotionEvent.ACTION_DOWN){
                 // Every touch-down cancels the pending reset and schedules a new one 500 ms out,
                 // so the count only grows while the taps come less than 500 ms apart.
                 this.handler.removeCallbacksAndMessages(null);
                 Handler handler = this.handler;
                 Runnable action = () -> this.tapCount = 0;
                 handler.postDelayed(action, 500L);
                 ++this.tapCount;
                 if(this.tapCount >= 10){
                     onTrigger.invoke();
                 }
             }
        }

        // Returning false leaves the event unconsumed, so the view still handles it.
        return false;
    }
}
