/*
 * Shows Android toasts that stack up to a bounded number of recent messages, one per line, and
 * keep them on screen for a chosen time. The toast is kept visible by a CountDownTimer that
 * re-shows it every second. show() adds the message to the history, rebuilds the joined text, and
 * then creates or updates the one Toast. It starts a new timer only when the new hide time is
 * later than the current one. When the timer finishes, cancel() clears the history and drops both
 * toast and timer, so the next message starts a fresh single-line toast.
 */
package tv.privara.frontstagesdk.util;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

public final class ToastWithHistory
{
    /**
     * Durations are in milliseconds; show() uses them both as the CountDownTimer length and to
     * work out the hide deadline.
     */
    public static final long INF_DURATION = 5000;
    public static final long WAR_DURATION = INF_DURATION;
    public static final long ERR_DURATION = 10000;
    public static final int INF_COLOR = Color.rgb(43, 187, 60);
    public static final int WAR_COLOR = Color.rgb(185, 187, 62);
    public static final int ERR_COLOR = Color.rgb(255, 114, 109);

    /**
     * Default limit on how many messages are kept and shown together in one toast.
     */
    public static final int HISTORY_SIZE = 8;
    private static final float TEXT_SIZE_KOEFF = 0.75f;	//75% of default toast font size

    /**
     * volatile lets the double-checked locking in instance() publish a fully built object to other
     * threads.
     */
    private static volatile ToastWithHistory sSharedInstance;

    private final List<CharSequence> messages = new LinkedList<CharSequence>();
    private Toast toast;
    private CountDownTimer timer;
    /**
     * Wall-clock time in milliseconds when the running timer ends; show() compares it to decide
     * whether a new message extends the display.
     */
    private long toastHideEpoch;    //aka absolute timestamp
    
    private Gravity gravity = Gravity.DEFAULT;
    /**
     * Position of the Toast as first created, saved so Gravity.DEFAULT can restore it after a
     * corner gravity was used.
     */
    private int defToastGravity, defToastXOffset, defToastYOffset;
    
    private long infoDuration = INF_DURATION, errorDuration = ERR_DURATION, warningDuration = WAR_DURATION;
    private int historySize;

    public static ToastWithHistory instance()
    {
        if (sSharedInstance == null)
        {
            synchronized (ToastWithHistory.class)
            {
                if (sSharedInstance == null)
                    sSharedInstance = new ToastWithHistory();
            }
        }
        return sSharedInstance;
    }

    public ToastWithHistory()
    {
        this(HISTORY_SIZE);
    }

    public ToastWithHistory(int historySize)
    {
        setHistorySize(historySize);
    }

    /**
     * Non-positive values keep the current duration, so passing 0 leaves that level unchanged;
     * note the argument order is error, warning, info.
     */
    public void setDurations(long err, long war, long inf)
    {
        if (0 < inf)
            infoDuration = inf;

        if (0 < err)
            errorDuration = err;

        if (0 < war)
            warningDuration = war;
    }

    /**
     * Null or unchanged values are ignored; otherwise the new position is applied at once to any
     * toast already shown.
     */
    public void setGravity(Gravity g)
    {
        if (g != null && g != gravity)
        {
            gravity = g;

            updateGravity();
        }
    }

    /**
     * Counts of zero or less are ignored; lowering the size trims the history only on the next
     * saved message.
     */
    public void setHistorySize(int count)
    {
        if (count > 0)
            historySize = count;
    }

    public void showInfo(Context context, CharSequence message)
    {
        show(context, message, infoDuration);
    }

    public void showError(Context context, CharSequence message)
    {
        show(context, message, errorDuration);
    }

    public void showWarning(Context context, CharSequence message)
    {
        show(context, message, warningDuration);
    }

