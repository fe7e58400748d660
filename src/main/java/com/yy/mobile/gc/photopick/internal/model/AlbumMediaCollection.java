/*
 * Runs one CursorLoader over the external files table and hands its cursor to the callbacks.
 * onCreate must come before load, since load uses the loader manager it sets. After onDestroy the
 * loader is gone and the callbacks are dropped, so later results are ignored. The query is built
 * when the loader is created, from the SelectionSpec current at that moment. Because initLoader
 * reuses a live loader with the same id, a later load keeps that loader's query.
 */
package com.yy.mobile.gc.photopick.internal.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.yy.mobile.gc.photopick.MimeType;
import com.yy.mobile.gc.photopick.internal.entity.Album;
import com.yy.mobile.gc.photopick.internal.entity.SelectionSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the media of one album from the media store through the activity's loader manager: the
 * pictures (and videos, when the pick takes them) whose types the pick asks for, newest first.
 */
public class AlbumMediaCollection implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The single loader id that both load and onDestroy refer to.
     */
    private static final int LOADER_ID = 2;
    private static final String ARGS_ALBUM = "args_album";

    private Context mContext;
    private LoaderManager mLoaderManager;
    private AlbumMediaCallbacks mCallbacks;

    public void onCreate(@NonNull FragmentActivity context, @NonNull AlbumMediaCallbacks callbacks) {
        mContext = context;
        mLoaderManager = LoaderManager.getInstance(context);
        mCallbacks = callbacks;
    }

    public void onDestroy() {
        if (mLoaderManager != null) {
            mLoaderManager.destroyLoader(LOADER_ID);
        }
        mCallbacks = null;
    }

    public void load(Album album) {
        Bundle args = new Bundle();
        args.putParcelable(ARGS_ALBUM, album);
        mLoaderManager.initLoader(LOADER_ID, args, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Album album = args.getParcelable(ARGS_ALBUM);
        SelectionSpec spec = SelectionSpec.getInstance();
        List<String> selectionArgs = new ArrayList<>();
        // The pictures of the types the pick asks for, and its videos when it takes them.
        StringBuilder types = new StringBuilder();
        // One ? per type, with the type names bound as arguments; for example, {JPEG, PNG} gives
        // "?,?" with the arguments image/jpeg and image/png.
        for (MimeType type : spec.getMimeTypeSet()) {
            types.append(types.length() == 0 ? "?" : ",?");
            selectionArgs.add(type.getMimeTypeName());
        }
        // The parentheses keep the video OR inside the type test, giving (mime_type IN (?,?) OR
        // mime_type LIKE 'video/%') AND bucket_id=?.
        StringBuilder selection = new StringBuilder("(" + MediaStore.MediaColumns.MIME_TYPE + " IN (" + types + ")");
        if (spec.getEnableVideo()) {
            selection.append(" OR " + MediaStore.MediaColumns.MIME_TYPE + " LIKE 'video/%'");
        }
        selection.append(")");
        // A null album or the all album adds no bucket filter. The bucket id is added after the
        // type names, which matches the order of the placeholders.
        if (album != null && !album.isAll()) {
            selection.append(" AND " + MediaStore.Images.ImageColumns.BUCKET_ID + "=?");
            selectionArgs.add(album.getId());
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.MIME_TYPE};
        return new CursorLoader(mContext, uri, projection, selection.toString(),
                selectionArgs.toArray(new String[0]), MediaStore.MediaColumns.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // A null cursor is not passed on.
        if (mCallbacks != null && data != null) {
            mCallbacks.onAlbumMediaLoad(data);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (mCallbacks != null) {
            mCallbacks.onAlbumMediaReset();
        }
    }

    public interface AlbumMediaCallbacks {

        void onAlbumMediaLoad(Cursor cursor);

        void onAlbumMediaReset();
    }
}
