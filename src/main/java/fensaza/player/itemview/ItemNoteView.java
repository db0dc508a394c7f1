/*
 * Shows one note in a player note list and reports taps on it to an INoteItemListener. The
 * constructor inflates the row, reads the signed-in user id and calls bindViews, which fills
 * contents, date and mark time from NoteData and wires the click callbacks. A case-insensitive
 * match between the note's user id and the signed-in user decides delete and edit access and how
 * the type label reads. A runnable posted after binding adds a show-all button for long contents
 * once the text has been laid out.
 */
package fensaza.player.itemview;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.player.data.NoteData;

import kr.co.fensaza.mlccustom.pref.LoginPreference;

public class ItemNoteView extends LinearLayout {
    public INoteItemListener listener;
    public NoteData noteData;
    public String userId;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * the view, which is where the expand runnable runs.
     */
    public Handler handler = new Handler();

    public ItemNoteView(Context context, NoteData data, INoteItemListener listener) {
        super(context);

        inflate(getContext(), R.layout.item_player_note, this);
        userId = new LoginPreference(context).getUserId();

        // Data and listener must be assigned before bindViews, which reads both.
        noteData = data;
        this.listener = listener;
        bindViews();
    }

    public final void bindViews() {
        String startDateString = Utilities.getFormattedDateString(noteData.regDate,
                "yyyy-MM-dd'T'HH:mm:ss.SSS",
                "yyyy-MM-dd\n a hh:mm");
        // Contents over 100 characters are cut to the first 98 plus "...": a 150-character note
        // shows 101 characters, while a note of exactly 100 shows whole.
        if (noteData.noteContents.length() > 100) {
            ((TextView) findViewById(R.id.text_note_contents)).setText(noteData.noteContents.substring(0, 98) + "...");
        } else {
            ((TextView) findViewById(R.id.text_note_contents)).setText(noteData.noteContents);
        }
        ((TextView) findViewById(R.id.text_note_reg_time)).setText(startDateString);
        ((TextView) findViewById(R.id.text_note_time)).setText(Utilities.GetTimeString(noteData.markSec * 1000, true));

        if ("Y".equalsIgnoreCase(noteData.markSecHideYn)) {
            findViewById(R.id.layout_button_note_time).setVisibility(View.GONE);
        }

        // Only the note's owner sees the delete button and its divider.
        if (!noteData.userId.equalsIgnoreCase(userId)) {
            findViewById(R.id.view_divider_delete).setVisibility(View.GONE);
            findViewById(R.id.text_button_note_delete).setVisibility(View.GONE);
        }

            TextView textNoteType = (TextView) findViewById(R.id.text_note_type);
            // Owners see the visibility: openType 0 reads as private (비공개), any other value as
            // public (공개). For other users' notes the author name is masked by replacing its last
            // character with "*", so "abc" becomes "ab*" and a one-character name becomes "*"; an
            // empty or null name shows 무명.
            if (noteData.userId.equalsIgnoreCase(userId)) {
                if (noteData.openType == 0) {
                    textNoteType.setText("비공개");
                    textNoteType.setTextColor(getResources().getColor(R.color.player_note_type_new_my_text_color));
                } else {
                    textNoteType.setText("공개");
                    textNoteType.setTextColor(getResources().getColor(R.color.player_note_type_new_group_text_color));
                }
            } else {
                String userName = noteData.userName;
                if (TextUtils.isEmpty(userName)) {
                    textNoteType.setText("무명");
                } else {
                    textNoteType.setText(userName.substring(0, userName.length() - 1) + "*");
                }
                textNoteType.setTextColor(getResources().getColor(R.color.player_note_type_new_group_text_color));
            }

        findViewById(R.id.layout_button_note_time).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is checked at click time, so it may be cleared after binding.
                if (listener != null) {
                    listener.onPlay(noteData.markSec);
                }
            }
        });
        findViewById(R.id.text_button_note_delete).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(noteData);
                }
            }
        });
        // Tapping the contents opens editing only on the user's own notes.
        if (noteData.userId.equalsIgnoreCase(userId)) {
            findViewById(R.id.text_note_contents).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.goEdit(noteData);
                    }
                }
            });
        }

        //내용이 100자를 넘으면 '전체보기' 버튼을 보여준다
        handler.post(expandContentsRunnable);
    }

    /**
     * Runs after layout through the handler; if the TextView has no Layout yet it returns and is
     * not rescheduled, so the show-all button stays hidden.
     */
    public Runnable expandContentsRunnable = new Runnable() {
        @Override
        public void run() {

            final TextView contentsView = (TextView) findViewById(R.id.text_note_contents);
            if (contentsView == null || contentsView.getLayout() == null) {
                return;
            }

            if (noteData.noteContents.length() > 100) {
                findViewById(R.id.layout_all_view).setVisibility(View.VISIBLE);

                findViewById(R.id.layout_all_view).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes any InputFilter the view carries before setting the full text;
                        // the button then hides itself.
                        contentsView.setFilters(new InputFilter[0]);
                        contentsView.setText(noteData.noteContents);
                        view.setVisibility(View.GONE);
                    }
                });
            }
        }
    };

    /**
     * onPlay receives the note's mark time in seconds; onDelete and goEdit receive the whole
     * NoteData.
     */
    public interface INoteItemListener {
        public void onPlay(int startSec);

        public void onDelete(NoteData noteData);

        public void goEdit(NoteData noteData);
    }
}
