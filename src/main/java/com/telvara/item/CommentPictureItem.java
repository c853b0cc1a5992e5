/*
 * Builds the grid cell for one CommentPicture. An add cell shows the add label and asks the
 * listener to open the picker when it is clicked. Any other cell loads its picture, preferring the
 * picked local file over the remote uri. It shows a delete button only when a listener was given,
 * and a tap on that button reports this item back.
 */
package com.telvara.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavilio.ui.adapterview.AdapterItem;
import com.quavilio.util.Tools;
import com.telvara.R;
import com.telvara.manager.entity.CommentPicture;

/**
 * 点评图片: a picture of the comment (deletable when a listener is given) or the cell that adds one.
 */
public class CommentPictureItem extends AdapterItem {

    /**
     * May be null; then picture cells show no delete button and clicking the add cell does
     * nothing.
     */
    private OnPictureActionListener listener;

    public CommentPictureItem(CommentPicture picture, OnPictureActionListener listener) {
        super(picture);
        this.listener = listener;
    }

    @Override
    public View getView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_comment_picture, parent, false);
        SimpleDraweeView ivPicture = (SimpleDraweeView) view.findViewById(R.id.ivPicture);
        View tvAdd = view.findViewById(R.id.tvAdd);
        View ivDelete = view.findViewById(R.id.ivDelete);
        // The data given to the constructor, cast back to its type.
        final CommentPicture picture = (CommentPicture) getData();
        if (picture.isAdd) {
            tvAdd.setVisibility(View.VISIBLE);
            ivDelete.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.showImagePicker();
                    }
                }
            });
        } else {
            tvAdd.setVisibility(View.GONE);
            Tools.setImage(ivPicture, TextUtils.isEmpty(picture.filePath) ? picture.uri : "file://" + picture.filePath);
            ivDelete.setVisibility(listener != null ? View.VISIBLE : View.GONE);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes this item rather than the picture it wraps.
                    listener.onPictureDeleted(CommentPictureItem.this);
                }
            });
        }
        return view;
    }

    public interface OnPictureActionListener {
        void showImagePicker();

        /**
         * Receives the item whose delete button was pressed.
         */
        void onPictureDeleted(AdapterItem adapterItem);
    }
}
