/*
 * Turns a picked-file Uri into a file system path. getPathFromUri chooses a case by scheme and
 * authority, and both content cases share queryData, which reads the DATA column of the first
 * matching row.
 */
package com.taltetro.cloud.pos.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 由选取文件返回的 Uri 得到文件路径
 */
public final class FilePathUtil
{
    private FilePathUtil()
    {
    }

    /**
     * file: 直接取路径；媒体库文档（ACTION_OPEN_DOCUMENT 选的图片、声音、视频）按其 id 查媒体库；
     * 其他 content: 查 _data 列。查不到时返回 null。
     */
    public static String getPathFromUri(Context context, Uri uri)
    {
        if (uri == null)
        {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
        {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority()))
        {
            // A media document id has the form type:id; e.g. "image:42" gives parts[0] "image" and
            // parts[1] "42", which becomes the _ID filter below.
            String[] parts = DocumentsContract.getDocumentId(uri).split(":");
            Uri contentUri;
            if ("image".equals(parts[0]))
            {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            else if ("video".equals(parts[0]))
            {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
            else
            {
                // Any type other than image or video, audio included, is looked up in the audio
                // table.
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            // The id is passed as a selection argument rather than concatenated into the
            // selection.
            return queryData(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[] {parts[1]});
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
        {
            return queryData(context, uri, null, null);
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args)
    {
        // The projection is only the DATA column, so getString(0) reads it.
        Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA},
                selection, args, null);
        if (cursor == null)
        {
            return null;
        }
        try
        {
            // An empty result gives null; the finally block closes the cursor on every path,
            // including an exception.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
        finally
        {
            cursor.close();
        }
    }
}
