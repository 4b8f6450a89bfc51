package com.solrovia.playfi.tunein.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.tunein.Child;
import com.solrovia.playfi.widget.ImageManager;

/**
 * AlertDialog to be used by the TuneIn Plugin to display a message to the user.
 */
public class AlertDialogFragment extends androidx.fragment.app.DialogFragment
{
    /**
     * Texts and image shown by the dialog.
     */
    private String title;
    private String subtitle;
    private String message;
    private String imageUrl;
    /**
     * A null positive text leaves the dialog without a positive button.
     */
    private String positiveButtonText;
    /**
     * A null negative text leaves the dialog without a negative button.
     */
    private String negativeButtonText;

    /** Enum defining the different types of alert dialogs that can be generated. */
    public enum DialogType
    {
        GENERAL_ERROR,
        PARTNER_NOT_SUPPORTED,
        REMOVE_FAVORITE,
        ITEM_DETAILS,
        SETTINGS_DIALOG
    }

    /** Instance variable of the type of dialog the {@link AlertDialogFragment} is generating. */
    DialogType dialogType;

    /** Instance of the {@link androidx.appcompat.app.k} displayed by the {@link androidx.fragment.app.d_2}.*/
    androidx.appcompat.app.AlertDialog dialog;

    /** Instance variable storing the Child related to the {@link AlertDialogFragment}. Used for REMOVE_FAVORITE dialogs. */
    Child child;

    /** Local broadcast manager which will be used throughout the fragment. */
    androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        // Every type is built with the TuneIn alert style.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder( getActivity(), R.style.TuneIn_AlertDialogStyle );
        // Item details use a custom view, so title, subtitle and message go into its text views
        // instead of the builder.
        if( dialogType == DialogType.ITEM_DETAILS )
        {
            // Inflated without a parent; the dialog supplies the container.
            View view = getActivity().getLayoutInflater().inflate( R.layout.generic_item_details_dialog_layout, null );
            TextView titleTextView = view.findViewById( R.id.titleTextView );
            TextView subTextView = view.findViewById( R.id.subTextView );
            TextView descriptionTextView = view.findViewById( R.id.descriptionTextView );
            ImageView itemArtImageView = view.findViewById( R.id.albumArtImageView );
            itemArtImageView.setTag( imageUrl );

            // The generic album art drawable is given as the placeholder image.
            ImageManager.getInstance().display( imageUrl, itemArtImageView, R.drawable.generic_noskin_list_album_art );

            // An empty or null title leaves the layout's own title text in place.
            if ( !TextUtils.isEmpty( title ) )
            {
                titleTextView.setText( title );
                titleTextView.setSelected( true );
                titleTextView.setEllipsize( TextUtils.TruncateAt.MARQUEE );
                // A limit of -1 repeats the marquee forever; the view must be selected for it to
                // scroll.
                titleTextView.setMarqueeRepeatLimit( -1 );
                titleTextView.setSingleLine( true );
            }

            if ( !TextUtils.isEmpty( subtitle ) )
            {
                // The subtitle view is made visible only when a subtitle exists.
                subTextView.setVisibility( View.VISIBLE );
                subTextView.setText( subtitle );
            }

            if ( !TextUtils.isEmpty( message ) )
            {
                descriptionTextView.setText( message );
            }
            builder.setView( view );
        }
        else
        {
            // Display the dialog with the title and/or message depending if either one of those values were set.
            if ( title != null )
            {
                if ( dialogType == DialogType.REMOVE_FAVORITE )
                {
                    // Making the dialog title's text bold for remove favorite dialogs only
                    builder.setTitle( Html.fromHtml( "<b>" + title + "</b>" ) );
                }
                else
                {
                    builder.setTitle( title );
                }

            }

            // Unlike the item details view, an empty but non-null message is still set.
            if ( message != null )
            {
                builder.setMessage( message );
            }
        }
        // Set the positive button with implemented PositiveClickListener class.
        if ( positiveButtonText != null && dialogType != null )
        {
            // dialogType must be non-null as well, since PositiveClickListener switches on it.
            builder.setPositiveButton( positiveButtonText, new PositiveClickListener( this ) );
        }
        // Set the negative button with implemented NegativeClickListener class if its text was set.
        if ( negativeButtonText != null )
        {
            builder.setNegativeButton( negativeButtonText, new NegativeClickListener( this ) );
        }
        // dialog is assigned before the show listener is attached, because DialogShowListener
        // reads fragment.dialog.
        dialog = builder.create();
        dialog.setOnShowListener( new DialogShowListener( this ) );
        return dialog;
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );
        // Taken from the application context, so the manager is not bound to the attaching
        // activity.
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance( context.getApplicationContext() );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Without arguments every field stays null: no texts, no buttons and no dialog type.
        if ( getArguments() != null )
        {
            child = (Child) getArguments().getSerializable( "alert_dialog_object" );
            title = getArguments().getString( "alert_dialog_title" );
            subtitle = getArguments().getString( "alert_dialog_subtitle" );
            message = getArguments().getString( "alert_dialog_message" );
            imageUrl = getArguments().getString( "alert_dialog_image_url" );
            positiveButtonText = getArguments().getString( "alert_dialog_positive_button_text" );
            negativeButtonText = getArguments().getString( "alert_dialog_negative_button_text" );
            // The type is stored under "alert_dialog_taskenum" and must be a DialogType.
            dialogType = (DialogType) getArguments().getSerializable( "alert_dialog_taskenum" );
        }
    }
}
