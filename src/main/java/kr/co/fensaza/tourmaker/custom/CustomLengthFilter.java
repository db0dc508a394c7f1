package kr.co.fensaza.tourmaker.custom;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/**
 * A lot like InputFilter.LengthFilter, but pops a Toast to let the user know that
 * the max length has been reached.
 */
public class CustomLengthFilter implements InputFilter {

    /**
     * Max chars that are allowed
     */
    public int maxLength;

    /**
     * Context to create the toast message
     */
    public Context context;

    /**
     * User notification message
     */
    public String message;

    /**
     * Used to track the current toast message and keep it single
     * to prevent lingering toasts on long input sessions
     */
    public Toast toast;

    /**
     * Constructs a filter with a max length and a message resource
     *
     * @param context    - the context to create a toast message
     * @param max        - The largest allowed length
     * @param messageRes - the string resource to show when max length is reached.
     */
    public CustomLengthFilter(Context context, int max, int messageRes) {
        super();
        this.context = context;
        this.maxLength = max;
        this.message = context.getString(messageRes);
    }

    public CustomLengthFilter(Context context, int max, String message) {
        super();
        this.context = context;
        this.maxLength = max;
        this.message = message;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room left equals maxLength minus the characters kept outside the replaced range.
        // Example: max 10, dest of 8 with 2 replaced gives 10 - (8 - 2) = 4.
        int constraintsLength = maxLength - (dest.length() - (dend - dstart));

        // With no room, the whole insertion is rejected. No toast is shown in this branch.
        if (constraintsLength <= 0) {
            return "";

        } else if (constraintsLength >= end - start) {
            return null; // keep original

        } else {
            // A single Toast is reused, so repeated overflow does not queue up multiple toasts.
            if (toast == null) {
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            }
            toast.show();
            // Keeps only the prefix that fits. Example: with room 4, pasting 6 characters keeps
            // the first 4.
            return source.subSequence(start, start + constraintsLength);
        }
    }
}
