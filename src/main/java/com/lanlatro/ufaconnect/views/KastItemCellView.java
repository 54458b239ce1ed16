/*
 * Builds a list cell by inflating kastitemcellview_layout into this RelativeLayout and caching its
 * child views; all three constructors run the same setup. Outside the layout editor, five of the
 * icon and text views are given a typeface loaded from the font file in the app assets. A
 * selection listener can be stored, although its interface declares no methods.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;

public class KastItemCellView extends RelativeLayout{

    private TextView typeIcon;
    private TextView headlineText;
    private IconTextView readStatusIcon;
    private TextView summaryText;
    private TextView chatText;
    private TextView unreadCountText;
    private TextView timeStampText;
    private IconTextView logoText;
    private ImageView logoImage;
    private IconTextView chatStatusIcon;
    private IconTextView bookmarkIcon;
    private CheckBox deleteCheck;
    SelectionChangeListener selectionListener;

    public KastItemCellView(Context context) {
        super(context);
        initViews();
    }

    /**
     * This must run after the superclass constructor, because inflate attaches the layout's
     * children to this view.
     */
    private void initViews() {

        inflate(getContext(), R.layout.kastitemcellview_layout, this);

        // isInEditMode is true in the layout preview, where the lookups and asset loading are
        // skipped and the fields stay null.
        if (!isInEditMode()) {

            deleteCheck = (CheckBox) findViewById(R.id.delete_check);
            headlineText = (TextView)findViewById(R.id.headlineTxt);
            readStatusIcon = (IconTextView)findViewById(R.id.kastReadStatus_Icn);
            typeIcon = (TextView)findViewById(R.id.kastType_Icn);
            summaryText = (TextView)findViewById(R.id.kastSummaryTxt);
            chatStatusIcon = (IconTextView)findViewById(R.id.chatReadStatus_icn);
            chatText = (TextView)findViewById(R.id.chat_txt);
            unreadCountText = (TextView)findViewById(R.id.unreadCountTxt);
            timeStampText = (TextView)findViewById(R.id.timeStampTxtV);
            logoImage = (ImageView)findViewById(R.id.logoImg);
            logoText = (IconTextView)findViewById(R.id.logoTxt);
            bookmarkIcon = (IconTextView)findViewById(R.id.bookMark);
            // The font file is read from the assets again for every cell constructed.
            Typeface iconFont = Typeface.createFromAsset(getContext().getAssets(), "fontawesome-webfont.ttf");

            logoText.setTypeface(iconFont);
            chatStatusIcon.setTypeface(iconFont);
            chatText.setTypeface(iconFont);
            readStatusIcon.setTypeface(iconFont);
            bookmarkIcon.setTypeface(iconFont);
        }
    }

    public interface SelectionChangeListener {

    }

    /**
     * This replaces any previously stored listener; passing null clears it.
     */
    public void setSelectionChageListner(SelectionChangeListener listener) {
        selectionListener = listener;
    }

    public KastItemCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public KastItemCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

}