    /**
     * Example: with 5000 at t=0 the deadline is 5000; a 10000 message at t=1000 gives 11000, so
     * the timer restarts; a 5000 message at t=2000 gives 7000, below 11000, so only the text
     * changes.
     */
    public void show(Context context, CharSequence message, long duration)
    {
        saveMessage(message);

        final CharSequence msg = createToastMessage();

        // The text is empty only when the single stored message is null or empty; in that case
        // nothing is shown, but the message stays in history.
        if (!TextUtils.isEmpty(msg))
        {
            if (toast == null)
            {
                toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                
                // Defaults are read before updateGravity() so Gravity.DEFAULT can later put the
                // toast back where it started.
                defToastXOffset = toast.getXOffset();
                defToastYOffset = toast.getYOffset();
                defToastGravity = toast.getGravity();
                
                updateGravity();
                
                updateFont();
            }
            else
            {
                try
                {
                    toast.setText(msg);
                    
                    updateGravity();
                }
                catch (Exception e)
                {
                    // If updating the existing toast fails, it is cancelled and replaced by a new
                    // one built as in the first branch.
                    toast.cancel();
                    toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                    
                    defToastXOffset = toast.getXOffset();
                    defToastYOffset = toast.getYOffset();
                    defToastGravity = toast.getGravity();
                    
                    updateGravity();
                    
                    updateFont();
                }
            }

            toast.show();

            final long epoch = System.currentTimeMillis() + duration;
            if (timer == null || toastHideEpoch < epoch)
            {
                if (timer != null)
                    timer.cancel();

                // Each one-second tick re-shows the toast so it stays up longer than LENGTH_LONG;
                // onFinish clears everything, history included.
                timer = new CountDownTimer(duration, 1000)
                {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        toast.show();
                    }

                    @Override
                    public void onFinish()
                    {
                        ToastWithHistory.this.cancel();
                    }
                };

                timer.start();

                toastHideEpoch = epoch;
            }
        }
    }
    
    /**
     * DEFAULT restores the saved gravity and offsets, and the corner values anchor to the bottom
     * with zero offsets; any exception is swallowed.
     */
    public void updateGravity()
    {
        if (toast != null)
        {
            try
            {
                if (gravity == Gravity.DEFAULT)
                    toast.setGravity(defToastGravity, defToastXOffset, defToastYOffset);
                else if (gravity == Gravity.BOTTOM_RIGHT)
                    toast.setGravity(android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT, 0, 0);
                else if (gravity == Gravity.BOTTOM_LEFT)
                    toast.setGravity(android.view.Gravity.BOTTOM | android.view.Gravity.LEFT, 0, 0);
            }
            catch (Exception ignored)
            {
            }
        }
    }
    
    /**
     * Relies on the default toast layout having a TextView as the first child; if the view is
     * missing or shaped differently, the exception is swallowed and the font left as is.
     */
    public void updateFont()
    {
        if (toast != null)
        {
            try
            {
                ViewGroup toastView = (ViewGroup) toast.getView();
                TextView textView = (TextView) toastView.getChildAt(0);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * TEXT_SIZE_KOEFF);
            }
            catch (Exception ignored) {}
        }
    }

    public void cancel()
    {
        messages.clear();

        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }

        if (toast != null)
        {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * Drops the oldest entries until there is room, so with a size of 8 a ninth message removes
     * the first; duplicates are kept.
     */
    private void saveMessage(CharSequence message)
    {
        while (messages.size() >= historySize)
            messages.remove(0);

        messages.add(message);
    }

    /**
     * Joins messages with "\n": three messages fill a five-slot array m0, "\n", m1, "\n", m2;
     * returns null when there are none.
     */
    private CharSequence createToastMessage()
    {
        final int count = messages.size();

        if (count == 0)
        {
            return null;
        }
        else if (count == 1)
        {
            return messages.get(0);
        }
        else
        {
            final CharSequence[] arrayParts = new CharSequence[count * 2 - 1];
            for (int i = 0; i < count - 1; ++i)
            {
                arrayParts[i * 2] = messages.get(i);
                arrayParts[i * 2 + 1] = "\n";
            }

            arrayParts[(count - 1) * 2] = messages.get(count - 1);

            return TextUtils.concat(arrayParts);
        }
    }

    public static enum Gravity { DEFAULT, BOTTOM_RIGHT, BOTTOM_LEFT }
}
